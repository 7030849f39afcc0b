-- Stand-in for the EMS database: the servers' memory, CPU and disk averages.
CREATE TABLE sms_memory (
    z_dt timestamp NOT NULL,
    z_listid varchar(64) NOT NULL,
    avg_xpct double precision
);

CREATE TABLE sms_cpu (
    z_dt timestamp NOT NULL,
    z_listid varchar(64) NOT NULL,
    avg_xbusyrate double precision
);

CREATE TABLE sms_disk (
    z_dt timestamp NOT NULL,
    z_listid varchar(64) NOT NULL,
    avg_xpct double precision
);
