/*
 * MyBatis-Plus mapper for IpuAppDeviceInfo rows, queried by CommonUtil.getIpuAppDeviceId.
 */
package com.ai.ipu.server.contract.job.mapper;

import com.ai.ipu.server.contract.job.model.IpuAppDeviceInfo;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface IpuAppDeviceInfoMapper extends BaseMapper<IpuAppDeviceInfo> {
}
