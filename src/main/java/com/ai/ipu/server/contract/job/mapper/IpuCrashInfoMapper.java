/*
 * MyBatis-Plus mapper for IpuCrashInfo rows; it inherits all its CRUD methods from BaseMapper.
 */
package com.ai.ipu.server.contract.job.mapper;

import com.ai.ipu.server.contract.job.model.IpuCrashInfo;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface IpuCrashInfoMapper extends BaseMapper<IpuCrashInfo> {
}
