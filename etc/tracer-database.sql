-- The tracer's database (etc/TRACER.server.ini): its role and database on this machine's PostgreSQL.
-- The tracer creates its tables itself when it starts. Load as the postgres user:
--   psql -h 127.0.0.1 -U postgres -f etc/tracer-database.sql
CREATE ROLE trace LOGIN PASSWORD 'trace';
CREATE DATABASE "om_db_Tracer" OWNER trace;
