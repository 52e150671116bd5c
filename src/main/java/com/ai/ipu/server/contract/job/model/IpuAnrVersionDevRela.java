/*
 * Detail row of ipu_anr_version_dev_rela that ties one ANR to an app version and a device for one
 * hour of one day, with counts for that slot. The import tests expect three records in three
 * different hours to give three rows. Importing the same window again adds none.
 */
package com.ai.ipu.server.contract.job.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

public class IpuAnrVersionDevRela {
    @TableId(type = IdType.AUTO)
    private Long relaId;
    /**
     * References IpuAnrInfo.anrId; appVersionId and devId reference IpuAppVersionInfo and
     * IpuAppDeviceInfo.
     */
    private Long anrId;
    private Long appVersionId;
    private Long devId;
    /**
     * Day of the event; together with anrHour it identifies the hour slot the counts belong to.
     */
    private Date anrDate;
    private Integer anrHour;
    private Long anrCount;
    private Long anrDevCount;
    private Integer status;

    public Long getRelaId() {
        return relaId;
    }

    public void setRelaId(Long relaId) {
        this.relaId = relaId;
    }

    public Long getAnrId() {
        return anrId;
    }

    public void setAnrId(Long anrId) {
        this.anrId = anrId;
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

    public Date getAnrDate() {
        return anrDate;
    }

    public void setAnrDate(Date anrDate) {
        this.anrDate = anrDate;
    }

    public Integer getAnrHour() {
        return anrHour;
    }

    public void setAnrHour(Integer anrHour) {
        this.anrHour = anrHour;
    }

    public Long getAnrCount() {
        return anrCount;
    }

    public void setAnrCount(Long anrCount) {
        this.anrCount = anrCount;
    }

    public Long getAnrDevCount() {
        return anrDevCount;
    }

    public void setAnrDevCount(Long anrDevCount) {
        this.anrDevCount = anrDevCount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
