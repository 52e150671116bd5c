/*
 * Copies app-start events from an Elasticsearch index into relational tables through MyBatis-Plus
 * mappers. getAppStart reads the rows whose storeTime is at or after a cut-off, which is one hour
 * back by default. It turns each row into a JSONObject keyed by column header. saveStart then
 * walks those records, finding or creating the app, its version and the device (by brand and
 * model), and linking the device to the version. It adds one start row per version, device, date
 * and hour when none exists yet. Errors are logged per record, so one bad record does not stop the
 * rest.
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
import com.ai.ipu.server.contract.job.mapper.IpuDeviceInstanceMapper;
import com.ai.ipu.server.contract.job.mapper.IpuStartVersionDevRelaMapper;
import com.ai.ipu.server.contract.job.mapper.IpuVersionDeviceRelaMapper;
import com.ai.ipu.server.contract.job.model.IpuAppDeviceInfo;
import com.ai.ipu.server.contract.job.model.IpuAppInfo;
import com.ai.ipu.server.contract.job.model.IpuAppVersionInfo;
import com.ai.ipu.server.contract.job.model.IpuStartVersionDevRela;
import com.ai.ipu.server.contract.job.model.IpuVersionDeviceRela;
import com.ai.ipu.server.contract.job.service.AppStartService;
import com.ai.ipu.server.contract.job.util.CommonUtil;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description: 用户启动
 */
@Service
public class AppStartServiceImpl implements AppStartService {

    private Logger log = LoggerFactory.getLogger(AppCrashServiceImpl.class);
    @Value("${elastic.search.server}")
    private String esServer;

    /**
     * This and the password are handed to the ES driver as the esUserName and esPassword
     * properties.
     */
    @Value("${elastic.search.user}")
    private String esUserName;

    @Value("${elastic.search.pwd}")
    private String esUserPwd;

    /**
     * Index that start events are read from; its name is appended directly into the select
     * statement.
     */
    @Value("${elastic.index.app.start}")
    private String esIndexAppStart;
    /**
     * Row cap for one query, 10000 unless configured; events past the cap in the time window are
     * not read in that run.
     */
    @Value("${elastic.search.limit.count:10000}")
    private int    limitCount;

    /**
     * Mappers for the app, version, device, version-device link and start tables that saveStart
     * and its helpers read and write.
     */
    @Autowired
    IpuAppInfoMapper ipuAppInfoMapper;

    @Autowired
    IpuStartVersionDevRelaMapper ipuStartVersionDevRelaMapper;

    @Autowired
    IpuAppVersionInfoMapper ipuAppVersionInfoMapper;

    @Autowired
    IpuAppDeviceInfoMapper ipuAppDeviceInfoMapper;

    @Autowired
    IpuVersionDeviceRelaMapper ipuVersionDeviceRelaMapper;


    @Autowired
    IpuDeviceInstanceMapper ipuDeviceInstanceMapper;

    /**
     * 保存app启动信息
     */
    @Override
    @Transactional
    public void saveAppStart()
    {
        // 开始时间为当前时间的一小时前
        Long storeTime = System.currentTimeMillis() - 3600*1000l;
        // 获取最近一小时的启动数据
        List<JSONObject> list = getAppStart(storeTime);
        // 保存启动信息
        saveStart(list);
    }

    /**
     * Runs the same read-then-save pipeline with a caller-chosen cut-off in epoch milliseconds;
     * any exception is logged here and not rethrown, so the caller always sees a normal return.
     */
    @Override
    @Transactional
    public void saveAppStart(Long storeTime)
    {
        try
        {
            List<JSONObject> list = getAppStart(storeTime);
            // 保存启动信息
            saveStart(list);
        }
        catch (Exception e)
        {
            log.error("saveAppStart error:" + e.getMessage());
        }
    }


    /**
     * 获取用户启动信息集合
     * @param storeTime 开始时间
     * @return
     */
    private List<JSONObject> getAppStart(Long storeTime) {
        log.debug("getAppStart start========");
        // Filled row by row and returned after failures too, so callers get a possibly partial or
        // empty list, never null.
        List<JSONObject> listJson = new ArrayList<>();
        EsConnection esConnection = null;
        try {
            EsDriver esDriver = EsDriver.getINSTANCE();
            Properties properties = new Properties();
            properties.setProperty("esUserName", esUserName);
            properties.setProperty("esPassword", esUserPwd);

            // Whichever way the method leaves, the finally block closes this connection once it
            // has been opened.
            esConnection = (EsConnection) esDriver.connect("jdbc:es://"+esServer, properties);

            StringBuffer stringBuffer = new StringBuffer();
            // Builds a statement such as select * from idx where storeTime >= 5000 limit 10000,
            // with storeTime compared as a number of epoch milliseconds.
            stringBuffer.append("select * from ").append(esIndexAppStart);
            stringBuffer.append(" where storeTime >= ").append(storeTime);
            stringBuffer.append(" limit ").append(limitCount);

            log.debug("getAppStart sql========" + stringBuffer);

            EsResultSet esResultSet = EsUtils.query(esConnection, stringBuffer.toString());

            List<List<Object>> list = esResultSet.getRows();

            log.debug("getAppStart list1========"+list.size());
            // With no rows or no headers there is nothing to convert, so the empty list is
            // returned.
            if(list == null || list.isEmpty())
            {
                return listJson;
            }

            List<String> listHeads = esResultSet.getHeaders();
            if(listHeads ==null)
            {
                return listJson;
            }

            // Each row becomes a JSONObject keyed by header in header order, e.g. headers [appId,
            // brand] and row [a1, b1] give {appId: a1, brand: b1}; row values must line up with
            // headers by index.
            for(List<Object> obj : list){
                JSONObject jsonObject = new JSONObject();
                for(int i =0; i<listHeads.size();i++){
                    jsonObject.put(listHeads.get(i),obj.get(i));
                }
                listJson.add(jsonObject);

            }
        } catch (Exception ex) {
            // The error is logged and not rethrown, so saveStart still runs on whatever rows were
            // converted before it.
            log.error("getAppStart error="+ex.getMessage());
            ex.printStackTrace();
        } finally {
            if(esConnection != null) {
                esConnection.close();
            }
        }
        return  listJson;
    }

    /**
     * 保存启动信息
     * @param list 启动信息
     */
    private void saveStart(List<JSONObject> list)
    {
        // A null or empty list means nothing to save.
        if(list ==null || list.isEmpty())
        {
            return;
        }

        // Order per record matters: the app id feeds the version lookup, and the version and
        // device ids then feed both link inserts.
        for(JSONObject jsonObject:list)
        {
            try
            {
                String appId = jsonObject.getString("appId");

                // app信息
                Long ipuAppRecId = CommonUtil.getIpuAppRecId(ipuAppInfoMapper, appId);
                // A null id means the app is not known yet, so a row is created from the record's
                // app fields and its generated id is used.
                if(ipuAppRecId == null)
                {
                    log.debug("getAppInfo信息为空，appId="+appId);
                    ipuAppRecId = saveAppInfo(appId, jsonObject.getString("appName"), jsonObject.getString("appPackageId"),
                            jsonObject.getString("appType"), jsonObject.getString("appKey"));
                }

                // app版本信息
                Long ipuAppVersionId = CommonUtil.getIpuAppVersionId(ipuAppVersionInfoMapper, ipuAppRecId, jsonObject.getString("appVersion"));
                // 新增app 版本信息
                if(0 == ipuAppVersionId)
                {
                    // A zero from the lookup means no version row exists yet; the new row's
                    // generated id replaces the zero.
                    ipuAppVersionId = saveAppVersionInfo(ipuAppRecId,jsonObject.getString("appVersion"));
                }

                // 保存设备基本信息
                long devId =  saveAppDeviceInfo(jsonObject);
                // 保存设备版本信息
                saveVersionDeviceRela(devId,ipuAppVersionId);

                // 保存产品启动核心信息
                saveStartVersionDevRela(jsonObject,ipuAppVersionId,devId);

            }
            catch (Exception e)
            {
                // Catching inside the loop keeps one failed record from stopping the records after
                // it.
                log.error("保存启动数据异常:"+e.getMessage());
            }

        }

    }

    /**
     * 保存产品启动
     * @param jsonObject 用户日志对象
     * @param appVersionId app版本表Id
     * @param devId 设备Id
     */
    private void saveStartVersionDevRela(JSONObject jsonObject,long appVersionId,long devId)
    {
        // storeTime is epoch milliseconds: the Date goes into a new row, while a date string made
        // from the same value drives the lookup. A missing storeTimeHour fails when unboxed to
        // int, and saveStart catches that.
        Date storeTime = CommonUtil.transLongToDate(jsonObject.getLong("storeTime"));
        int storeTimeHour = jsonObject.getInteger("storeTimeHour");

        // 查询已有的启动记录
        IpuStartVersionDevRela ipuStartVersionDevRelaQuery = getStartVersionDevRela(appVersionId,devId,
                CommonUtil.transLongToDateString(jsonObject.getLong("storeTime")),storeTimeHour);

        // 新增产品启动表数据
        if(ipuStartVersionDevRelaQuery==null||ipuStartVersionDevRelaQuery.getRelaId()==0l)
        {
            // Only reached when no row exists for this version, device, date and hour, and both
            // counts start at 1. An existing row is left untouched, so repeat starts in the same
            // hour add nothing.
            IpuStartVersionDevRela ipuStartVersionDevRela = new IpuStartVersionDevRela();
            ipuStartVersionDevRela.setStartDate(storeTime);
            ipuStartVersionDevRela.setAppVersionId(appVersionId);
            ipuStartVersionDevRela.setDevId(devId);
            ipuStartVersionDevRela.setStartHour(storeTimeHour);
            ipuStartVersionDevRela.setStartCount(1l);
            ipuStartVersionDevRela.setStartDevCount(1l);
            ipuStartVersionDevRela.setStatus(1);
            ipuStartVersionDevRelaMapper.insert(ipuStartVersionDevRela);
        }
    }

    /**
     * 保存app基本信息
     * @param appId appId
     * @param appName app名称
     * @param appPackageId app包名
     * @param appType app类型
     * @param appKey appKey
     * @return
     */
    private Long saveAppInfo(String appId,String appName,String appPackageId,String appType,String  appKey)
    {
        // Empty package id, type or key fall back to fixed defaults so the required columns are
        // filled; the app name is stored as given, null included.
        IpuAppInfo ipuAppInfo = new IpuAppInfo();
        ipuAppInfo.setAppId(appId);
        ipuAppInfo.setAppName(appName);
        if(StringUtil.isEmpty(appPackageId)){
            //必填字段默认值
            ipuAppInfo.setAppPackageId("app");
        }else{
            ipuAppInfo.setAppPackageId(appPackageId);
        }
        //app类型
        if(StringUtil.isEmpty(appType)){
            //必填字段默认值
            ipuAppInfo.setAppType("1");
        }else{
            ipuAppInfo.setAppType(appType);
        }
        //appKey
        if(StringUtil.isEmpty(appKey)){
            //必填字段默认值
            ipuAppInfo.setAppKey("A");
        }else{
            ipuAppInfo.setAppKey(appKey);
        }
        //app状态
        ipuAppInfo.setStatus(1);

        // The insert fills in the generated appRecId, which saveStart then uses for the version
        // lookup.
        ipuAppInfoMapper.insert(ipuAppInfo);

        return ipuAppInfo.getAppRecId();
    }

    /**
     * 保存app版本基本信息
     * @param ipuAppRecId
     * @param versionName
     * @return
     */
    private Long saveAppVersionInfo(Long ipuAppRecId,String versionName)
    {
        IpuAppVersionInfo ipuAppVersionInfo = new IpuAppVersionInfo();
        ipuAppVersionInfo.setAppRecId(ipuAppRecId);
        ipuAppVersionInfo.setVersionName(versionName);
        // Every version created here is marked not newest; nothing in this class marks a version
        // newest.
        ipuAppVersionInfo.setVersionStatus(JobConstant.APP_VERSION_VERSION_STATUS_NOT_NEWEST);
        ipuAppVersionInfo.setStatus(1);

        // A failed insert is logged and rethrown, so saveStart skips the record.
        try {
            ipuAppVersionInfoMapper.insert(ipuAppVersionInfo);
        }catch (Exception ex){
            log.error("saveAppVersionInfo error, msg="+ex.getMessage());
            throw ex;
        }
        // Returns the id that the insert filled in.
        return ipuAppVersionInfo.getAppVersionId();
    }

    /**
     * 保存设备基本信息
     * @param jsonObject 用户启动对象信息
     * @return
     */
    private Long saveAppDeviceInfo(JSONObject jsonObject)
    {
        String brand = jsonObject.getString("brand");
        String model = jsonObject.getString("model");
        // The display name joins brand and model with @, e.g. b1 and m2 give b1@m2; a null part
        // appears as the text null.
        String deviceName = brand +"@"+ model;
        //根据品牌和model查询设备
        QueryWrapper<IpuAppDeviceInfo> queryWrapper = new QueryWrapper<>();
        // Devices are identified by model and brand only, a missing one matching NULL. When several
        // rows match, the first one's id is used.
        queryWrapper.apply("dev_model <=> {0}", model);
        queryWrapper.apply("dev_brand <=> {0}", brand);
        List<IpuAppDeviceInfo> list = ipuAppDeviceInfoMapper.selectList(queryWrapper);
        //如果存在，返回设备id
        if(list!=null && list.size()>0 && list.get(0)!=null){
            // An existing device id is reused, so every app started on the same brand and model
            // shares one device row.
            return list.get(0).getDevId();
        }else{
            log.debug("新增设备基本信息");
            // 新增设备基本信息
            IpuAppDeviceInfo appDeviceInfo = new IpuAppDeviceInfo();
            appDeviceInfo.setDevName(deviceName);
            appDeviceInfo.setDevBrand(brand);
            appDeviceInfo.setDevModel(model);
            //设备状态
            appDeviceInfo.setStatus(1);

            // The insert fills in devId, which is returned to saveStart for both link tables.
            ipuAppDeviceInfoMapper.insert(appDeviceInfo);
            //返回设备id
            return appDeviceInfo.getDevId();
        }
    }

    /**
     * 保存设备版本基本信息
     * @param deviceId 设备ID
     * @param appVersionId APP 版本ID
     */
    private void saveVersionDeviceRela(Long deviceId, Long appVersionId)
    {
        //根据设备id和版本id查询关联信息
        QueryWrapper<IpuVersionDeviceRela> queryWrapper = new QueryWrapper<>();
        // Looks up the device and version pair first, so repeated starts do not add a second link
        // for the same pair; a match ends the method without writing.
        queryWrapper.eq("dev_id", deviceId);
        queryWrapper.eq("app_version_id", appVersionId);
        List<IpuVersionDeviceRela> ipuVersionDeviceRelaList = ipuVersionDeviceRelaMapper.selectList(queryWrapper);
        //如果数据存在则直接返回，否则新增设备与版本关联信息到关联表
        if(ipuVersionDeviceRelaList!=null && ipuVersionDeviceRelaList.size()>0 ){
            return;
        }
        log.debug("新增设备的版本信息");
        IpuVersionDeviceRela versionDeviceRela = new IpuVersionDeviceRela();
        versionDeviceRela.setDevId(deviceId);
        versionDeviceRela.setAppVersionId(appVersionId);
        versionDeviceRela.setStatus(1);
        ipuVersionDeviceRelaMapper.insert(versionDeviceRela);

    }



    /**
     * 根据APP 版本Id及设备Id和启动日期查询应用启动信息
     * @param appVersionId
     * @param devId
     * @param startDate
     * @param startHour
     * @return
     */
    private IpuStartVersionDevRela getStartVersionDevRela(long appVersionId,long devId,String startDate,int startHour) {
        IpuStartVersionDevRela ipuStartVersionDevRela = null;
        try {
            log.debug("getStartVersionDevRela appVersionId========"+appVersionId);
            QueryWrapper<IpuStartVersionDevRela> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("app_version_id", appVersionId);
            queryWrapper.eq("dev_id", devId);
            // startDate is the date string made from storeTime and is matched together with the
            // hour, so each hour of a day gets its own row per version and device.
            queryWrapper.eq("start_date", startDate);
            queryWrapper.eq("start_hour", startHour);
            List<IpuStartVersionDevRela> list = ipuStartVersionDevRelaMapper.selectList(queryWrapper);
            log.debug("getStartVersionDevRela list========"+list.size());
            // Returns null when nothing matches, and the caller inserts a new row. A query error is
            // rethrown, so saveStart skips the record instead.
            if(list == null || list.isEmpty()){
                return ipuStartVersionDevRela;
            }
            // When several rows match, the first is returned; the caller only checks that one
            // exists and has a non-zero relaId.
            ipuStartVersionDevRela = list.get(0);
        } catch (Exception ex) {
            log.error("getStartVersionDevRela query error, msg="+ex.getMessage());
            throw ex;
        }
        return ipuStartVersionDevRela;
    }

}
