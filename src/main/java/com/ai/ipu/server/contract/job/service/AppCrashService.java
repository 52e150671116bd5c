/*
 * Saves crash data either on a schedule or from a given time.
 */
package com.ai.ipu.server.contract.job.service;

public interface AppCrashService {
    /**
     *定时任务-保存Crash数据
     */
    void saveAppCrash();

    /**
     *接口-保存Crash数据--支持手动，可以指定时间
     */
    void saveAppCrash(Long storeTime);
}
