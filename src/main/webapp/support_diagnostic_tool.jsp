<%@ include file="/WEB-INF/jspf/page.jspf" %><%!
    static String rows(String[][] results) {
        StringBuilder sb = new StringBuilder();
        for (String[] r : results == null ? new String[0][] : results) {
            sb.append("<tr>");
            for (String c : r) sb.append("<td>").append(esc(c)).append("</td>");
            sb.append("</tr>\n");
        }
        return sb.toString();
    }
%><%
    String ini = "DiagnosticTool/diagnostic_tool.ini";
    SummaryReportResult summary = new SummaryReportResult();
    String[][] files = new DiagnosticReportList().getFileNames();
%>
<html><head><title>Diagnostic Tool</title></head><body>
<h2>Diagnostic Tool</h2>
<p>Enabled: <%= new DiagnosticTool().isEnabled() ? "yes" : "no" %></p>
<form method="post" action="<%= SERVLET_PATH %>DiagnosticConfig">
<input type="hidden" name="action" value="modify"><input type="hidden" name="tourl" value="/support_diagnostic_tool.jsp">
<p>Ping: <input name="ping" value="<%= ini(ini, "PingTest", "WebSite") %>">
HTTP: <input name="http" value="<%= ini(ini, "HttpGet", "HttpUrl") %>">
FTP: <input name="ftp" value="<%= ini(ini, "FtpDownload", "FtpFile") %>">
<input type="submit" value="Save"></p>
</form>
<h3>Last result <%= esc(summary.getLastTime()) %></h3>
<table border="1"><tr><th>Module</th><th>Description</th><th>Server</th><th>Result</th><th>Response time</th><th>RT result</th></tr>
<%= rows(summary.getNetworkResults()) %><%= rows(summary.getTrendResults()) %></table>
<h3>Reports</h3>
<form method="post" action="<%= SERVLET_PATH %>ManageDiagnosticReportFiles">
<input type="hidden" name="fromurl" value="/support_diagnostic_tool.jsp">
<% for (String[] f : files == null ? new String[0][] : files) { %>
<input type="checkbox" name="selectDumps" value="<%= esc(f[0]) %>"> <%= esc(f[0]) %> <%= esc(f[1]) %><br>
<% } %>
<button name="action" value="download">Download</button> <button name="action" value="delete">Delete</button>
</form>
</body></html>
