#!/bin/sh
# Stand-in for /etc/iscan/commonldap/LdapSyncTool.sh, the appliance's tool that hands the LDAP
# settings (commonldap/LdapSetting.ini) to its authentication daemons while they are stopped
# (AuthItemController.restartDaemons runs it and waits for it, reading nothing from it).
# Those daemons do not run here, so there is nothing to hand over: it ends at once with 0.
exit 0
