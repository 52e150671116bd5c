/*
 * MyBatis-Plus mapper for IpuDeviceInstance rows; it inherits all its CRUD methods from
 * BaseMapper.
 */
package com.ai.ipu.server.contract.job.mapper;

import com.ai.ipu.server.contract.job.model.IpuDeviceInstance;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface IpuDeviceInstanceMapper extends BaseMapper<IpuDeviceInstance> {
}
