/*
 * Runs the start, crash and ANR imports in that order against one shared cutoff: now minus a
 * window read from the job configuration table. The window is the length value, in milliseconds,
 * from the JSON param of the first job row that has the configured name and status 1. It falls
 * back to one hour (3600000 ms) when no such row exists, when the param parses to null, or when
 * the value is not positive. For example, a length of 7200000 makes each import read the records
 * stored in the last two hours.
 */
package com.ai.ipu.server.contract.job.service.impl;

import com.ai.ipu.server.contract.job.constants.JobConstant;
import com.ai.ipu.server.contract.job.mapper.IpuJobInfoMapper;
import com.ai.ipu.server.contract.job.model.IpuJobInfo;
import com.ai.ipu.server.contract.job.service.AppAnrService;
import com.ai.ipu.server.contract.job.service.AppContactService;
import com.ai.ipu.server.contract.job.service.AppCrashService;
import com.ai.ipu.server.contract.job.service.AppStartService;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AppContactServiceImpl implements AppContactService {
    private Logger log = LoggerFactory.getLogger(AppContactServiceImpl.class);

    @Autowired
    private IpuJobInfoMapper ipuJobInfoMapper;
    @Autowired
    private AppStartService appStartService;
    @Autowired
    private AppCrashService appCrashService;
    @Autowired
    private AppAnrService appAnrService;

    /** 消费ES数据任务配置的名称 */
    @Value("${app.job.name.contact:appContactTask}")
    private String contactJobName;


    /**
     * The cutoff is computed once so all three imports use the same start time. An exception from
     * an earlier call leaves the later imports unrun.
     */
    @Override
    public void consumeElasticsearchData() {
        //获取间隔时间
        long beforeTriggerTime = System.currentTimeMillis() - getCronTriggerTimeDistance();
        log.debug("AppStartTask runTask start");
        appStartService.saveAppStart(beforeTriggerTime);
        log.debug("AppStartTask runTask success");

        log.debug("AppCrashTask runTask start");
        appCrashService.saveAppCrash(beforeTriggerTime);
        log.debug("AppCrashTask runTask success");

        log.debug("AppAnrTask runTask start");
        appAnrService.saveAppAnrInfo(beforeTriggerTime);
        log.debug("AppAnrTask runTask success");
    }

    private long getCronTriggerTimeDistance(){
        long defaultDistance = 3600000L;
        QueryWrapper<IpuJobInfo> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("job_name",contactJobName);
        // Reuses the crash-record normal status (1) as the active job status.
        queryWrapper.eq("status",JobConstant.APP_CRASH_STATUS_NORMAL);
        List<IpuJobInfo> jobInfoList = ipuJobInfoMapper.selectList(queryWrapper);
        // If several rows share the name, only the first is used.
        if (!CollectionUtils.isEmpty(jobInfoList) && jobInfoList.get(0) != null){
            JSONObject jsonObject = JSONObject.parseObject(jobInfoList.get(0).getJobParam());
            if(jsonObject == null){
                log.error("消费ES任务配置的参数为空");
                return defaultDistance;
            }
            // A missing key reads as 0 and so falls through to the default.
            long distance = jsonObject.getLongValue(JobConstant.JOB_INFO_PARAM_DISTANCE);
            log.debug("消费ES任务配置参数中的执行时间间隔："+distance);
            return distance <=0 ? defaultDistance : distance ;
        }else {
            log.error("消费ES任务的配置不存在");
            return defaultDistance;
        }
    }
}
