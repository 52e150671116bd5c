/*
 * MyBatis-Plus mapper for IpuAnrVersionDevRela detail rows; its CRUD methods come from BaseMapper.
 */
package com.ai.ipu.server.contract.job.mapper;

import com.ai.ipu.server.contract.job.model.IpuAnrVersionDevRela;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface IpuAnrVersionDevRelaMapper extends BaseMapper<IpuAnrVersionDevRela> {
}
