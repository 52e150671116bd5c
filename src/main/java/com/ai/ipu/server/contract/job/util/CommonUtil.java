/*
 * Static helpers that the import services use to turn record strings into database ids and epoch
 * milliseconds into dates. Each look-up builds a MyBatis-Plus QueryWrapper with equality
 * conditions and runs selectList on the mapper the caller passes in. It then takes the first row,
 * and since there is no ordering, duplicate rows resolve to whichever row the database returns
 * first.
 */
package com.ai.ipu.server.contract.job.util;

import com.ai.ipu.server.contract.job.mapper.IpuAppDeviceInfoMapper;
import com.ai.ipu.server.contract.job.mapper.IpuAppInfoMapper;
import com.ai.ipu.server.contract.job.mapper.IpuAppVersionInfoMapper;
import com.ai.ipu.server.contract.job.model.IpuAppDeviceInfo;
import com.ai.ipu.server.contract.job.model.IpuAppInfo;
import com.ai.ipu.server.contract.job.model.IpuAppVersionInfo;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Look-ups shared by the import jobs. The id look-ups answer 0 when nothing is found.
 */
public class CommonUtil {

    /**
     * 根据appId查询app信息，不存在时返回null
     */
    public static IpuAppInfo getIpuAppInfo(IpuAppInfoMapper ipuAppInfoMapper, String appId) {
        QueryWrapper<IpuAppInfo> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("app_id", appId);
        List<IpuAppInfo> list = ipuAppInfoMapper.selectList(queryWrapper);
        return list.isEmpty() ? null : list.get(0);
    }

    public static Long getIpuAppRecId(IpuAppInfoMapper ipuAppInfoMapper, String appId) {
        IpuAppInfo ipuAppInfo = getIpuAppInfo(ipuAppInfoMapper, appId);
        // A null from an unknown appId is passed through here rather than turned into 0.
        return ipuAppInfo == null ? null : ipuAppInfo.getAppRecId();
    }

    /**
     * Matches the name within the given app only, so the same version name under another app is
     * never returned.
     */
    public static Long getIpuAppVersionId(IpuAppVersionInfoMapper ipuAppVersionInfoMapper, Long appRecId, String versionName) {
        QueryWrapper<IpuAppVersionInfo> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("app_rec_id", appRecId);
        queryWrapper.eq("version_name", versionName);
        List<IpuAppVersionInfo> list = ipuAppVersionInfoMapper.selectList(queryWrapper);
        return list.isEmpty() ? 0L : list.get(0).getAppVersionId();
    }

    public static String getIpuAppVersionName(IpuAppVersionInfoMapper ipuAppVersionInfoMapper, Long appRecId, Long appVersionId) {
        QueryWrapper<IpuAppVersionInfo> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("app_rec_id", appRecId);
        queryWrapper.eq("app_version_id", appVersionId);
        List<IpuAppVersionInfo> list = ipuAppVersionInfoMapper.selectList(queryWrapper);
        return list.isEmpty() ? null : list.get(0).getVersionName();
    }

    public static Long getIpuAppDeviceId(IpuAppDeviceInfoMapper ipuAppDeviceInfoMapper, String model, String brand) {
        QueryWrapper<IpuAppDeviceInfo> queryWrapper = new QueryWrapper<>();
        // <=> is the MySQL and MariaDB null-safe equality, so a null model or brand matches rows
        // where that column is NULL instead of matching nothing; MyBatis-Plus binds the {0}
        // placeholder as a parameter.
        queryWrapper.apply("dev_model <=> {0}", model);
        queryWrapper.apply("dev_brand <=> {0}", brand);
        List<IpuAppDeviceInfo> list = ipuAppDeviceInfoMapper.selectList(queryWrapper);
        return list.isEmpty() ? 0L : list.get(0).getDevId();
    }

    /**
     * Unboxes time, so a null argument throws NullPointerException.
     */
    public static Date transLongToDate(Long time) {
        return new Date(time);
    }

    /**
     * 当天0点
     */
    public static Date transLongToDayDate(Long time) {
        // Uses the JVM default time zone, so the result is midnight of the local day: 1000 ms
        // after 08:00 local time becomes 00:00:00.000 of that same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * yyyy-MM-dd
     */
    public static String transLongToDateString(Long time) {
        // Creates a new SimpleDateFormat on each call because that class keeps mutable state and
        // must not be shared across threads; the default time zone decides which day is printed.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
