#!/bin/sh
# 备份 MySQL 全部数据库
# 参数：$1 mysqldump 路径 $2 主机 $3 端口 $4 用户名 $5 留空 $6 备份文件路径
# 密码由调用方经环境变量 MYSQL_PWD 传给 mysqldump，不出现在命令参数中
$1 --host="$2" --port="$3" --user="$4" --all-databases --result-file="$6"
