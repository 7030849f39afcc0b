#!/usr/bin/env bash
# Stand-in for the ITSM and EMS database servers: on a running local PostgreSQL, creates the login
# that configuration.yml uses and the databases itsm and ems with their tables.
# Run it as a user that may log into PostgreSQL as its superuser, e.g. su postgres -c "bash stubs/databases.sh".
set -euo pipefail
cd "$(dirname "$0")"

psql -v ON_ERROR_STOP=1 -d postgres <<'SQL'
CREATE ROLE capacity LOGIN PASSWORD 'capacity';
CREATE DATABASE itsm OWNER capacity;
CREATE DATABASE ems OWNER capacity;
SQL
PGPASSWORD=capacity psql -v ON_ERROR_STOP=1 -h localhost -U capacity -d itsm -f itsm.sql
PGPASSWORD=capacity psql -v ON_ERROR_STOP=1 -h localhost -U capacity -d ems -f ems.sql
