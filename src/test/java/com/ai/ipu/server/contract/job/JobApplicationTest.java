/*
 * Integration tests that run the whole Spring context against a MariaDB test schema and an
 * embedded HTTP server that receives the Elasticsearch index requests, then check the rows the
 * imports write. Each test first empties every table and the three indices. It then indexes JSON
 * records built by record and triggers imports through the /job endpoints with MockMvc, or by
 * calling AppImportTask directly. Finally it queries the tables with JdbcTemplate. The embedded
 * server's port reaches the application through a dynamic property that is set before the context
 * starts.
 */
package com.ai.ipu.server.contract.job;

import com.ai.ipu.server.contract.job.task.AppImportTask;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import stubs.ElasticsearchStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Spring reads the cron value "-" as disabled, so the hourly run never fires during tests and
 * cannot overlap the explicit imports; the datasource points at a separate schema because clean
 * truncates its tables.
 */
@SpringBootTest(properties = {"spring.datasource.url=jdbc:mariadb://localhost:3306/ipu_job_test", "app.job.cron=-"})
@AutoConfigureMockMvc
class JobApplicationTest {
    // Every table the imports touch, plus ipu_job_info; clean truncates all of them so row counts
    // in one test never include rows left by another.
    private static final String[] TABLES = {"ipu_app_info", "ipu_app_version_info", "ipu_app_device_info",
            "ipu_version_device_rela", "ipu_start_version_dev_rela", "ipu_crash_info", "ipu_crash_version_dev_rela",
            "ipu_anr_info", "ipu_anr_version_dev_rela", "ipu_job_info"};
    // Fixed instant at 08:00 in the system zone, so imports keyed to its hour land in start_hour
    // 8; record uses the same zone to fill storeTimeHour.
    private static final long BASE = LocalDateTime.of(2026, 12, 1, 8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    // One hour in milliseconds, used to place records in different hours and to size job windows.
    private static final long HOUR = 3600_000L;
    // Shared by the whole class: started once before the context is built and stopped once after
    // all tests.
    private static HttpServer elasticsearch;

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private AppImportTask appImportTask;

    // Runs before the Spring context is built: it starts the server on port 0 so the system picks
    // a free port, then publishes that port to the context as elastic.search.server.
    @DynamicPropertySource
    static void elasticsearch(DynamicPropertyRegistry registry) throws Exception {
        elasticsearch = ElasticsearchStandIn.start(0);
        registry.add("elastic.search.server", () -> "localhost:" + elasticsearch.getAddress().getPort());
    }

    @AfterAll
    static void stop() {
        elasticsearch.stop(0);
    }

    // In MariaDB, truncation resets auto-increment ids as well as removing rows. Deleting the
    // three indices drops the records indexed by the previous test. send ignores the response, so
    // deleting an index that does not exist does not fail.
    @BeforeEach
    void clean() throws Exception {
        for (String table : TABLES) {
            jdbcTemplate.execute("TRUNCATE TABLE " + table);
        }
        for (String index : new String[] {"app_start", "app_crash", "app_anr"}) {
            send("DELETE", "/" + index, "");
        }
    }

    // A start record for an app with no ipu_app_info row makes the start import create the app,
    // its version, the device and the version-device link, which the later crash import then
    // relies on.
    @Test
    void startImportCreatesUnknownAppWithDefaultsAndItsCrashIsThenSaved() throws Exception {
        put("app_start", record("new-app", "1.0", "Acme", "X1", BASE, "appName", "New"));
        run("/job/appStart", BASE);

        // A new app gets fixed defaults for package id, type and key; only app_name comes from the
        // record's appName field.
        assertEquals(Map.of("app_name", "New", "app_package_id", "app", "app_type", "1", "app_key", "A"),
                jdbcTemplate.queryForMap("SELECT app_name, app_package_id, app_type, app_key FROM ipu_app_info WHERE app_id = 'new-app'"));
        assertEquals("1.0", jdbcTemplate.queryForObject("SELECT version_name FROM ipu_app_version_info v JOIN ipu_app_info a ON a.app_rec_id = v.app_rec_id", String.class));
        // The device name is brand and model joined by "@".
        assertEquals("Acme@X1", jdbcTemplate.queryForObject("SELECT dev_name FROM ipu_app_device_info", String.class));
        assertEquals(1, count("ipu_version_device_rela"));
        // start_date keeps only the day of BASE, and start_hour keeps its hour, 8.
        assertEquals(Map.of("start_date", java.sql.Date.valueOf("2026-12-01"), "start_hour", 8),
                jdbcTemplate.queryForMap("SELECT start_date, start_hour FROM ipu_start_version_dev_rela"));

        put("app_crash", record("new-app", "1.0", "Acme", "X1", BASE, "crashName", "NPE", "crashInfoAggs", "npe"));
        run("/job/appCrash", BASE);
        // The crash is saved because the start import just created the app, version and device it
        // refers to.
        assertEquals(1, count("ipu_crash_info"));
    }

    @Test
    void crashImportWritesCrashAndDetail() throws Exception {
        put("app_start", record("app", "1.0", "Acme", "X1", BASE));
        // The record fields crashName and crashStackRealMsg are later read back from the crsh_name
        // and crsh_stack_real_msg columns.
        put("app_crash", record("app", "1.0", "Acme", "X1", BASE + 1234, "crashName", "NPE", "crashInfo", "stack",
                "crashStackRealMsg", "real", "crashMessage", "msg", "crashInfoAggs", "npe"));
        run("/job/appStart", BASE);
        run("/job/appCrash", BASE);

        Map<String, Object> crash = jdbcTemplate.queryForMap("SELECT * FROM ipu_crash_info");
        assertEquals("NPE", crash.get("crsh_name"));
        assertEquals("real", crash.get("crsh_stack_real_msg"));
        // The record is at BASE + 1234 ms, but the first time reads back as BASE + 1000, so only
        // whole seconds survive the round trip.
        assertEquals(BASE + 1000, ((java.sql.Timestamp) crash.get("crsh_first_time")).getTime());
        // A crash seen for the first time is stored with status 1.
        assertEquals(1, crash.get("crsh_status"));
        assertEquals(1, count("ipu_crash_version_dev_rela"));
    }

    @Test
    void anrImportWritesAnrAndDetail() throws Exception {
        put("app_start", record("app", "1.0", "Acme", "X1", BASE));
        put("app_anr", record("app", "1.0", "Acme", "X1", BASE, "anrName", "Timeout", "anrStackMsg", "stack",
                "anrStackRealMsg", "real", "anrMessage", "msg", "anrInfoAggs", "ui"));
        run("/job/appStart", BASE);
        run("/job/appAnr", BASE);

        Map<String, Object> anr = jdbcTemplate.queryForMap("SELECT * FROM ipu_anr_info");
        assertEquals("Timeout", anr.get("anr_name"));
        // The record's anrMessage field ends up in anr_msg.
        assertEquals("msg", anr.get("anr_msg"));
        assertEquals(1, count("ipu_anr_version_dev_rela"));
    }

    // The window here is a JSON length in ipu_job_info rather than a storeTime parameter. A start
    // one day old falls inside it and one three days old falls outside, so only app "inside" is
    // created and its crash and ANR are saved.
    @Test
    void contactTaskReadsItsWindowFromJobInfo() throws Exception {
        // The endpoint takes no storeTime, so records are placed relative to the current time.
        long now = System.currentTimeMillis();
        // The length is 2 * 24 * HOUR = 172800000 ms, two days.
        jdbcTemplate.update("INSERT INTO ipu_job_info (job_name, job_param, status) VALUES ('appContactTask', ?, 1)",
                "{\"length\": " + 2 * 24 * HOUR + "}");
        put("app_start", record("inside", "1.0", "Acme", "X1", now - 24 * HOUR));
        put("app_start", record("outside", "1.0", "Acme", "X1", now - 3 * 24 * HOUR));
        put("app_crash", record("inside", "1.0", "Acme", "X1", now - 24 * HOUR, "crashInfoAggs", "npe"));
        put("app_anr", record("inside", "1.0", "Acme", "X1", now - 24 * HOUR, "anrInfoAggs", "ui"));
        mockMvc.perform(get("/job/appContact")).andExpect(status().isOk());

        assertEquals("inside", jdbcTemplate.queryForObject("SELECT GROUP_CONCAT(app_id) FROM ipu_app_info", String.class));
        assertEquals(1, count("ipu_crash_info"));
        assertEquals(1, count("ipu_anr_info"));
    }

    // runTask imports starts before crashes and ANRs, so the crash and ANR records, although
    // indexed first, find the app that the start import creates in the same run.
    @Test
    void scheduledRunImportsTheLastHourStartsFirst() throws Exception {
        long now = System.currentTimeMillis();
        put("app_crash", record("app", "1.0", "Acme", "X1", now - 60_000, "crashInfoAggs", "npe"));
        put("app_anr", record("app", "1.0", "Acme", "X1", now - 60_000, "anrInfoAggs", "ui"));
        put("app_start", record("app", "1.0", "Acme", "X1", now - 60_000));
        // Two hours old is outside the last hour, so app "old" is never created and ipu_app_info
        // ends with one row.
        put("app_start", record("old", "1.0", "Acme", "X1", now - 2 * HOUR));
        appImportTask.runTask();

        assertEquals(1, count("ipu_app_info"));
        assertEquals(1, count("ipu_start_version_dev_rela"));
        assertEquals(1, count("ipu_crash_version_dev_rela"));
        assertEquals(1, count("ipu_anr_version_dev_rela"));
    }

    // Three versions are started first. Each kind then gets records at +2h for 1.10, +1h for 1.9
    // and +3h for 2.0. Textually "1.10" sorts before "1.9", so an expected first version of 1.9
    // holds only if versions are compared as numbers part by part.
    @Test
    void knownCrashAndAnrSeenAgainMoveVersionsTimeAndStatus() throws Exception {
        for (String version : new String[] {"1.9", "1.10", "2.0"}) {
            put("app_start", record("app", version, "Acme", "X1", BASE));
        }
        run("/job/appStart", BASE);
        // Each row lists the index, the record field prefix, the endpoint, the table and the
        // column prefix, so the same checks run for crashes (prefix crsh) and ANRs (prefix anr).
        for (String[] kind : new String[][] {{"app_crash", "crash", "/job/appCrash", "ipu_crash_info", "crsh"},
                {"app_anr", "anr", "/job/appAnr", "ipu_anr_info", "anr"}}) {
            put(kind[0], record("app", "1.10", "Acme", "X1", BASE + 2 * HOUR, kind[1] + "InfoAggs", "k"));
            put(kind[0], record("app", "1.9", "Acme", "X1", BASE + HOUR, kind[1] + "InfoAggs", "k"));
            put(kind[0], record("app", "2.0", "Acme", "X1", BASE + 3 * HOUR, kind[1] + "InfoAggs", "k"));
            run(kind[2], BASE);

            String p = kind[4];
            // Joins both version ids back to their names so the assertions compare version names
            // rather than generated ids; queryForMap also fails unless the three records collapsed
            // into one row.
            String summary = "SELECT v1.version_name first_version, v2.version_name last_version, " + p + "_first_time FROM " + kind[3]
                    + " JOIN ipu_app_version_info v1 ON v1.app_version_id = " + p + "_first_version_id"
                    + " JOIN ipu_app_version_info v2 ON v2.app_version_id = " + p + "_last_version_id";
            Map<String, Object> row = jdbcTemplate.queryForMap(summary);
            assertEquals("1.9", row.get("first_version"), kind[1]);
            assertEquals("2.0", row.get("last_version"), kind[1]);
            // The expected first time is the earliest storeTime, the +1h record, even though it
            // was indexed second.
            assertEquals(BASE + HOUR, ((java.sql.Timestamp) row.get(p + "_first_time")).getTime(), kind[1]);
            // One detail row per event hour: three records at three different hours give three
            // rows.
            assertEquals(3, count("ipu_" + kind[1] + "_version_dev_rela"), kind[1]);

            // Forcing status 3 lets the rerun show that a known crash or ANR seen again moves to
            // status 4 and gets a repetition_time.
            jdbcTemplate.update("UPDATE " + kind[3] + " SET " + p + "_status = 3");
            run(kind[2], BASE);
            assertEquals(4, jdbcTemplate.queryForObject("SELECT " + p + "_status FROM " + kind[3], Integer.class), kind[1]);
            assertNotNull(jdbcTemplate.queryForObject("SELECT repetition_time FROM " + kind[3], Object.class), kind[1]);
            // Rerunning the same window leaves the detail rows at three, so a repeated import does
            // not double them.
            assertEquals(3, count("ipu_" + kind[1] + "_version_dev_rela"), kind[1]);
        }
    }

    // Of the four records per kind, only the last is saved: the first names an unknown app, the
    // second the never-started version 9.9, and the third has an empty aggregate key.
    @Test
    void recordsOfUnknownAppOrVersionOrWithoutAggregateKeyAreSkipped() throws Exception {
        put("app_start", record("app", "1.0", "Acme", "X1", BASE));
        run("/job/appStart", BASE);
        for (String[] kind : new String[][] {{"app_crash", "crash", "/job/appCrash"}, {"app_anr", "anr", "/job/appAnr"}}) {
            String aggs = kind[1] + "InfoAggs";
            put(kind[0], record("unknown", "1.0", "Acme", "X1", BASE, aggs, "a"));
            put(kind[0], record("app", "9.9", "Acme", "X1", BASE, aggs, "b"));
            put(kind[0], record("app", "1.0", "Acme", "X1", BASE, aggs, ""));
            put(kind[0], record("app", "1.0", "Acme", "X1", BASE, aggs, "saved"));
            run(kind[2], BASE);
            // Crash columns use the crsh prefix while record fields use crash, hence the switch;
            // GROUP_CONCAT yields just "saved" when only that row exists.
            assertEquals("saved", jdbcTemplate.queryForObject("SELECT GROUP_CONCAT(" + (kind[1].equals("crash") ? "crsh" : "anr")
                    + "_info_aggs) FROM ipu_" + kind[1] + "_info", String.class));
        }
    }

    // Calls an import endpoint with storeTime as a request parameter and fails the test unless the
    // endpoint answers 200.
    private void run(String path, long storeTime) throws Exception {
        mockMvc.perform(get(path).param("storeTime", String.valueOf(storeTime))).andExpect(status().isOk());
    }

    // Row count of a table, read as an Integer and unboxed to int.
    private int count(String table) {
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table, Integer.class);
    }

    // Builds an index document with the common fields; storeTimeHour is the hour of storeTime in
    // the system zone, so BASE gives 8.
    private static JSONObject record(String appId, String version, String brand, String model, long storeTime, String... fields) {
        JSONObject record = new JSONObject();
        record.put("appId", appId);
        record.put("appVersion", version);
        record.put("brand", brand);
        record.put("model", model);
        record.put("storeTime", storeTime);
        record.put("storeTimeHour", LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(storeTime), ZoneId.systemDefault()).getHour());
        // The varargs are read as name-value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            record.put(fields[i], fields[i + 1]);
        }
        return record;
    }

    // POSTs to /{index}/_doc, the Elasticsearch route that adds a document under a generated id.
    private static void put(String index, JSONObject record) throws Exception {
        send("POST", "/" + index + "/_doc", record.toJSONString());
    }

    // Sends a JSON request to the embedded server and discards the body; the status is never
    // checked, so a failed request shows up only through later assertions.
    private static void send(String method, String path, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + elasticsearch.getAddress().getPort() + path))
                .header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(body)).build();
        HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding());
    }
}
