/*
 * Row of ipu_crash_info, one for each crash grouped by its aggregate key. MyBatis-Plus maps each
 * camelCase field to a snake_case column, so crshStackRealMsg maps to crsh_stack_real_msg. The
 * import tests expect records sharing a key to give one row holding the earliest time and the
 * lowest and highest versions. Per-hour counts go to IpuCrashVersionDevRela rows that reference
 * crshId.
 */
package com.ai.ipu.server.contract.job.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

public class IpuCrashInfo {
    /**
     * AUTO lets the database assign the id on insert, and MyBatis-Plus copies it back into crshId
     * so detail rows can be linked to it.
     */
    @TableId(type = IdType.AUTO)
    private Long crshId;
    private Long appRecId;
    /**
     * Filled from the record's crashName field; crshStackRealMsg is filled likewise from
     * crashStackRealMsg.
     */
    private String crshName;
    private String crshStackMsg;
    private String crshStackRealMsg;
    private String crshMsg;
    /**
     * Grouping key taken from the record's crashInfoAggs; the tests expect a record with an empty
     * key to be skipped.
     */
    private String crshInfoAggs;
    /**
     * The earliest of the grouped record times, kept to whole seconds in the tests: a record 1234
     * ms after a full second reads back at that full second.
     */
    private Date crshFirstTime;
    private Long crshCount;
    private Long crshDevCount;
    /**
     * 1 for a newly saved crash in the tests; a row at 3 moves to 4, with repetitionTime set, when
     * the crash is imported again.
     */
    private Integer crshStatus;
    private Integer status;
    /**
     * Versions are ordered as dot-separated numbers: with 1.9, 1.10 and 2.0 the first is 1.9 and
     * the last is 2.0.
     */
    private Long crshFirstVersionId;
    private Long crshLastVersionId;
    private Date repetitionTime;

    public Long getCrshId() {
        return crshId;
    }

    public void setCrshId(Long crshId) {
        this.crshId = crshId;
    }

    public Long getAppRecId() {
        return appRecId;
    }

    public void setAppRecId(Long appRecId) {
        this.appRecId = appRecId;
    }

    public String getCrshName() {
        return crshName;
    }

    public void setCrshName(String crshName) {
        this.crshName = crshName;
    }

    public String getCrshStackMsg() {
        return crshStackMsg;
    }

    public void setCrshStackMsg(String crshStackMsg) {
        this.crshStackMsg = crshStackMsg;
    }

    public String getCrshStackRealMsg() {
        return crshStackRealMsg;
    }

    public void setCrshStackRealMsg(String crshStackRealMsg) {
        this.crshStackRealMsg = crshStackRealMsg;
    }

    public String getCrshMsg() {
        return crshMsg;
    }

    public void setCrshMsg(String crshMsg) {
        this.crshMsg = crshMsg;
    }

    public String getCrshInfoAggs() {
        return crshInfoAggs;
    }

    public void setCrshInfoAggs(String crshInfoAggs) {
        this.crshInfoAggs = crshInfoAggs;
    }

    public Date getCrshFirstTime() {
        return crshFirstTime;
    }

    public void setCrshFirstTime(Date crshFirstTime) {
        this.crshFirstTime = crshFirstTime;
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

    public Integer getCrshStatus() {
        return crshStatus;
    }

    public void setCrshStatus(Integer crshStatus) {
        this.crshStatus = crshStatus;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getCrshFirstVersionId() {
        return crshFirstVersionId;
    }

    public void setCrshFirstVersionId(Long crshFirstVersionId) {
        this.crshFirstVersionId = crshFirstVersionId;
    }

    public Long getCrshLastVersionId() {
        return crshLastVersionId;
    }

    public void setCrshLastVersionId(Long crshLastVersionId) {
        this.crshLastVersionId = crshLastVersionId;
    }

    public Date getRepetitionTime() {
        return repetitionTime;
    }

    public void setRepetitionTime(Date repetitionTime) {
        this.repetitionTime = repetitionTime;
    }
}
