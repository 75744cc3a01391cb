#!/usr/bin/env bash
# Stand-in for the business backend on this machine: starts a fresh private PostgreSQL cluster and the Parse/API server (127.0.0.1:1337) under target/.
set -euo pipefail
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
T="$(cd "$HERE/../.." && pwd)/target"
PGBIN=/usr/lib/postgresql/15/bin
PGPORT="${PGPORT:-55432}"
mkdir -p "$T"
bash "$HERE/stop.sh"

# postgres refuses to run as root: as root, the cluster belongs to the postgres user.
as_pg() { if [ "$(id -u)" = 0 ]; then (cd / && runuser -u postgres -- "$@"); else "$@"; fi; }
PG="$T/pg"
if [ "$(id -u)" = 0 ] && ! runuser -u postgres -- test -x "$T"; then PG="/tmp/usrapp-pg-$(echo "$T" | md5sum | cut -c1-8)"; fi
rm -rf "$PG" && mkdir -p "$PG"
[ "$(id -u)" = 0 ] && chown postgres: "$PG"
echo "$PG" > "$T/server-pgdir"
as_pg "$PGBIN/initdb" -D "$PG/data" -U postgres -A trust -E UTF8 --no-sync > "$PG/initdb.log"
as_pg "$PGBIN/pg_ctl" -D "$PG/data" -l "$PG/postgres.log" -w \
    -o "-c listen_addresses=127.0.0.1 -p $PGPORT -k $PG -c fsync=off" start > /dev/null
as_pg "$PGBIN/createdb" -h 127.0.0.1 -p "$PGPORT" -U postgres usrapp

[ -d "$HERE/node_modules" ] || (cd "$HERE" && npm ci --no-audit --no-fund)
rm -f "$T/server-mail.jsonl"
DATABASE_URI="postgres://postgres@127.0.0.1:$PGPORT/usrapp" TARGET_DIR="$T" \
    nohup node "$HERE/index.js" > "$T/server.log" 2>&1 < /dev/null &
echo $! > "$T/server.pid"
for _ in $(seq 1 120); do
    if curl -fs http://127.0.0.1:1337/parse/health | grep -q ok && curl -fs http://127.0.0.1:1337/test/ready | grep -q '"data"'; then
        echo "server ready on http://127.0.0.1:1337 (log: $T/server.log)"
        exit 0
    fi
    kill -0 "$(cat "$T/server.pid")" 2> /dev/null || break
    sleep 0.5
done
echo "server did not start; see $T/server.log" >&2
tail -20 "$T/server.log" >&2
exit 1
