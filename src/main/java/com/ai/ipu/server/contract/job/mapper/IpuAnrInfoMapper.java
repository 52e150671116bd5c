/*
 * MyBatis-Plus mapper for IpuAnrInfo rows, found by JobApplication's @MapperScan.
 */
package com.ai.ipu.server.contract.job.mapper;

import com.ai.ipu.server.contract.job.model.IpuAnrInfo;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface IpuAnrInfoMapper extends BaseMapper<IpuAnrInfo> {
}
