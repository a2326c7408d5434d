#!/usr/bin/env bash
# Starts the stats server stand-in on loopback, then launches the app's main activity under
# Robolectric (the host) with the stats address pointing at the stand-in.
set -eu
cd "$(dirname "$0")"
port=${STATS_PORT:-8089}
java stubs/server/StatsServer.java "$port" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null; do sleep 0.2; done
mvn -q test -Dtest=MainActivityLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dstats.url="http://127.0.0.1:$port/"
