/*
 * Row of ipu_device_instance with a single id that the database assigns on insert, reached through
 * IpuDeviceInstanceMapper.
 */
package com.ai.ipu.server.contract.job.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

public class IpuDeviceInstance {
    @TableId(type = IdType.AUTO)
    private Long instanceId;

    public Long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(Long instanceId) {
        this.instanceId = instanceId;
    }
}
