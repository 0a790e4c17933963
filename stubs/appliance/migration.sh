#!/bin/sh
# Stand-in for /usr/iwss/migration/migration.sh, the appliance's configuration export and import,
# as ConfigBackup, ReplicationManager and the replication servlets call it.
#   -E <tar>      packs the settings tree (/etc/iscan without AdminUI, log, tmp and lock files) as
#                 iscan/, a dump of the console database ([Database] of intscan.ini) as db.sql and
#                 the "iwssd -v" line as version into <tar>
#   -S            does -E into /var/iwss/migration/schedule/<date>_Config.tar (the scheduled backup)
#   -C <tar>      checks a package: 0 when it is one of this version, 1 when it comes from another
#                 version, 150 when it is no such package
#   -I <tar> [--FULL|--ConfigFile|--DBPolicy]
#                 puts the package's settings tree back (not with --DBPolicy) and loads its database
#                 dump (not with --ConfigFile)
#   -D <file>     deletes a scheduled backup
#   -m            0 when no export or import runs now, 1 when one does
etc=${IWSS_WORK_PATH:-/etc/iscan}
state=/var/iwss/migration
pidfile=$state/migration.pid

ini() {  # ini <section> <key>: a value of intscan.ini
    awk -v s="[$1]" -v k="$2" '$0 == s {f = 1; next} /^\[/ {f = 0}
        f && index($0, k "=") == 1 {print substr($0, length(k) + 2); exit}' "$etc/intscan.ini"
}
dbenv() {  # the libpq settings of [Database] JdbcUrl (jdbc:postgresql://host[:port]/name), User, Password
    hp=$(ini Database JdbcUrl); hp=${hp#jdbc:postgresql://}; hp=${hp%%\?*}
    PGDATABASE=${hp#*/}; hp=${hp%%/*}; PGHOST=${hp%:*}; PGPORT=5432
    case $hp in *:*) PGPORT=${hp##*:} ;; esac
    PGUSER=$(ini Database User); PGPASSWORD=$(/usr/iwss/bin/encpw -d "$(ini Database Password)")
    export PGDATABASE PGHOST PGPORT PGUSER PGPASSWORD
}
running() { [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; }
begin() {
    mkdir -p "$state"; echo $$ >"$pidfile"
    work=$(mktemp -d); trap 'rm -rf "$work" "$pidfile"' EXIT
}
export_to() {
    begin; dbenv
    /usr/iwss/iwssd -v >"$work/version" || exit 1
    pg_dump --clean --if-exists --no-owner -f "$work/db.sql" || exit 1
    mkdir -p "$(dirname "$1")"
    tar -cf "$1.part" -C "$work" version db.sql -C "$(dirname "$etc")" \
        --exclude="$(basename "$etc")/AdminUI" --exclude="$(basename "$etc")/log" \
        --exclude="$(basename "$etc")/tmp" --exclude='*.lock' "$(basename "$etc")" || exit 1
    mv "$1.part" "$1"
}

case "$1" in
    -m) running && exit 1; exit 0 ;;
    -E) export_to "$2" ;;
    -S) export_to "$state/schedule/$(date +%Y%m%d%H%M%S)_Config.tar" ;;
    -C)
        v=$(tar -xOf "$2" version 2>/dev/null) && [ -n "$v" ] || exit 150
        tar -tf "$2" db.sql >/dev/null 2>&1 || exit 150
        [ "$v" = "$(/usr/iwss/iwssd -v)" ] || exit 1 ;;
    -I)
        begin; dbenv
        tar -xf "$2" -C "$work" version db.sql "$(basename "$etc")" || exit 1
        if [ "$3" != --DBPolicy ]; then cp -R "$work/$(basename "$etc")/." "$etc/" || exit 1; fi
        if [ "$3" != --ConfigFile ]; then psql -q -1 -v ON_ERROR_STOP=1 -f "$work/db.sql" >/dev/null || exit 1; fi ;;
    -D)
        case "$(cd "$(dirname "$2")" 2>/dev/null && pwd)" in "$state/schedule") rm -f "$2" ;; *) exit 1 ;; esac ;;
    *) echo "usage: migration.sh -E|-I|-C <tar> | -S | -D <file> | -m" >&2; exit 2 ;;
esac
