CREATE TABLE IF NOT EXISTS ipu_app_info (
    app_rec_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_id VARCHAR(100) NOT NULL,
    app_name VARCHAR(200),
    app_package_id VARCHAR(200) NOT NULL,
    app_type VARCHAR(20) NOT NULL,
    app_key VARCHAR(100) NOT NULL,
    status INT
);

CREATE TABLE IF NOT EXISTS ipu_app_version_info (
    app_version_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_rec_id BIGINT,
    version_name VARCHAR(100),
    version_status INT,
    status INT
);

CREATE TABLE IF NOT EXISTS ipu_app_device_info (
    dev_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    dev_name VARCHAR(200),
    dev_brand VARCHAR(100),
    dev_model VARCHAR(100),
    status INT
);

CREATE TABLE IF NOT EXISTS ipu_version_device_rela (
    rela_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    dev_id BIGINT,
    app_version_id BIGINT,
    status INT
);

CREATE TABLE IF NOT EXISTS ipu_start_version_dev_rela (
    rela_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_version_id BIGINT,
    dev_id BIGINT,
    start_date DATE,
    start_hour INT,
    start_count BIGINT,
    start_dev_count BIGINT,
    status INT
);

CREATE TABLE IF NOT EXISTS ipu_crash_info (
    crsh_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_rec_id BIGINT,
    crsh_name VARCHAR(500) NOT NULL DEFAULT '',
    crsh_stack_msg TEXT,
    crsh_stack_real_msg TEXT,
    crsh_msg TEXT,
    crsh_info_aggs VARCHAR(1000),
    crsh_first_time DATETIME,
    crsh_count BIGINT,
    crsh_dev_count BIGINT,
    crsh_status INT,
    status INT,
    crsh_first_version_id BIGINT,
    crsh_last_version_id BIGINT,
    repetition_time DATETIME
);

CREATE TABLE IF NOT EXISTS ipu_crash_version_dev_rela (
    rela_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    crsh_id BIGINT,
    app_version_id BIGINT,
    dev_id BIGINT,
    crsh_date DATE,
    crsh_hour INT,
    crsh_count BIGINT,
    crsh_dev_count BIGINT,
    status INT
);

CREATE TABLE IF NOT EXISTS ipu_anr_info (
    anr_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_rec_id BIGINT,
    anr_name VARCHAR(500),
    anr_stack_msg TEXT,
    anr_stack_real_msg TEXT,
    anr_msg TEXT,
    anr_info_aggs VARCHAR(1000),
    anr_first_time DATETIME,
    anr_count BIGINT,
    anr_dev_count BIGINT,
    anr_status INT,
    status INT,
    anr_first_version_id BIGINT,
    anr_last_version_id BIGINT,
    repetition_time DATETIME
);

CREATE TABLE IF NOT EXISTS ipu_anr_version_dev_rela (
    rela_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    anr_id BIGINT,
    app_version_id BIGINT,
    dev_id BIGINT,
    anr_date DATE,
    anr_hour INT,
    anr_count BIGINT,
    anr_dev_count BIGINT,
    status INT
);

CREATE TABLE IF NOT EXISTS ipu_job_info (
    job_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    job_name VARCHAR(100),
    job_param VARCHAR(1000),
    status INT
);

CREATE TABLE IF NOT EXISTS ipu_device_instance (
    instance_id BIGINT AUTO_INCREMENT PRIMARY KEY
);
