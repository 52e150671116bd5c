/*
 * Saves ANR data either on a schedule or from a given time.
 */
package com.ai.ipu.server.contract.job.service;

public interface AppAnrService {
    /**
     *定时任务-保存ANR数据
     */
    void saveAppAnrInfo();

    /**
     *接口-保存ANR数据--支持手动，可以指定时间
     */
    void saveAppAnrInfo(Long storeTime);
}
