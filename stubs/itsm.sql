-- Stand-in for the ITSM database: the CMDB's CI table and its capacity table.
CREATE TABLE cmdb_ci (
    ci_id varchar(64) PRIMARY KEY,
    ci_name varchar(255),
    mapping_id varchar(255)
);

CREATE TABLE cmdb_capacity (
    ci_id varchar(64) NOT NULL,
    reference_dt timestamp NOT NULL,
    cpu_avg double precision,
    memory_avg double precision,
    disk_avg double precision,
    mapping_id varchar(255),
    PRIMARY KEY (ci_id, reference_dt)
);
