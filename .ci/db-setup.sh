#!/bin/bash
# The console database: installs PostgreSQL (Debian's package) where it is missing, starts it,
# creates the user and the database that src/main/iscan/intscan.ini [Database] names and
# loads src/main/sql/schema.sql. It installs too, where missing, Debian's libssl-dev (the
# native stand-ins' MD5), wkhtmltopdf (behind the wkhtmltopdf stand-in), ldap-utils with the SASL
# DIGEST-MD5 and GSSAPI modules (behind test_configure.sh) and bind9-host (behind ADAutoDetect.sh).
# Run as root; running it again changes nothing.
set -euo pipefail

DB_NAME=iwss
DB_USER=iwss
DB_PASSWORD=iwssdb
DB_PORT=5432
SCHEMA="$(cd "$(dirname "$0")/.." && pwd)/src/main/sql/schema.sql"

missing=""
command -v pg_ctlcluster >/dev/null 2>&1 || missing="$missing postgresql"
[ -f /usr/include/openssl/evp.h ] || missing="$missing libssl-dev"
command -v wkhtmltopdf >/dev/null 2>&1 || missing="$missing wkhtmltopdf"
command -v ldapwhoami >/dev/null 2>&1 || missing="$missing ldap-utils"
ls /usr/lib/*/sasl2/libdigestmd5.so >/dev/null 2>&1 || missing="$missing libsasl2-modules"
ls /usr/lib/*/sasl2/libgssapiv2.so >/dev/null 2>&1 || missing="$missing libsasl2-modules-gssapi-mit"
command -v host >/dev/null 2>&1 || missing="$missing bind9-host"
if [ -n "$missing" ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y $missing
fi

# the newest installed major version and its "main" cluster
VERSION=$(ls /usr/lib/postgresql | sort -V | tail -n 1)
if ! pg_lsclusters -h | awk -v v="$VERSION" '$1 == v && $2 == "main"' | grep -q .; then
    pg_createcluster "$VERSION" main --port "$DB_PORT"
fi
if ! pg_lsclusters -h | awk -v v="$VERSION" '$1 == v && $2 == "main" && $4 == "online"' | grep -q .; then
    pg_ctlcluster "$VERSION" main start
fi
for _ in $(seq 1 30); do
    pg_isready -q -h 127.0.0.1 -p "$DB_PORT" && break
    sleep 1
done

as_postgres() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -p "$DB_PORT" -qAt "$@"; }

if [ -z "$(as_postgres -c "SELECT 1 FROM pg_roles WHERE rolname = '$DB_USER'")" ]; then
    as_postgres -c "CREATE ROLE $DB_USER"
fi
as_postgres -c "ALTER ROLE $DB_USER LOGIN PASSWORD '$DB_PASSWORD'"
if [ -z "$(as_postgres -c "SELECT 1 FROM pg_database WHERE datname = '$DB_NAME'")" ]; then
    as_postgres -c "CREATE DATABASE $DB_NAME OWNER $DB_USER ENCODING 'UTF8' TEMPLATE template0"
fi

# loaded over TCP as the console connects (password authentication)
PGPASSWORD="$DB_PASSWORD" psql -v ON_ERROR_STOP=1 -q -h 127.0.0.1 -p "$DB_PORT" -U "$DB_USER" -d "$DB_NAME" \
    -c "SET client_min_messages = warning" -f "$SCHEMA"
echo "database $DB_NAME ready on 127.0.0.1:$DB_PORT"
