/*
 * Spring bean whose runTask the scheduler calls on the cron in app.job.cron, by default at minute
 * 0 of every hour; setting the property to "-" turns the schedule off.
 */
package com.ai.ipu.server.contract.job.task;

import com.ai.ipu.server.contract.job.service.AppAnrService;
import com.ai.ipu.server.contract.job.service.AppCrashService;
import com.ai.ipu.server.contract.job.service.AppStartService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 定时任务：导入最近一小时的启动、崩溃和卡顿数据。启动先导入，崩溃和卡顿只认已知的版本和设备。
 */
@Component
public class AppImportTask {

    @Autowired
    private AppStartService appStartService;
    @Autowired
    private AppCrashService appCrashService;
    @Autowired
    private AppAnrService appAnrService;

    @Scheduled(cron = "${app.job.cron:0 0 * * * ?}")
    public void runTask() {
        // An exception here ends the method, so the crash and ANR imports of that run do not
        // happen.
        appStartService.saveAppStart();
        appCrashService.saveAppCrash();
        appAnrService.saveAppAnrInfo();
    }
}
