/*
 * MyBatis-Plus mapper for IpuJobInfo rows, which hold job parameters.
 */
package com.ai.ipu.server.contract.job.mapper;

import com.ai.ipu.server.contract.job.model.IpuJobInfo;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface IpuJobInfoMapper extends BaseMapper<IpuJobInfo> {
}
