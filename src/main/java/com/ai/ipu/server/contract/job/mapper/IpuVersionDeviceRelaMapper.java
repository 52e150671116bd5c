/*
 * MyBatis-Plus mapper for IpuVersionDeviceRela rows; it inherits all its CRUD methods from
 * BaseMapper.
 */
package com.ai.ipu.server.contract.job.mapper;

import com.ai.ipu.server.contract.job.model.IpuVersionDeviceRela;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface IpuVersionDeviceRelaMapper extends BaseMapper<IpuVersionDeviceRela> {
}
