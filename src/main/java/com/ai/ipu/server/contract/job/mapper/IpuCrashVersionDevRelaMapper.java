/*
 * MyBatis-Plus mapper for IpuCrashVersionDevRela detail rows; its CRUD methods come from
 * BaseMapper.
 */
package com.ai.ipu.server.contract.job.mapper;

import com.ai.ipu.server.contract.job.model.IpuCrashVersionDevRela;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface IpuCrashVersionDevRelaMapper extends BaseMapper<IpuCrashVersionDevRela> {
}
