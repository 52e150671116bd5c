/*
 * Reads app crash records stored in Elasticsearch since a given millisecond timestamp and folds
 * them into relational crash tables through MyBatis-Plus mappers. getAppCrash runs one limited SQL
 * query over the ES driver and turns each result row into a JSONObject keyed by column header.
 * saveCrash then resolves the app, version and device ids for each record, and finds or creates
 * the aggregated crash row keyed by aggregation text and crash name. It also adds one detail row
 * per crash, version, device, day and hour. A record that cannot be resolved, or that throws, is
 * logged and skipped on its own, so it does not stop the records after it.
 */
package com.ai.ipu.server.contract.job.service.impl;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.es.sql.query.EsConnection;
import com.ai.ipu.es.sql.query.EsDriver;
import com.ai.ipu.es.sql.query.EsResultSet;
import com.ai.ipu.es.sql.util.EsUtils;
import com.ai.ipu.server.contract.job.constants.JobConstant;
import com.ai.ipu.server.contract.job.mapper.IpuAppDeviceInfoMapper;
import com.ai.ipu.server.contract.job.mapper.IpuAppInfoMapper;
import com.ai.ipu.server.contract.job.mapper.IpuAppVersionInfoMapper;
import com.ai.ipu.server.contract.job.mapper.IpuCrashInfoMapper;
import com.ai.ipu.server.contract.job.mapper.IpuCrashVersionDevRelaMapper;
import com.ai.ipu.server.contract.job.mapper.IpuDeviceInstanceMapper;
import com.ai.ipu.server.contract.job.model.IpuAppInfo;
import com.ai.ipu.server.contract.job.model.IpuCrashInfo;
import com.ai.ipu.server.contract.job.model.IpuCrashVersionDevRela;
import com.ai.ipu.server.contract.job.service.AppCrashService;
import com.ai.ipu.server.contract.job.util.CommonUtil;
import com.ai.ipu.server.contract.job.util.VersionUtil;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AppCrashServiceImpl implements AppCrashService {
    private Logger log = LoggerFactory.getLogger(AppCrashServiceImpl.class);
    @Value("${elastic.search.server}")
    private String esServer;
    @Value("${elastic.search.user}")
    private String esUserName;
    @Value("${elastic.search.pwd}")
    private String esUserPwd;
    @Value("${elastic.index.app.crash}")
    private String esIndexAppCrash;
    /**
     * Placed in the query's limit clause, with a default of 10000; rows in the time window beyond
     * this count are not read in that run.
     */
    @Value("${elastic.search.limit.count:10000}")
    private int limitCount;

    /**
     * ipuAppInfoMapper, ipuAppVersionInfoMapper and ipuAppDeviceInfoMapper are only handed to
     * CommonUtil lookups; the crash and detail mappers are queried and written directly.
     */
    @Autowired
    IpuCrashInfoMapper ipuCrashInfoMapper;
    @Autowired
    IpuAppInfoMapper ipuAppInfoMapper;
    @Autowired
    IpuAppDeviceInfoMapper ipuAppDeviceInfoMapper;
    @Autowired
    IpuAppVersionInfoMapper ipuAppVersionInfoMapper;
    @Autowired
    IpuCrashVersionDevRelaMapper ipuCrashVersionDevRelaMapper;
    @Autowired
    IpuDeviceInstanceMapper ipuDeviceInstanceMapper;

    /**
     * Processes records stored in the last hour, starting 3600 × 1000 ms before now; unlike the
     * overload it has no catch of its own, though getAppCrash and saveCrash already catch their
     * errors.
     */
    @Transactional
    @Override
    public void saveAppCrash() {
        // 加载近一小时的app崩溃
        Long storeTime = System.currentTimeMillis() - 1000L * 3600;
        // storeTime is an inclusive lower bound, so overlapping runs reread the same records, and
        // the lookups in saveCrash keep them from adding duplicate crash or detail rows.
        List<JSONObject> list = getAppCrash(storeTime);
        saveCrash(list);
    }

    /**
     * 统计某一贴时间的app崩溃
     **/
    @Override
    @Transactional
    public void saveAppCrash(Long storeTime) {
        // An exception escaping the load or save is logged by message only and swallowed, so the
        // caller sees a normal return and the Spring transaction is not rolled back by it.
        try {
            List<JSONObject> list = getAppCrash(storeTime);
            saveCrash(list);
        } catch (Exception e) {
            log.error("saveAppCrash error:" + e.getMessage());
        }
    }

    /**
     * 从es数据库查询
     */
    private List<JSONObject> getAppCrash(Long storeTime) {
        // Returned even on failure, so callers get an empty list, or the rows converted before an
        // exception, rather than null.
        List<JSONObject> listJson = new ArrayList<>();
        EsConnection esConnection = null;
        try {
            EsDriver esDriver = EsDriver.getINSTANCE();
            Properties properties = new Properties();
            properties.setProperty("esUserName", esUserName);
            properties.setProperty("esPassword", esUserPwd);
            // The driver is addressed with a JDBC-style URL built from the configured server, with
            // credentials passed as connection properties; the finally block closes the connection
            // whether the query succeeds or fails.
            esConnection = (EsConnection) esDriver.connect("jdbc:es://" + esServer, properties);
            log.debug("getAppStart connect success========" + esServer);
            // For storeTime 5000 and limitCount 10000 the text reads "select * from <index> where
            // storeTime >= 5000 limit 10000"; storeTime is a Long, so only digits enter the query.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("select * from ").append(esIndexAppCrash);
            stringBuffer.append(" where storeTime >= ").append(storeTime);
            stringBuffer.append(" limit ").append(limitCount);
            log.debug("getAppCrash sql========" + stringBuffer);
            EsResultSet esResultSet = EsUtils.query(esConnection, stringBuffer.toString());
            // ResultSet resultSet (List<List<Object>> rows，List<String> headers)
            List<List<Object>> list = esResultSet.getRows();
            log.debug("getAppCrash list1========" + list.size());
            if (list == null || list.isEmpty()) {
                return listJson;
            }
            // Without headers the rows cannot be labelled, so nothing is returned.
            List<String> listHeads = esResultSet.getHeaders();
            if (listHeads == null) {
                return listJson;
            }
            // Values are paired with headers by position, so headers [appId, brand] and row [a1,
            // X] become {"appId":"a1","brand":"X"}; each row is expected to hold at least as many
            // values as there are headers.
            for (List<Object> obj : list) {
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < listHeads.size(); i++) {
                    jsonObject.put(listHeads.get(i), obj.get(i));
                }
                listJson.add(jsonObject);
            }
        } catch (Exception ex) {
            // After logging, the method returns whatever rows were converted before the failure.
            log.error("getAppCrash error=" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (esConnection != null) {
                esConnection.close();
            }
        }
        return listJson;
    }

    private void saveCrash(List<JSONObject> list) {
        log.debug("saveCrash list========" + list.size());
        if (list == null || list.isEmpty()) {
            return;
        }
        // Each check below logs and continues to the next record, and the catch at the end does
        // the same for exceptions, so writes already made for earlier records remain.
        for (JSONObject jsonObject : list) {
            try {
                // 查询app信息
                String appId = jsonObject.getString("appId");
                IpuAppInfo ipuAppInfo = CommonUtil.getIpuAppInfo(ipuAppInfoMapper, appId);
                if (ipuAppInfo == null) {
                    log.error("getAppInfo信息为空，jsonObject=" + jsonObject.toJSONString());
                    continue;
                }
                Long ipuAppRecId = ipuAppInfo.getAppRecId();
                // 查询app版本信息
                String appVersionName = jsonObject.getString("appVersion");
                Long appVersionId = CommonUtil.getIpuAppVersionId(ipuAppVersionInfoMapper, ipuAppRecId, appVersionName);
                // A version id of 0 means the lookup found nothing; the device id below uses the
                // same convention.
                if (appVersionId == 0L) {
                    log.error("getIpuAppVersionId信息为空，jsonObject=" + jsonObject.toJSONString());
                    continue;
                }
                // 查询设备信息
                String brand = jsonObject.getString("brand");
                String model = jsonObject.getString("model");
                long devId = CommonUtil.getIpuAppDeviceId(ipuAppDeviceInfoMapper, model, brand);
                if (devId == 0L) {
                    log.error("getIpuAppDeviceId信息为空，jsonObject=" + jsonObject.toJSONString());
                    continue;
                }
                // 崩溃聚合信息
                String crashInfoAggs = jsonObject.getString("crashInfoAggs");
                if (StringUtil.isEmpty(crashInfoAggs)) {
                    log.error("崩溃聚合crashInfoAggs信息为空，jsonObject=" + jsonObject.toJSONString());
                    continue;
                }
                // 崩溃时间
                Long storeTime = jsonObject.getLong("storeTime");
                // Null or non-positive timestamps are rejected; valid ones are cut to whole
                // seconds, e.g. 12345 ms becomes 12000 ms, before use as the first-crash time and
                // the detail row's day.
                if (storeTime == null || storeTime < 1L) {
                    log.error("崩溃时间storeTime为空，jsonObject=" + jsonObject.toJSONString());
                    continue;
                } else {
                    // 去掉毫秒部分
                    storeTime = (storeTime / 1000) * 1000;
                }
                IpuCrashInfo ipuCrashInfo = null;
                IpuCrashInfo ipuCrashInfoQuery = getCrashInfoByInfoAggs(jsonObject, crashInfoAggs);
                // If no crash matches, a new crash and its first detail row are inserted and the
                // detail lookup below is skipped, because a freshly inserted crash cannot have
                // detail rows yet.
                if (ipuCrashInfoQuery == null || ipuCrashInfoQuery.getCrshId() == 0L) {// 插入1条崩溃信息
                    ipuCrashInfo = insertIpuCrashInfo(jsonObject, ipuAppRecId, appVersionId, crashInfoAggs, storeTime);
                    insertCrashVersionDevRela(ipuCrashInfo.getCrshId(), devId, appVersionId, jsonObject, storeTime);
                    continue;
                } else {
                    ipuCrashInfo = ipuCrashInfoQuery;
                    boolean isUpdateCrashInfo = false;
                    // The last version only moves forward: the stored last version's name is
                    // looked up and replaced when the incoming version compares as newer; if no
                    // stored name is found, it stays unchanged.
                    if (appVersionId != ipuCrashInfo.getCrshLastVersionId()) {// 比较设置版本
                        String lastVersionName = CommonUtil
                                .getIpuAppVersionName(ipuAppVersionInfoMapper, ipuAppRecId, ipuCrashInfo.getCrshLastVersionId());
                        if (StringUtils.isNotEmpty(lastVersionName) && VersionUtil.compareVersion(lastVersionName, appVersionName) < 0) {
                            ipuCrashInfo.setCrshLastVersionId(appVersionId);
                            isUpdateCrashInfo = true;
                            log.debug("修改崩溃最新发生版本");
                        }
                    }
                    // Runs only when the last version was not just raised, and replaces the first
                    // version when the incoming version compares as older.
                    if (!isUpdateCrashInfo && appVersionId != ipuCrashInfo.getCrshFirstVersionId()) {
                        String firstVersionName = CommonUtil
                                .getIpuAppVersionName(ipuAppVersionInfoMapper, ipuAppRecId, ipuCrashInfo.getCrshFirstVersionId());
                        if (StringUtils.isNotEmpty(firstVersionName) && VersionUtil.compareVersion(firstVersionName, appVersionName) > 0) {
                            ipuCrashInfo.setCrshFirstVersionId(appVersionId);
                            isUpdateCrashInfo = true;
                            log.debug("修改崩溃首次发生版本");
                        }
                    }
                    // The earliest storeTime seen is kept, and a null first time is filled from
                    // this record.
                    if (ipuCrashInfo.getCrshFirstTime() == null || storeTime < ipuCrashInfo.getCrshFirstTime().getTime()) {
                        ipuCrashInfo.setCrshFirstTime(CommonUtil.transLongToDate(storeTime));
                        isUpdateCrashInfo = true;
                        log.debug("修改首次发生崩溃的时间");
                    }

                    // Only a crash in the resolved state changes here, to the repetition state
                    // stamped with the current time; other handling states are left as they are.
                    if (ipuCrashInfo.getCrshStatus() == JobConstant.APP_CRASH_DEAL_STATUS_RESOLVE) { // 再次发生时标记为问题复现
                        ipuCrashInfo.setCrshStatus(JobConstant.APP_CRASH_DEAL_STATUS_REPETITION);
                        ipuCrashInfo.setRepetitionTime(new Date());
                        isUpdateCrashInfo = true;
                        log.info("修改崩溃的处理状态：问题复现");
                    }
                    // One updateById writes every change collected above, and nothing is written
                    // when no field changed.
                    if (isUpdateCrashInfo) {
                        ipuCrashInfoMapper.updateById(ipuCrashInfo);
                    }
                }
                // 插入明细表 先查询明细表有没有，有则跳过
                String crshDateString = CommonUtil.transLongToDateString(storeTime);
                // getIntValue yields 0 when storeTimeHour is missing, so such records are matched
                // and stored as hour 0.
                int crshHour = jsonObject.getIntValue("storeTimeHour");
                IpuCrashVersionDevRela ipuCrashVersionDevRela = getCrashVersionDevRela(ipuCrashInfo.getCrshId(), appVersionId, devId,
                        crshDateString, crshHour);
                // A detail row with counts of 1 is inserted only when none exists for this crash,
                // version, device, day and hour; a repeat within the same hour adds nothing, and
                // no counter is incremented here.
                if (ipuCrashVersionDevRela == null || ipuCrashVersionDevRela.getRelaId() == 0L) {
                    insertCrashVersionDevRela(ipuCrashInfo.getCrshId(), devId, appVersionId, jsonObject, storeTime);
                }
            } catch (Exception e) {
                // Only the message is logged, and the loop moves on to the next record.
                log.error("保存崩溃明细数据异常:" + e.getMessage());
            }
        }
    }

    /**
     * 通过崩溃聚合信息和崩溃名称查询
     **/
    private IpuCrashInfo getCrashInfoByInfoAggs(JSONObject jsonObject, String crashInfoAggs) {
        // A crash name that StringUtil.isEmpty rejects is replaced by an empty string for the
        // CRSH_NAME match, while insertIpuCrashInfo stores the name exactly as it appears in the
        // JSON.
        String crashName = jsonObject.getString("crashName");
        if (StringUtil.isEmpty(crashName)) {
            crashName = "";
        }
        try {
            QueryWrapper<IpuCrashInfo> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("CRSH_INFO_AGGS", crashInfoAggs);
            queryWrapper.eq("CRSH_NAME", crashName);
            List<IpuCrashInfo> list = ipuCrashInfoMapper.selectList(queryWrapper);
            log.debug("getCrashByStackMsg list========" + list.size());
            // When several crashes share the key, the first one the query returns is used.
            if (list != null && !list.isEmpty() && list.get(0) != null) {
                return list.get(0);
            }
        } catch (Exception ex) {
            log.error("getCrashInfoByInfoAggs query error, msg=" + ex.getMessage());
            // Rethrown so saveCrash skips the record instead of creating a second crash after a
            // failed lookup.
            throw ex;
        }
        return null;
    }

    /**
     * 插入崩溃
     **/
    private IpuCrashInfo insertIpuCrashInfo(JSONObject jsonObject, Long ipuAppRecId, Long appVersionId, String crashInfoAggs, Long storeTime) {

        // The new crash starts with counts of 1, the undealt handling status and the normal record
        // status, and its first time is this record's truncated storeTime. saveCrash reads crshId
        // from the returned object right after the insert to link the detail row.
        IpuCrashInfo ipuCrashInfo = new IpuCrashInfo();
        ipuCrashInfo.setCrshName(jsonObject.getString("crashName"));
        ipuCrashInfo.setCrshStackMsg(jsonObject.getString("crashInfo"));
        ipuCrashInfo.setCrshStackRealMsg(jsonObject.getString("crashStackRealMsg"));
        ipuCrashInfo.setCrshMsg(jsonObject.getString("crashMessage"));
        ipuCrashInfo.setCrshInfoAggs(crashInfoAggs);
        ipuCrashInfo.setAppRecId(ipuAppRecId);
        Date storeDate = CommonUtil.transLongToDate(storeTime);
        ipuCrashInfo.setCrshFirstTime(storeDate);
        ipuCrashInfo.setCrshCount(1L);
        ipuCrashInfo.setCrshDevCount(1L);
        ipuCrashInfo.setCrshStatus(JobConstant.APP_CRASH_DEAL_STATUS_UNDEAL);
        ipuCrashInfo.setStatus(JobConstant.APP_CRASH_STATUS_NORMAL);
        // First and last version both start at this record's version, which saveCrash later widens
        // as older or newer versions arrive.
        ipuCrashInfo.setCrshLastVersionId(appVersionId);
        ipuCrashInfo.setCrshFirstVersionId(appVersionId);
        ipuCrashInfoMapper.insert(ipuCrashInfo);
        return ipuCrashInfo;
    }

    private void insertCrashVersionDevRela(Long crashId, Long devId, Long appVersionId, JSONObject jsonObject, Long storeTime) {
        IpuCrashVersionDevRela ipuCrashVersionDevRela = new IpuCrashVersionDevRela();
        ipuCrashVersionDevRela.setCrshId(crashId);
        ipuCrashVersionDevRela.setStatus(JobConstant.APP_CRASH_STATUS_NORMAL);
        ipuCrashVersionDevRela.setDevId(devId);
        ipuCrashVersionDevRela.setAppVersionId(appVersionId);
        ipuCrashVersionDevRela.setCrshCount(1L);
        ipuCrashVersionDevRela.setCrshDevCount(1L);
        // The day comes from transLongToDayDate, while the lookup in saveCrash matches crsh_date
        // against the string from transLongToDateString. Duplicate detection therefore depends on
        // both conversions naming the same day.
        Date storeDay = CommonUtil.transLongToDayDate(storeTime);
        ipuCrashVersionDevRela.setCrshDate(storeDay);
        ipuCrashVersionDevRela.setCrshHour(jsonObject.getIntValue("storeTimeHour"));

        ipuCrashVersionDevRelaMapper.insert(ipuCrashVersionDevRela);
    }

    /**
     * 通过crshId appVersionId devId crshDate crshHour查询
     **/
    private IpuCrashVersionDevRela getCrashVersionDevRela(Long crshId, Long appVersionId, Long devId, String crshDate, int crshHour) {
        IpuCrashVersionDevRela ipuCrashVersionDevRela = null;
        // A zero id returns null without querying, and saveCrash treats null as absent and inserts
        // a detail row.
        if (crshId == 0L || appVersionId == 0L || devId == 0L) {
            return ipuCrashVersionDevRela;
        }

        try {
            QueryWrapper<IpuCrashVersionDevRela> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("crsh_id", crshId);
            queryWrapper.eq("app_version_id", appVersionId);
            queryWrapper.eq("dev_id", devId);
            queryWrapper.eq("crsh_date", crshDate);
            queryWrapper.eq("crsh_hour", crshHour);
            List<IpuCrashVersionDevRela> list = ipuCrashVersionDevRelaMapper.selectList(queryWrapper);
            if (list == null || list.isEmpty()) {
                return ipuCrashVersionDevRela;
            }
            // Only the first matching detail row is returned.
            ipuCrashVersionDevRela = list.get(0);
        } catch (Exception ex) {
            // A query error is rethrown, so saveCrash skips the record instead of inserting a
            // second detail row.
            log.error("getCrashVersionDevRela query error, msg=" + ex.getMessage());
            throw ex;
        }
        return ipuCrashVersionDevRela;
    }
}
