/*
 * Integer codes for record validity, handling progress, app version state and device submission
 * type, plus the job-parameter key for the scan window. The crash and ANR sets use the same
 * numbers: 0 deleted and 1 valid for validity, 1 to 4 for handling progress.
 */
package com.ai.ipu.server.contract.job.constants;

/**
 * Holds only static final values. The status codes are plain ints, so callers compare them with ==
 * against stored fields. AppContactServiceImpl also reuses APP_CRASH_STATUS_NORMAL (1) as the
 * active status when it looks up a job row.
 */
public class JobConstant {
    /**
     * app应用崩溃可用状态的应用正常状态,代表该条数据有效
     */
    public static final int APP_CRASH_STATUS_NORMAL = 1;

    /**
     * app应用崩溃已删除
     */
    public static final int APP_CRASH_STATUS_DELETE =  0;

    /**
     * app应用崩溃未处理
     */
    public static final int APP_CRASH_DEAL_STATUS_UNDEAL =  1;

    /**
     * app应用崩溃处理中
     */
    public static final int APP_CRASH_DEAL_STATUS_PROCESSING = 2;

    /**
     * app应用崩溃已解决
     */
    public static final int APP_CRASH_DEAL_STATUS_RESOLVE = 3;

    /**
     * app应用崩溃重复出现
     */
    public static final int APP_CRASH_DEAL_STATUS_REPETITION =  4;

    /**
     * app应用卡顿数据状态：0已删除，1正常有效
     */
    public static final int APP_ANR_STATUS_DELETE = 0;
    /**
     * The ANR import writes this value on every summary row and every per-device row it inserts.
     * The deal-status codes below belong to a separate field.
     */
    public static final int APP_ANR_STATUS_NORMAL = 1;

     /**
     * app应用卡顿:未处理
     */
    public static final int APP_ANR_DEAL_STATUS_UNDEAL =  1;

    /**
     * app应用卡顿处理中
     */
    public static final int APP_ANR_DEAL_STATUS_PROCESSING = 2;

    /**
     * app应用卡顿已解决
     */
    public static final int APP_ANR_DEAL_STATUS_RESOLVE = 3;

    /**
     * app应用卡顿：卡顿重复出现
     */
    public static final int APP_ANR_DEAL_STATUS_REPETITION =  4;


    /**
     * 应用版本：已经是最新版本
     */
    public static final int APP_VERSION_VERSION_STATUS_NEWEST =  1;


    /**
     * 应用版本：非当前最新版本
     */
    public static final int APP_VERSION_VERSION_STATUS_NOT_NEWEST =  2;

    /**
     *应用版本：已停用该版本
     */
    public static final int APP_VERSION_VERSION_STATUS_STOP =  3;

    /***
     *    设备类型是1.崩溃信息提交
     */
    public final static int DEVICE_INSTANCE_DEVICE_TYPE_CRASH = 1;

    /***
     *    设备类型是2.ANR信息提交
     */
    public final static int DEVICE_INSTANCE_DEVICE_TYPE_ANR = 2;

    /**
     * 设备类型是3.开启APP
     */
    public final static int DEVICE_INSTANCE_DEVICE_TYPE_START = 3;


    /**
     * 资源作业调度参数-扫描距今时间范围
     */
    public final static  String JOB_INFO_PARAM_DISTANCE = "length";


}
