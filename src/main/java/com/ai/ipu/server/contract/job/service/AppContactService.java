package com.ai.ipu.server.contract.job.service;

/**
 * Runs the start, crash and ANR imports over the window configured in ipu_job_info.
 */
public interface AppContactService {
    /**
     *定时任务-消费ES数据
     */
    void consumeElasticsearchData();
}
