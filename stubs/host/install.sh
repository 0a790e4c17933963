#!/bin/sh
# Puts the web console's host in place before it starts (run as root; running it again keeps
# what is there):
#  - the settings tree src/main/iscan/ at /etc/iscan/, the work path that the code names,
#    each file only where it is absent, so settings changed through the console stay;
#  - the web application's files at /etc/iscan/AdminUI/tomcat/webapps/ROOT/, the document root
#    where the code reads them (the message bundles of MessageLoadListener in WEB-INF/classes,
#    html/ templates) and writes (reports, images); Jetty serves that folder after the sources;
#  - the stand-ins of stubs/ at the paths that the code names (list below).
set -e
root=$(cd "$(dirname "$0")/../.." && pwd)
etc=/etc/iscan
webroot=$etc/AdminUI/tomcat/webapps/ROOT

mkdir -p "$etc"
cp -Rn "$root/src/main/iscan/." "$etc/"
mkdir -p "$etc/log" "$etc/tmp/tmpfs" "$etc/dump" "$etc/report/profiles" "$etc/report/templates" \
    "$etc/report/daily" "$etc/report/weekly" "$etc/report/monthly" "$etc/DiagnosticTool/report"
# the Jscan daemon's base directory (IWSSPIJavascan.dsc jscan.base_dir), which holds the
# certificate store of the applet pages, from its template where absent
[ -d "$etc/jscan" ] || cp -R "$root/src/main/jscan" "$etc/jscan"
# the password of scheduled report runs (AuthFilter compares securepassword with its first line)
if [ ! -s "$etc/prd.passwd" ]; then
    od -An -N16 -tx1 /dev/urandom | tr -d ' \n' > "$etc/prd.passwd"
    echo >> "$etc/prd.passwd"
    chmod 600 "$etc/prd.passwd"
fi

# the web application's files, where the code reads them (html/ templates, the bundles)
mkdir -p "$webroot/report" "$webroot/images"
cp -R "$root/src/main/webapp/." "$webroot/"

# Stand-ins of stubs/, each put where the code calls it:
#   install_standin <file under stubs/> <path the code names>
install_standin() {
    mkdir -p "$(dirname "$2")"
    cp "$root/stubs/$1" "$2"
    chmod 755 "$2"
}

# the appliance's commands (stubs/appliance); patchCmd under PATCH_ROOT=/usr/iwss/patch
install_standin appliance/uihelper "$etc/AdminUI/uihelper"
install_standin appliance/clihelper /usr/iwss/AdminUI/clihelper
install_standin appliance/iwssd /usr/iwss/iwssd
install_standin appliance/encpw /usr/iwss/bin/encpw
install_standin appliance/migration.sh /usr/iwss/migration/migration.sh
install_standin appliance/patchCmd /usr/iwss/patch/bin/patchCmd
install_standin appliance/wkhtmltopdf /usr/iwss/schedule_report/handlers/wkhtmltopdf
install_standin appliance/bypassbridge /usr/iwss/bypassbridge
install_standin appliance/check_passphrase.sh /usr/iwss/check_passphrase.sh
mkdir -p /var/iwss/log /var/iwss/migration/export /var/iwss/migration/schedule /usr/iwss/patch/log

# the LDAP settings' sync tool, connection test and server detection; the common-log agent's and
# service's settings and the log partition record that the commonlog settings read and write
# (stubs/host/files/<path>, each only where absent)
install_standin appliance/LdapSyncTool.sh "$etc/commonldap/LdapSyncTool.sh"
install_standin appliance/test_configure.sh "$etc/commonldap/test_tools/test_configure.sh"
install_standin appliance/ADAutoDetect.sh "$etc/commonldap/ADAutoDetect.sh"
for f in usr/trend/commonlog/agent/config/Except_list.ini usr/trend/commonlog/config/logOffLoad.ini \
        var/iwss/iwssCache.ini; do
    mkdir -p "/${f%/*}"
    cp -n "$root/stubs/host/files/$f" "/$f"
done

# the common-log service (stubs/commonlog) on loopback, started unless it runs already
clf_pid=/var/iwss/commonlog/clf_service.pid
if ! { [ -f "$clf_pid" ] && kill -0 "$(cat "$clf_pid")" 2>/dev/null; }; then
    mkdir -p /var/iwss/commonlog
    nohup python3 "$root/stubs/commonlog/clf_service.py" >>/var/iwss/log/clf_service.log 2>&1 &
    echo $! >"$clf_pid"
fi
