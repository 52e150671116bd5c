/*
 * Row of ipu_version_device_rela linking an app version to a device it was started on; the start
 * import test expects one row for one version started on one device.
 */
package com.ai.ipu.server.contract.job.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

public class IpuVersionDeviceRela {
    /**
     * Assigned by the database on insert and copied back by MyBatis-Plus.
     */
    @TableId(type = IdType.AUTO)
    private Long relaId;
    private Long devId;
    private Long appVersionId;
    private Integer status;

    public Long getRelaId() {
        return relaId;
    }

    public void setRelaId(Long relaId) {
        this.relaId = relaId;
    }

    public Long getDevId() {
        return devId;
    }

    public void setDevId(Long devId) {
        this.devId = devId;
    }

    public Long getAppVersionId() {
        return appVersionId;
    }

    public void setAppVersionId(Long appVersionId) {
        this.appVersionId = appVersionId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
