#!/usr/bin/env bash
# Stand-in for the business backend on this machine: stops the node server and the PostgreSQL cluster that start.sh started.
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
T="$(cd "$HERE/../.." && pwd)/target"
if [ -f "$T/server.pid" ]; then
    PID="$(cat "$T/server.pid")"
    if ps -p "$PID" -o args= 2> /dev/null | grep -q index.js; then
        kill "$PID"
        for _ in $(seq 1 20); do kill -0 "$PID" 2> /dev/null || break; sleep 0.25; done
        kill -9 "$PID" 2> /dev/null
    fi
    rm -f "$T/server.pid"
fi
PG="$(cat "$T/server-pgdir" 2> /dev/null)"
if [ -n "$PG" ] && [ -f "$PG/data/postmaster.pid" ]; then
    if [ "$(id -u)" = 0 ]; then
        (cd / && runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$PG/data" -m fast -w stop > /dev/null)
    else
        /usr/lib/postgresql/15/bin/pg_ctl -D "$PG/data" -m fast -w stop > /dev/null
    fi
fi
exit 0
