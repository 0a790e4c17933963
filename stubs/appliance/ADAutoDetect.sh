#!/bin/bash
# Stand-in for /etc/iscan/commonldap/ADAutoDetect.sh --domain D --account U --password P
# --maxserver N, the appliance's detection of a domain's Active Directory servers: ADDetecter logs
# each line it prints and takes those of the form
#   [domain] [gc|dc] [host] [port] [response time] [ldaps mode]
# It asks DNS with bind9-host's `host` for the SRV records _gc._tcp.<domain> (global catalogs, gc)
# and _ldap._tcp.dc._msdcs.<domain> (domain controllers, dc), takes them in the records' priority
# and weight order and prints at most N of each that take a TCP connection, the response time being
# how long that connection took (milliseconds); LDAPS is not probed, so the ldaps mode is 0. DNS's
# answer where it has no such records is printed as it is. The account is not needed for DNS.
domain= max=2
while [ $# -gt 1 ]; do
    case $1 in
        --domain) domain=$2 ;;
        --maxserver) max=$2 ;;
    esac
    shift 2
done

detect() { # <gc|dc> <SRV name>
    local found=0 answer prio weight port target us
    answer=$(host -t SRV "$2" 2>&1)
    echo "$answer" | grep -v ' has SRV record '
    while read -r prio weight port target; do
        [ "$found" -lt "$max" ] || break
        target=${target%.}
        # microseconds from before the connection to after it
        us=$(timeout 3 bash -c 't=${EPOCHREALTIME/./}; exec 3<>"/dev/tcp/$0/$1" && echo $((${EPOCHREALTIME/./} - t))' \
            "$target" "$port" 2>/dev/null) || continue
        printf '[%s] [%s] [%s] [%s] [%d.%03d] [0]\n' "$domain" "$1" "$target" "$port" $((us / 1000)) $((us % 1000))
        found=$((found + 1))
    done < <(echo "$answer" | awk '$2 == "has" && $3 == "SRV" {print $5, $6, $7, $8}' | sort -k1,1n -k2,2nr)
}

detect gc "_gc._tcp.$domain"
detect dc "_ldap._tcp.dc._msdcs.$domain"
