<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>FTP scanning</h1>
<%= result(request) %>
<% Properties rule = null; try { rule = PolicyManager.getGlobalRules(new FTPScanRule()).convertProperties(); } catch (Exception e) { out.println(esc(e)); } %>
<% if (rule != null) { %><pre><% for (Object k : new TreeSet<Object>(rule.keySet())) { %><%= esc(k) %>=<%= esc(rule.get(k)) %>
<% } %></pre><% } %>
<% VirusScan scan = new VirusScan("ftp"); try { %>
<p>Action: <%= esc(scan.GetAction()) %>, uncleanable files: <%= esc(scan.GetUCAction()) %>, password-protected files: <%= esc(scan.GetPasswordPAction()) %>,
spyware: <%= esc(scan.GetSpywareAction()) %>, macros: <%= esc(scan.GetMacroScan()) %> <%= esc(scan.GetMacroAction()) %>, encrypted files: <%= esc(scan.GetEncrypt()) %></p>
<% } catch (Exception e) { out.println(esc(e)); } %>
<p><a href="/ftp_config_dlp.jsp">FTP DLP</a></p>
</body></html>
