/*
 * Saves app start data either on a schedule or from a given time.
 */
package com.ai.ipu.server.contract.job.service;

public interface AppStartService {
    /**
     *定时任务-保存App启动数据
     */
    void saveAppStart();


    /**
     *接口-保存App启动数据--支持手动，可以指定时间
     */
    void saveAppStart(Long storeTime);
}
