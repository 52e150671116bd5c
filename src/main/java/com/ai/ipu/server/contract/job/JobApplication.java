/*
 * Starts the Spring Boot application, registers the MyBatis-Plus mapper interfaces in the mapper
 * package, and enables @Scheduled methods such as AppImportTask.runTask.
 */
package com.ai.ipu.server.contract.job;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@MapperScan("com.ai.ipu.server.contract.job.mapper")
@EnableScheduling
public class JobApplication {

    public static void main(String[] args) {
        SpringApplication.run(JobApplication.class, args);
    }
}
