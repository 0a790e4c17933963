<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>FTP scanning</h1>
<%= result(request) %>
<% Properties rule = null; try { rule = PolicyManager.getGlobalRules(new FTPScanRule()).convertProperties(); } catch (Exception e) { out.println(x(e)); } %>
<% if (rule != null) { %><pre><% for (Object k : new TreeSet<Object>(rule.keySet())) { %><%= x(k) %>=<%= x(rule.get(k)) %>
<% } %></pre><% } %>
<p><a href="/ftp_config_dlp.jsp">FTP DLP</a></p>
</body></html>
