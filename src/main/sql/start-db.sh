#!/usr/bin/env bash
# Starts MariaDB on localhost:3306 (root, empty password) unless one answers there, then loads schema.sql.
set -e
cd "$(dirname "$0")"
sql() { mariadb --protocol=tcp -h localhost -P 3306 -u root "$@"; }
if ! sql -e 'SELECT 1' >/dev/null 2>&1; then
    command -v mariadbd >/dev/null || { apt-get update -q && apt-get install -y -q mariadb-server; }
    data=/tmp/security-db
    [ -d "$data/mysql" ] || mariadb-install-db --auth-root-authentication-method=normal --datadir="$data" --user=root >/dev/null
    mariadbd --datadir="$data" --port=3306 --bind-address=localhost --socket="$data.sock" --user=root >"$data.log" 2>&1 &
    for i in $(seq 60); do sql -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 1; done
fi
sql < schema.sql
