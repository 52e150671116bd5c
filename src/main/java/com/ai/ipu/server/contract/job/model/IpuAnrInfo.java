/*
 * Row of ipu_anr_info, one for each ANR grouped by its aggregate key. MyBatis-Plus turns each
 * camelCase field into a snake_case column, so anrStackRealMsg maps to anr_stack_real_msg. The
 * import tests expect records sharing a key to give one row that keeps the earliest time and the
 * lowest and highest versions. Per-hour counts go to IpuAnrVersionDevRela rows that reference
 * anrId.
 */
package com.ai.ipu.server.contract.job.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

public class IpuAnrInfo {
    /**
     * AUTO lets the database assign the id on insert, and MyBatis-Plus copies it back into anrId
     * so detail rows can be linked to it.
     */
    @TableId(type = IdType.AUTO)
    private Long anrId;
    /**
     * Internal numeric id of the app from IpuAppInfo, not the appId string that records carry.
     */
    private Long appRecId;
    private String anrName;
    private String anrStackMsg;
    private String anrStackRealMsg;
    private String anrMsg;
    /**
     * Grouping key taken from the record's anrInfoAggs; the tests expect records with an empty key
     * to be skipped.
     */
    private String anrInfoAggs;
    /**
     * Earliest storeTime of the grouped records: with records at +2h, +1h and +3h, the tests
     * expect the +1h one.
     */
    private Date anrFirstTime;
    private Long anrCount;
    private Long anrDevCount;
    /**
     * The tests expect a row at 3 to move to 4, with repetitionTime set, when its ANR is imported
     * again.
     */
    private Integer anrStatus;
    private Integer status;
    /**
     * Versions are ordered as dot-separated numbers, so with 1.9, 1.10 and 2.0 the first is 1.9
     * and the last is 2.0.
     */
    private Long anrFirstVersionId;
    private Long anrLastVersionId;
    private Date repetitionTime;

    public Long getAnrId() {
        return anrId;
    }

    public void setAnrId(Long anrId) {
        this.anrId = anrId;
    }

    public Long getAppRecId() {
        return appRecId;
    }

    public void setAppRecId(Long appRecId) {
        this.appRecId = appRecId;
    }

    public String getAnrName() {
        return anrName;
    }

    public void setAnrName(String anrName) {
        this.anrName = anrName;
    }

    public String getAnrStackMsg() {
        return anrStackMsg;
    }

    public void setAnrStackMsg(String anrStackMsg) {
        this.anrStackMsg = anrStackMsg;
    }

    public String getAnrStackRealMsg() {
        return anrStackRealMsg;
    }

    public void setAnrStackRealMsg(String anrStackRealMsg) {
        this.anrStackRealMsg = anrStackRealMsg;
    }

    public String getAnrMsg() {
        return anrMsg;
    }

    public void setAnrMsg(String anrMsg) {
        this.anrMsg = anrMsg;
    }

    public String getAnrInfoAggs() {
        return anrInfoAggs;
    }

    public void setAnrInfoAggs(String anrInfoAggs) {
        this.anrInfoAggs = anrInfoAggs;
    }

    public Date getAnrFirstTime() {
        return anrFirstTime;
    }

    public void setAnrFirstTime(Date anrFirstTime) {
        this.anrFirstTime = anrFirstTime;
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

    public Integer getAnrStatus() {
        return anrStatus;
    }

    public void setAnrStatus(Integer anrStatus) {
        this.anrStatus = anrStatus;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getAnrFirstVersionId() {
        return anrFirstVersionId;
    }

    public void setAnrFirstVersionId(Long anrFirstVersionId) {
        this.anrFirstVersionId = anrFirstVersionId;
    }

    public Long getAnrLastVersionId() {
        return anrLastVersionId;
    }

    public void setAnrLastVersionId(Long anrLastVersionId) {
        this.anrLastVersionId = anrLastVersionId;
    }

    public Date getRepetitionTime() {
        return repetitionTime;
    }

    public void setRepetitionTime(Date repetitionTime) {
        this.repetitionTime = repetitionTime;
    }
}
