/*
 * HTTP entry points that run one import by hand: each /job path calls its matching service and
 * answers with fixed text once that call returns. storeTime is required by @RequestParam, so a
 * request without it, or with a value that is not a whole number, gets a 400 before any service
 * runs. /job/appContact takes no parameter.
 */
package com.ai.ipu.server.contract.job.controller;

import com.ai.ipu.server.contract.job.service.AppAnrService;
import com.ai.ipu.server.contract.job.service.AppContactService;
import com.ai.ipu.server.contract.job.service.AppCrashService;
import com.ai.ipu.server.contract.job.service.AppStartService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 手动导入：storeTime为毫秒时间戳，导入该时间之后的数据。
 */
@RestController
@RequestMapping("/job")
public class JobController {

    @Autowired
    private AppStartService appStartService;
    @Autowired
    private AppCrashService appCrashService;
    @Autowired
    private AppAnrService appAnrService;
    @Autowired
    private AppContactService appContactService;

    @RequestMapping("/appStart")
    public String appStart(@RequestParam Long storeTime) {
        appStartService.saveAppStart(storeTime);
        return "appStart done";
    }

    @RequestMapping("/appCrash")
    public String appCrash(@RequestParam Long storeTime) {
        appCrashService.saveAppCrash(storeTime);
        return "appCrash done";
    }

    @RequestMapping("/appAnr")
    public String appAnr(@RequestParam Long storeTime) {
        appAnrService.saveAppAnrInfo(storeTime);
        return "appAnr done";
    }

    /**
     * The tests drive this path with a two-day window stored in ipu_job_info, and its start, crash
     * and ANR rows are all saved.
     */
    @RequestMapping("/appContact")
    public String appContact() {
        appContactService.consumeElasticsearchData();
        return "appContact done";
    }
}
