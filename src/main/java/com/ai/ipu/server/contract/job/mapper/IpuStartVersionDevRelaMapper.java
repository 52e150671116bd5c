/*
 * MyBatis-Plus mapper for IpuStartVersionDevRela detail rows; its CRUD methods come from
 * BaseMapper.
 */
package com.ai.ipu.server.contract.job.mapper;

import com.ai.ipu.server.contract.job.model.IpuStartVersionDevRela;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface IpuStartVersionDevRelaMapper extends BaseMapper<IpuStartVersionDevRela> {
}
