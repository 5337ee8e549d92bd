#!/bin/sh
# MariaDB on localhost: install where missing, start, database and user `monopoly` (password monopoly), schema.
set -e
cd "$(dirname "$0")/.."
command -v mariadbd >/dev/null || PATH=$PATH:/usr/sbin
command -v mariadbd >/dev/null || { apt-get update -q; DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server; }
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	[ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
	mysqld_safe --user=mysql </dev/null >/dev/null 2>&1 &
	for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS monopoly; CREATE USER IF NOT EXISTS 'monopoly'@'localhost' IDENTIFIED BY 'monopoly'; GRANT ALL ON monopoly.* TO 'monopoly'@'localhost';"
mariadb monopoly < src/main/resources/schema.sql
