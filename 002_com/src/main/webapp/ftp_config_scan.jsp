<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>FTP scanning</h1>
<%= result(request) %>
<% Properties rule = null; try { rule = PolicyManager.getGlobalRules(new FTPScanRule()).convertProperties(); } catch (Exception e) { out.println(x(e)); } %>
<% if (rule != null) { %><pre><% for (Object k : new TreeSet<Object>(rule.keySet())) { %><%= x(k) %>=<%= x(rule.get(k)) %>
<% } %></pre><% } %>
<% VirusScan scan = new VirusScan("ftp"); try { %>
<p>Action: <%= x(scan.GetAction()) %>, uncleanable files: <%= x(scan.GetUCAction()) %>, password-protected files: <%= x(scan.GetPasswordPAction()) %>,
spyware: <%= x(scan.GetSpywareAction()) %>, macros: <%= x(scan.GetMacroScan()) %> <%= x(scan.GetMacroAction()) %>, encrypted files: <%= x(scan.GetEncrypt()) %></p>
<% } catch (Exception e) { out.println(x(e)); } %>
<p><a href="/ftp_config_dlp.jsp">FTP DLP</a></p>
</body></html>
