/*
 * Row of ipu_app_device_info describing one device by brand and model, mapped by MyBatis-Plus to
 * snake_case columns. devId is the value that relation and detail rows reference.
 */
package com.ai.ipu.server.contract.job.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

public class IpuAppDeviceInfo {
    @TableId(type = IdType.AUTO)
    private Long devId;
    /**
     * In the start import test this is brand and model joined by "@", so model X1 of a brand gives
     * brand@X1.
     */
    private String devName;
    /**
     * CommonUtil.getIpuAppDeviceId finds devices by devBrand and devModel, never by devName.
     */
    private String devBrand;
    private String devModel;
    private Integer status;

    public Long getDevId() {
        return devId;
    }

    public void setDevId(Long devId) {
        this.devId = devId;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevBrand() {
        return devBrand;
    }

    public void setDevBrand(String devBrand) {
        this.devBrand = devBrand;
    }

    public String getDevModel() {
        return devModel;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
