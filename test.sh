#!/usr/bin/env bash
# Builds every part and runs every test: installs what is missing, starts the servers that the
# tests need and are not running, runs `mvn -B verify`, then stops what it started.
set -euo pipefail
cd "$(dirname "$0")"

stops=()
cleanup() { for s in "${stops[@]+"${stops[@]}"}"; do eval "$s" || true; done; }
trap cleanup EXIT

apt_updated=
apt_install() { # apt_install PACKAGE...: installs the Debian packages that are missing
    local missing=()
    for p in "$@"; do dpkg -s "$p" >/dev/null 2>&1 || missing+=("$p"); done
    [ ${#missing[@]} -eq 0 ] && return 0
    [ -n "$apt_updated" ] || { apt-get update -qq; apt_updated=1; }
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
}

# S3 for 013_minio: s3rver (npm, pinned in stubs/package.json), the stand-in for MinIO, on
# 127.0.0.1 with a folder of its own; the tests read its address from S3_ENDPOINT.
s3_port=4568
export S3_ENDPOINT="http://127.0.0.1:$s3_port"
s3_up() { (exec 3<>"/dev/tcp/127.0.0.1/$s3_port") 2>/dev/null; }
if ! s3_up; then
    command -v npm >/dev/null || apt_install nodejs npm
    [ -x stubs/node_modules/.bin/s3rver ] || (cd stubs && npm install --no-audit --no-fund --loglevel=error)
    s3_dir=$(mktemp -d)
    stubs/node_modules/.bin/s3rver -d "$s3_dir" -a 127.0.0.1 -p "$s3_port" -s >/dev/null &
    stops+=("kill $!; rm -rf '$s3_dir'")
    for _ in $(seq 100); do s3_up && break; sleep 0.2; done
    s3_up || { echo "s3rver did not start on port $s3_port" >&2; exit 1; }
fi

# MySQL for 014_mysql and 015_mysql5: MariaDB (Debian mariadb-server, which brings mysql and
# mysqldump) and the tests' user over TCP on 127.0.0.1 with a password; the tests read
# MYSQL_HOST, MYSQL_PORT, MYSQL_USER and MYSQL_PASSWORD, with these defaults.
mysql_user=${MYSQL_USER:-brivedex} mysql_password=${MYSQL_PASSWORD:-brivedex}
apt_install mariadb-server
if ! mysqladmin --protocol=socket ping >/dev/null 2>&1; then
    service mariadb start >/dev/null
    stops+=("service mariadb stop >/dev/null")
fi
mysql --protocol=socket -uroot -e "CREATE OR REPLACE USER '$mysql_user'@'127.0.0.1' IDENTIFIED BY '$mysql_password';
    GRANT ALL PRIVILEGES ON *.* TO '$mysql_user'@'127.0.0.1'"

# Redis for 001_brivedex: Debian redis-server on localhost:6379 (spring.redis in application.yml).
apt_install redis-server
if ! redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1; then
    redis-server --port 6379 --bind 127.0.0.1 --save '' --appendonly no --daemonize yes >/dev/null
    stops+=("redis-cli -h 127.0.0.1 -p 6379 shutdown nosave >/dev/null")
    for _ in $(seq 50); do redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1 && break; sleep 0.2; done
fi

mvn -B verify
