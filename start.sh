#!/usr/bin/env bash
# Starts the program 001_brivedex (port 8080, see its application.yml) with what it needs: builds it
# if needed, starts Redis (Debian redis-server) on localhost:6379 if none runs there, and the WeChat
# stub (stubs module) on 127.0.0.1:$WECHAT_STUB_PORT (default 8099) with the mini programs of
# application.yml registered, then runs the program with -Dwechat.api.host pointing at the stub.
# Arguments go to the program (e.g. --server.port=9090). Ctrl-C stops all that it started.
set -euo pipefail
cd "$(dirname "$0")"

yml=001_brivedex/src/main/resources/application.yml
app_jar=001_brivedex/target/001_brivedex-1.0.0.jar
stub_jar=stubs/target/stubs-1.0.0.jar
stub_port=${WECHAT_STUB_PORT:-8099}

stops=()
cleanup() { for ((i = ${#stops[@]} - 1; i >= 0; i--)); do eval "${stops[i]}" || true; done; }
trap cleanup EXIT
trap 'exit 130' INT TERM

if [ ! -f "$app_jar" ] || [ ! -f "$stub_jar" ]; then
    mvn -B -q -DskipTests -pl 001_brivedex,stubs -am package
fi

if ! command -v redis-server >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq redis-server >/dev/null
fi
if ! redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1; then
    redis-server --port 6379 --bind 127.0.0.1 --save '' --appendonly no --daemonize yes >/dev/null
    stops+=("redis-cli -h 127.0.0.1 -p 6379 shutdown nosave >/dev/null")
    for _ in $(seq 50); do redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1 && break; sleep 0.2; done
fi

# app:APPID:SECRET for each app-id / app-secret pair of application.yml
apps=$(awk '$1 == "app-id:" {id = $2} $1 == "app-secret:" {print "app:" id ":" $2}' "$yml")
java -cp "$stub_jar" cn.net.brivedex.stubs.WechatStub "$stub_port" $apps &
stops+=("kill $!")
for _ in $(seq 50); do (exec 3<>"/dev/tcp/127.0.0.1/$stub_port") 2>/dev/null && break; sleep 0.2; done

java -Dwechat.api.host="http://127.0.0.1:$stub_port" -jar "$app_jar" "$@" &
stops+=("kill $!; wait $!")
wait $!
