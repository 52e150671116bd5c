/*
 * Detail row of ipu_start_version_dev_rela with start counts for one app version on one device in
 * one hour of one day; unlike the crash and ANR details, it references no event row. In the start
 * import test, a record at 08:00 gives a startDate holding only the day and a startHour of 8.
 */
package com.ai.ipu.server.contract.job.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

public class IpuStartVersionDevRela {
    @TableId(type = IdType.AUTO)
    private Long relaId;
    private Long appVersionId;
    private Long devId;
    /**
     * Holds the day only, at midnight of the start time, which is the form
     * CommonUtil.transLongToDayDate produces; dropping the time part lets rows of the same day
     * compare equal.
     */
    private Date startDate;
    private Integer startHour;
    private Long startCount;
    private Long startDevCount;
    private Integer status;

    public Long getRelaId() {
        return relaId;
    }

    public void setRelaId(Long relaId) {
        this.relaId = relaId;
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

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Integer getStartHour() {
        return startHour;
    }

    public void setStartHour(Integer startHour) {
        this.startHour = startHour;
    }

    public Long getStartCount() {
        return startCount;
    }

    public void setStartCount(Long startCount) {
        this.startCount = startCount;
    }

    public Long getStartDevCount() {
        return startDevCount;
    }

    public void setStartDevCount(Long startDevCount) {
        this.startDevCount = startDevCount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
