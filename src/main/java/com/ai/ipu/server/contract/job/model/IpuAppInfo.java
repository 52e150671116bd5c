/*
 * Row of ipu_app_info for one app, mapped by MyBatis-Plus to snake_case columns. Records name the
 * app by appId, and CommonUtil turns that into appRecId, the numeric key other tables use.
 */
package com.ai.ipu.server.contract.job.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

public class IpuAppInfo {
    @TableId(type = IdType.AUTO)
    private Long appRecId;
    /**
     * External id, matched against the appId of index records by CommonUtil.getIpuAppInfo.
     */
    private String appId;
    private String appName;
    /**
     * The start import test expects an app it creates to get package id "app", type "1" and key
     * "A", with appName taken from the record.
     */
    private String appPackageId;
    private String appType;
    private String appKey;
    private Integer status;

    public Long getAppRecId() {
        return appRecId;
    }

    public void setAppRecId(Long appRecId) {
        this.appRecId = appRecId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageId() {
        return appPackageId;
    }

    public void setAppPackageId(String appPackageId) {
        this.appPackageId = appPackageId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
