/*
 * Detail row of ipu_crash_version_dev_rela that ties one crash to an app version and a device for
 * one hour of one day, with counts for that slot. The import tests expect three records in three
 * different hours to give three rows. Importing the same window again leaves the count at three.
 */
package com.ai.ipu.server.contract.job.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

public class IpuCrashVersionDevRela {
    @TableId(type = IdType.AUTO)
    private Long relaId;
    /**
     * References IpuCrashInfo.crshId; appVersionId and devId reference IpuAppVersionInfo and
     * IpuAppDeviceInfo.
     */
    private Long crshId;
    private Long appVersionId;
    private Long devId;
    /**
     * Day of the event; together with crshHour it identifies the hour slot the counts belong to.
     */
    private Date crshDate;
    private Integer crshHour;
    private Long crshCount;
    private Long crshDevCount;
    private Integer status;

    public Long getRelaId() {
        return relaId;
    }

    public void setRelaId(Long relaId) {
        this.relaId = relaId;
    }

    public Long getCrshId() {
        return crshId;
    }

    public void setCrshId(Long crshId) {
        this.crshId = crshId;
    }

    public Long getAppVersionId() {
        return appVersionId;
    }

    public void setAppVersionId(Long appVersionId) {
        this.appVersionId = appVersionId;
    }

    public Long getDevId() {
        return devId;
    }

    public void setDevId(Long devId) {
        this.devId = devId;
    }

    public Date getCrshDate() {
        return crshDate;
    }

    public void setCrshDate(Date crshDate) {
        this.crshDate = crshDate;
    }

    public Integer getCrshHour() {
        return crshHour;
    }

    public void setCrshHour(Integer crshHour) {
        this.crshHour = crshHour;
    }

    public Long getCrshCount() {
        return crshCount;
    }

    public void setCrshCount(Long crshCount) {
        this.crshCount = crshCount;
    }

    public Long getCrshDevCount() {
        return crshDevCount;
    }

    public void setCrshDevCount(Long crshDevCount) {
        this.crshDevCount = crshDevCount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
