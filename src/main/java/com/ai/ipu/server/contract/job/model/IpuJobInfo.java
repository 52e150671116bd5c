/*
 * Row of ipu_job_info holding a job's parameters; in the tests, jobParam is JSON whose length
 * field gives the window in milliseconds for /job/appContact.
 */
package com.ai.ipu.server.contract.job.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

public class IpuJobInfo {
    @TableId(type = IdType.AUTO)
    private Long jobId;
    private String jobParam;

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public String getJobParam() {
        return jobParam;
    }

    public void setJobParam(String jobParam) {
        this.jobParam = jobParam;
    }
}
