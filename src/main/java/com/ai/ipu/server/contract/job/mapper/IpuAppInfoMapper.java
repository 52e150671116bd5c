/*
 * MyBatis-Plus mapper for IpuAppInfo rows, queried by CommonUtil's app look-ups.
 */
package com.ai.ipu.server.contract.job.mapper;

import com.ai.ipu.server.contract.job.model.IpuAppInfo;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface IpuAppInfoMapper extends BaseMapper<IpuAppInfo> {
}
