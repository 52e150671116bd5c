/*
 * Copies ANR records from an Elasticsearch index into relational tables. getAppAnr reads the rows
 * stored at or after a given time and turns each one into a JSON object keyed by column header.
 * saveAnr then resolves each record's app, version and device ids, and either creates a summary
 * row for the record's aggregate key or updates the existing one. Each record also gets a
 * per-device row keyed by summary, version, device, day and hour, inserted only when none exists
 * yet. The scheduled entry scans the last hour, while the overload takes its start time from the
 * caller.
 */
package com.ai.ipu.server.contract.job.service.impl;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.es.sql.query.EsConnection;
import com.ai.ipu.es.sql.query.EsDriver;
import com.ai.ipu.es.sql.query.EsResultSet;
import com.ai.ipu.es.sql.util.EsUtils;
import com.ai.ipu.server.contract.job.constants.JobConstant;
import com.ai.ipu.server.contract.job.mapper.IpuAnrInfoMapper;
import com.ai.ipu.server.contract.job.mapper.IpuAnrVersionDevRelaMapper;
import com.ai.ipu.server.contract.job.mapper.IpuAppDeviceInfoMapper;
import com.ai.ipu.server.contract.job.mapper.IpuAppInfoMapper;
import com.ai.ipu.server.contract.job.mapper.IpuAppVersionInfoMapper;
import com.ai.ipu.server.contract.job.mapper.IpuDeviceInstanceMapper;
import com.ai.ipu.server.contract.job.model.IpuAnrInfo;
import com.ai.ipu.server.contract.job.model.IpuAnrVersionDevRela;
import com.ai.ipu.server.contract.job.model.IpuAppInfo;
import com.ai.ipu.server.contract.job.service.AppAnrService;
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
public class AppAnrServiceImpl implements AppAnrService {

    private Logger log = LoggerFactory.getLogger(AppAnrServiceImpl.class);

    @Value("${elastic.search.server}")
    private String esServer;

    /**
     * Passed together with esUserPwd as the esUserName and esPassword connection properties.
     */
    @Value("${elastic.search.user}")
    private String esUserName;

    @Value("${elastic.search.pwd}")
    private String esUserPwd;

    /**
     * Index named in the FROM clause of the generated query.
     */
    @Value("${elastic.index.app.anr}")
    private String esIndexAppAnr;

    /**
     * Upper bound on the rows one scan returns, 10000 by default; records beyond it are not read
     * in that run.
     */
    @Value("${elastic.search.limit.count:10000}")
    private int limitCount;

    @Autowired
    IpuAnrInfoMapper ipuAnrInfoMapper;

    @Autowired
    IpuAnrVersionDevRelaMapper ipuAnrVersionDevRelaMapper;

    @Autowired
    IpuAppInfoMapper ipuAppInfoMapper;

    @Autowired
    IpuAppDeviceInfoMapper ipuAppDeviceInfoMapper;

    @Autowired
    IpuAppVersionInfoMapper ipuAppVersionInfoMapper;

    @Autowired
    IpuDeviceInstanceMapper ipuDeviceInstanceMapper;


    @Override
    @Transactional
    public  void saveAppAnrInfo() {
        // Starts one hour back (3600000 ms). Unlike the overload, this path has no catch of its
        // own.
        Long storeTime = System.currentTimeMillis() -3600000L;
        List<JSONObject> list = getAppAnr(storeTime);
        saveAnr(list);
    }

    @Override
    @Transactional
    public void saveAppAnrInfo(Long storeTime) {
        // Errors are logged by message only and are not rethrown, so the caller sees a normal
        // return.
        try {
            List<JSONObject> list = getAppAnr(storeTime);
            saveAnr(list);
        }catch (Exception e){
            log.error("saveAppAnrInfo error:"+e.getMessage());
        }
    }

    /**
     * Opens a new connection on each call and closes it in finally. Any failure is logged and the
     * rows mapped so far are returned, so an empty list can mean either no data or an error.
     */
    private List<JSONObject> getAppAnr(Long storeTime){
        List<JSONObject> listJson = new ArrayList<>();
        EsConnection esConnection = null;
        try  {
            EsDriver esDriver = EsDriver.getINSTANCE();
            Properties properties = new Properties();
            properties.setProperty("esUserName", esUserName);
            properties.setProperty("esPassword", esUserPwd);
            esConnection = (EsConnection) esDriver.connect("jdbc:es://" + esServer, properties);
            log.debug("getAppAnr connect success========"+esServer);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("select * from ").append(esIndexAppAnr);
            // storeTime is a Long, so the condition is numeric. For example, storeTime 5000 with
            // limitCount 10000 gives "select * from <index> where storeTime >= 5000 limit 10000".
            stringBuffer.append(" where storeTime >= ").append(storeTime);
            stringBuffer.append(" limit ").append(limitCount);
            log.debug("getAppAnr sql========"+stringBuffer);
            EsResultSet esResultSet  = EsUtils.query(esConnection, stringBuffer.toString());
            List<List<Object>> rows = esResultSet.getRows();
            log.debug("getAppAnr list1========"+rows.size());
            if (rows==null||rows.isEmpty()){
                return listJson;
            }
            List<String> listHeads = esResultSet.getHeaders();
            if(listHeads==null){
                return listJson;
            }
            for (List<Object> row : rows){
                JSONObject jsonObject = new JSONObject();
                // Cell i of each row goes under header i, so every row must have at least as many
                // cells as there are headers.
                for (int i = 0; i < listHeads.size(); i++) {
                    jsonObject.put(listHeads.get(i),row.get(i));
                }
                listJson.add(jsonObject);
            }
            return listJson;
        }catch (Exception ex){
            log.error("getAppAnr error="+ex.getMessage());
            ex.printStackTrace();
            return listJson;
        }finally {
            if (esConnection != null){
                esConnection.close();
            }
        }
    }

    /**
     * Handles records one by one in list order. A record needs a known app, version and device, a
     * nonblank anrInfoAggs and a positive storeTime; otherwise it is logged and skipped.
     */
    private void saveAnr(List<JSONObject> list){
        log.debug("saveAnr list========"+list.size());
        if (list==null||list.isEmpty()){
            return ;
        }
        for (JSONObject jsonObject : list) {
            // The try wraps a single record, so an exception abandons only that record. Writes
            // already made for it are not undone here.
            try {
                /** 应用id */
                String appId = jsonObject.getString("appId");
                // Maps the index's appId to the local app record, whose appRecId scopes the
                // version lookups below.
                IpuAppInfo ipuAppInfo = CommonUtil.getIpuAppInfo(ipuAppInfoMapper,appId);
                if(ipuAppInfo==null){
                    log.error("getAppInfo信息为空，jsonObject="+jsonObject.toJSONString());
                    continue;
                }
                Long ipuAppRecId = ipuAppInfo.getAppRecId();
                /** 应用版本 */
                String appVersionName = jsonObject.getString("appVersion");
                // A returned 0 means this version name is not registered for the app.
                Long appVersionId = CommonUtil.getIpuAppVersionId(ipuAppVersionInfoMapper,ipuAppRecId,appVersionName);
                if (appVersionId==0){
                    log.error("getIpuAppVersionId信息为空，jsonObject="+jsonObject.toJSONString());
                    continue;
                }
                /** 设备品牌 */
                String brand = jsonObject.getString("brand");
                /** 设备型号 */
                String model = jsonObject.getString("model");
                // The device is resolved from model plus brand; 0 means no match.
                long devId =  CommonUtil.getIpuAppDeviceId(ipuAppDeviceInfoMapper,model,brand);
                if (devId==0){
                    log.error("getIpuAppDeviceId信息为空，jsonObject="+jsonObject.toJSONString());
                    continue;
                }
                /** 卡顿聚合信息 */
                String anrInfoAggs = jsonObject.getString("anrInfoAggs") ;
                if (StringUtil.isEmpty(anrInfoAggs)){
                    log.error("卡顿聚合anrInfoAggs信息为空，jsonObject="+jsonObject.toJSONString());
                    continue;
                }
                /** 卡顿时间 */
                Long storeTime = jsonObject.getLong("storeTime");
                // Values below 1, including 0 and negatives, count as missing.
                if (storeTime==null || storeTime <1L  ) {
                    log.error("卡顿时间storeTime为空，jsonObject="+jsonObject.toJSONString());
                    continue;
                }
                /* 过滤毫秒 */
                storeTime = storeTime - storeTime%1000;
                /** 根据聚合信息查询卡顿记录 */
                IpuAnrInfo ipuAnrInfoQuery = getAnrInfoByInfoAggs(jsonObject,anrInfoAggs) ;
                // storeTime has just been cut to whole seconds, so 1234567 becomes 1234000. If no
                // summary exists for the key, or the one found has id 0, a new summary and its
                // first per-device row are written. The second insert needs the first insert to
                // have filled anrId into the entity.
                if (ipuAnrInfoQuery==null  || ipuAnrInfoQuery.getAnrId()== 0) {
                    //插入卡顿记录
                    ipuAnrInfoQuery = insertIpuAnrInfo(jsonObject, ipuAppRecId, appVersionId,anrInfoAggs,storeTime);
                    //插入卡顿详细信息
                    insertAnrVersionDevRela(ipuAnrInfoQuery.getAnrId(),devId,appVersionId,jsonObject,storeTime);
                }else{
                    // Collects every change so the summary is written at most once per record.
                    boolean isUpdateAnrInfo = false;
                    // The last version moves to the incoming one when
                    // VersionUtil.compareVersion(stored last name, incoming name) is negative,
                    // which the inline comment reads as the incoming version being newer. An empty
                    // stored name leaves the last version unchanged.
                    if(appVersionId != ipuAnrInfoQuery.getAnrLastVersionId()){
                        //版本不相同时，数据库中的应用版本
                        String lastVersionName = CommonUtil.getIpuAppVersionName(ipuAppVersionInfoMapper, ipuAppRecId, ipuAnrInfoQuery.getAnrLastVersionId());
                        // 传递的应用版本高于数据库中存在的版本更新最新发生卡顿的版本
                        if((StringUtils.isNotEmpty(lastVersionName)
                                && VersionUtil.compareVersion(lastVersionName,appVersionName) <0)){
                            ipuAnrInfoQuery.setAnrLastVersionId(appVersionId);//更新版本
                            isUpdateAnrInfo =true;
                            log.debug("修改卡顿最新发生版本");
                        }
                    }
                    // Checked only when the last version did not move, so one record shifts at
                    // most one of the two version bounds. The first version moves when
                    // compareVersion(stored first name, incoming name) is positive.
                    if(!isUpdateAnrInfo && appVersionId != ipuAnrInfoQuery.getAnrFirstVersionId()){
                        //版本不相同时,
                        String firstVersionName = CommonUtil.getIpuAppVersionName(ipuAppVersionInfoMapper, ipuAppRecId, ipuAnrInfoQuery.getAnrFirstVersionId());
                        // 传递的应用版本低于数据库中存在的版本更新首次发生卡顿的版本
                        if((StringUtils.isNotEmpty(firstVersionName)
                                && VersionUtil.compareVersion(firstVersionName, appVersionName) > 0)  ){
                            ipuAnrInfoQuery.setAnrFirstVersionId(appVersionId);//更新版本
                            isUpdateAnrInfo =true;
                            log.debug("修改卡顿首次发生版本");
                        }
                    }
                    // Runs regardless of the version checks: a missing first time, or a storeTime
                    // earlier than the stored one, sets the first-occurrence time.
                    if(ipuAnrInfoQuery.getAnrFirstTime() == null ||
                            storeTime < ipuAnrInfoQuery.getAnrFirstTime().getTime()){
                        //更新首次发生卡顿的时间为更早的时间
                        ipuAnrInfoQuery.setAnrFirstTime(CommonUtil.transLongToDate(storeTime)) ;
                        isUpdateAnrInfo =true;
                        log.debug("修改首次发生卡顿的时间");
                    }
                    // 卡顿问题解决之后，重新收到卡顿记录，将状态改为问题复现
                    if(ipuAnrInfoQuery.getAnrStatus() == JobConstant.APP_ANR_DEAL_STATUS_RESOLVE ){
                        // Only status 3 (resolved) changes to 4 (repetition), stamped with the
                        // current server time. Statuses 1 and 2 stay as they are.
                        ipuAnrInfoQuery.setAnrStatus(JobConstant.APP_ANR_DEAL_STATUS_REPETITION) ;
                        ipuAnrInfoQuery.setRepetitionTime(new Date()) ;
                        isUpdateAnrInfo = true;
                        log.info("修改卡顿的处理状态：问题复现");
                    }
                    if (isUpdateAnrInfo){
                        ipuAnrInfoMapper.updateById(ipuAnrInfoQuery);
                    }
                    //插入卡顿详细信息
                    String anrDateString = CommonUtil.transLongToDateString(storeTime);
                    // The hour comes from the record's storeTimeHour field, not from storeTime,
                    // and a missing field reads as 0.
                    int anrHour = jsonObject.getIntValue("storeTimeHour");
                    // Per-device rows are keyed by summary, version, device, day and hour, so a
                    // repeat within the same hour adds no row.
                    IpuAnrVersionDevRela ipuAnrVersionDevRela = getAnrVersionDevRela(ipuAnrInfoQuery.getAnrId(),appVersionId,devId,anrDateString,anrHour);
                    if(ipuAnrVersionDevRela == null || ipuAnrVersionDevRela.getRelaId()==0){
                        insertAnrVersionDevRela(ipuAnrInfoQuery.getAnrId(),devId,appVersionId,jsonObject,storeTime);
                    }
                }
            }catch (Exception e){
                log.error("保存卡顿信息异常:"+e.getMessage());
            }
        }
    }

    /**
     * Returns the first row with this aggregate key, or null when there is none. A query error is
     * rethrown, so saveAnr skips the record instead of inserting a second summary.
     */
    private IpuAnrInfo getAnrInfoByInfoAggs(JSONObject jsonObject ,String anrInfoAggs){
        try {
            QueryWrapper<IpuAnrInfo> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("ANR_INFO_AGGS",anrInfoAggs);
            List<IpuAnrInfo> list = ipuAnrInfoMapper.selectList(queryWrapper);
            log.debug("getAnrByStackMsg list========"+list.size());
            if (list==null||list.isEmpty()||list.get(0)==null){
                return null;
            }
            return list.get(0);
        }catch (Exception ex){
            log.error("getAnrInfoByInfoAggs query error, msg="+ ex.getMessage());
            throw ex;
        }
    }

    /**
     * A new summary starts with both counts at 1, handling status unhandled (1), validity normal
     * (1), and first and last version both set to the incoming version.
     */
    private IpuAnrInfo insertIpuAnrInfo(JSONObject jsonObject,Long ipuAppRecId,Long appVersionId,String anrInfoAggs,Long storeTime){
        IpuAnrInfo ipuAnrInfo = new IpuAnrInfo();
        ipuAnrInfo.setAnrName(jsonObject.getString("anrName"));
        ipuAnrInfo.setAnrStackMsg(jsonObject.getString("anrStackMsg"));
        ipuAnrInfo.setAnrStackRealMsg(jsonObject.getString("anrStackRealMsg"));
        ipuAnrInfo.setAnrMsg(jsonObject.getString("anrMessage"));
        ipuAnrInfo.setAnrInfoAggs(anrInfoAggs);
        ipuAnrInfo.setAppRecId(ipuAppRecId);
        ipuAnrInfo.setAnrCount(1L);
        ipuAnrInfo.setAnrDevCount(1L);
        Date storeDate = CommonUtil.transLongToDate(storeTime);
        ipuAnrInfo.setAnrFirstTime(storeDate);
        ipuAnrInfo.setAnrStatus(JobConstant.APP_ANR_DEAL_STATUS_UNDEAL);
        ipuAnrInfo.setStatus(JobConstant.APP_ANR_STATUS_NORMAL);
        ipuAnrInfo.setAnrLastVersionId(appVersionId);
        ipuAnrInfo.setAnrFirstVersionId(appVersionId);
        ipuAnrInfoMapper.insert(ipuAnrInfo);
        log.debug("saveAnr insert========"+ipuAnrInfo);
        return ipuAnrInfo;
    }

    /**
     * Counts start at 1. anr_date comes from CommonUtil.transLongToDayDate(storeTime) and anr_hour
     * from the record's storeTimeHour.
     */
    private void insertAnrVersionDevRela(Long anrId,Long devId, Long appVersionId, JSONObject jsonObject,Long storeTime){
        IpuAnrVersionDevRela ipuAnrVersionDevRela = new IpuAnrVersionDevRela();
        ipuAnrVersionDevRela.setAnrId(anrId);
        ipuAnrVersionDevRela.setDevId(devId);
        ipuAnrVersionDevRela.setAppVersionId(appVersionId);
        ipuAnrVersionDevRela.setAnrCount(1L);
        ipuAnrVersionDevRela.setAnrDevCount(1L);
        Date storeDay = CommonUtil.transLongToDayDate(storeTime);
        ipuAnrVersionDevRela.setAnrDate(storeDay);
        ipuAnrVersionDevRela.setStatus(JobConstant.APP_ANR_STATUS_NORMAL);
        ipuAnrVersionDevRela.setAnrHour(jsonObject.getIntValue("storeTimeHour"));
        ipuAnrVersionDevRelaMapper.insert(ipuAnrVersionDevRela);
    }


    /**
     * Returns null without querying when any id is 0. Otherwise it returns the first row matching
     * all five columns, or null if none match. A query error is rethrown to saveAnr's per-record
     * catch.
     */
    private IpuAnrVersionDevRela getAnrVersionDevRela(Long  anrId, Long appVersionId, Long devId,String anrDate,int anrHour){
        log.debug("getAnrVersionDevRela start========");
        IpuAnrVersionDevRela ipuAnrVersionDevRela = null;
        if(anrId==0 || appVersionId==0 || devId==0){
            return ipuAnrVersionDevRela;
        } else {
            try {
                QueryWrapper<IpuAnrVersionDevRela> queryWrapper = new QueryWrapper<>();
                queryWrapper.eq("anr_id",anrId);
                queryWrapper.eq("app_version_id",appVersionId);
                queryWrapper.eq("dev_id",devId);
                queryWrapper.eq("anr_date",anrDate);
                queryWrapper.eq("anr_hour",anrHour);
                List<IpuAnrVersionDevRela> list = ipuAnrVersionDevRelaMapper.selectList(queryWrapper);
                log.debug("getAnrVersionDevRela list========"+list.size());
                if (list==null||list.isEmpty()){
                    return ipuAnrVersionDevRela;
                }
                ipuAnrVersionDevRela = list.get(0);
            }catch (Exception ex){
                log.error("getAnrVersionDevRela query error, msg="+ ex.getMessage());
                throw ex;
            }
            return ipuAnrVersionDevRela;
        }
    }
}
