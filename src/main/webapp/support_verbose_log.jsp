<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Verbose log</h1>
<%= result(request) %>
<p>HTTP verbose: <%= ini("http", "verbose") %> (<%= ini("http", "verbose_filter") %>), FTP verbose: <%= ini("ftp", "verbose") %></p>
<%
    String dir = IWSSInfo.GetKeyValue("http", "logfile"), prefix = IWSSInfo.GetKeyValue("http", "logfile_prefix");
    java.io.File[] files = dir == null ? null : new java.io.File(dir).listFiles();
%>
<form method="post" action="<%= SERVLET_PATH %>VerboseLog">
<% if (files != null) for (java.io.File f : files) if (prefix == null || f.getName().startsWith(prefix)) { %>
<input type="checkbox" name="selectDumps" value="<%= esc(f.getName()) %>"> <%= esc(f.getName()) %> (<%= f.length() %> bytes)<br>
<% } %>
<select name="action"><option>delete</option><option>download</option></select> <input type="submit" value="Apply">
</form>
<form method="post" action="<%= SERVLET_PATH %>VerboseLog">
<input type="hidden" name="action" value="start">Client IPs: <input name="ips"> <input type="submit" value="Start">
</form>
<form method="post" action="<%= SERVLET_PATH %>VerboseLog">
<input type="hidden" name="action" value="stop">Collect the last seconds: <input name="seconds" value="60"> <input type="submit" value="Stop">
</form>
</body></html>
