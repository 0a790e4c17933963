<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The console's first page after log-on. --%>
<!DOCTYPE html>
<html>
<head><title>IWSS web console - Summary</title></head>
<body>
<h1>IWSS web console</h1>
<p>Logged on as <%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(session.getAttribute("UserId"))) %>.</p>
<p>Reports and logs: <a href="/realtime_reportset.jsp">Real-time report</a>
<% for (String l : new String[] {"viruslog", "spywarelog", "botlog", "urlblog", "urlflog", "urlalog", "perflog", "ftpgetlog",
        "ftpputlog", "cleanuplog", "syseventlog", "blocked_application_rules_log", "http_inspection_log", "dlplog"}) { %>
<a href="/show_<%= l %>.jsp"><%= l %></a><% } %> <a href="/show_auditlog.jsp">auditlog</a></p>
<p>Log queries: <% for (String l : new String[] {"virus", "spyware", "bot", "urlb", "urla", "perf", "ftpget", "ftpput", "cleanup"}) { %>
<a href="/<%= l %>logset.jsp"><%= l %>logset</a><% } %></p>
<p>Administration: <a href="/productlicense.jsp">Product License</a> <a href="/support_diagnostic_tool.jsp">Diagnostic Tool</a> <a href="/support.jsp">Core dump files</a> <a href="/smartsearch.jsp">Policy search</a></p>
<p>Settings: <% for (String l : new String[] {"urlf_policy_list", "scan_policy_list", "httpsdecrypt_policy_list", "dlp_policy_list",
        "inspection_policy_list", "application_control_policy_list", "mmc_policy_list", "im_p2p_policy_list",
        "accessquota_policy_list", "filters", "http_trusted_url_list", "http_trusted_file_list", "urlf_custom_category",
        "urlfiltering", "scheduled_times", "http_config_user_idetification", "http_config_x_forwarded_header",
        "summarymmc", "data_ipConfig", "replication_config", "ha_proxy_active_active", "webConsole", "config_backup_collapsed",
        "admin_patch_mgmt", "support_verbose_log", "login_accounts", "dailyreportset", "mmc_active_dc", "mmc_config_java"}) { %>
<a href="/<%= l %>.jsp"><%= l %></a><% } %> <a href="/httpconfig/ss.do?method=loadConfig">content cache</a>
<a href="/gpb/status.do?method=loadConfiguration">hardware</a> <a href="/compliance_templates_init.do">compliance templates</a>
<a href="/deploywizard/wizard.do?method=welcome">deployment wizard</a></p>
<p><a href="/logout.jsp">Log Off</a></p>
</body>
</html>
