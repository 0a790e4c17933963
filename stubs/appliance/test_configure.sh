#!/bin/sh
# Stand-in for /etc/iscan/commonldap/test_tools/test_configure.sh, the appliance's LDAP connection
# test: TestConfigure and DomainList run it and read its "Error: <reason>" line, where no such line
# means the server took the bind. It binds with ldap-utils' ldapwhoami to --hostname (host:port),
# over ldaps:// where --ldaps_mode is 1: a simple bind of --user and --password, SASL DIGEST-MD5 for
# digest-md5, GSSAPI (the caller's Kerberos ticket) for kerberos. --vendor, --basedn and the --kdc*
# options are taken and not needed for the bind.
host= user= password= ldaps_mode=0 authmethod=simple
for arg; do
    case $arg in
        --hostname=*) host=${arg#*=} ;;
        --user=*) user=${arg#*=} ;;
        --password=*) password=${arg#*=} ;;
        --ldaps_mode=*) ldaps_mode=${arg#*=} ;;
        --authmethod=*) authmethod=${arg#*=} ;;
    esac
done
scheme=ldap
[ "$ldaps_mode" = 1 ] && scheme=ldaps
set -- -H "$scheme://$host" -o nettimeout=10
case $(echo "$authmethod" | tr 'A-Z' 'a-z') in
    digest-md5) set -- "$@" -Q -Y DIGEST-MD5 -U "$user" -w "$password" ;;
    kerberos) set -- "$@" -Q -Y GSSAPI ;;
    *) set -- "$@" -x -D "$user" -w "$password" ;;
esac
if ! reason=$(ldapwhoami "$@" 2>&1 >/dev/null); then
    echo "Error: $(echo "$reason" | grep -v '^\s*$' | head -n 1)"
fi
