<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>FTP DLP</h1>
<%= result(request) %>
<p>FTP scanning enabled: <%= x(request.getParameter("ftp__enabled")) %>, DLP for FTP: <%= x(request.getParameter("dlp_ftp__enabled")) %></p>
<form method="post" action="<%= S %>updatedlppolicy">
<input type="hidden" name="policyop" value="ftpupdatedlprule"><input type="hidden" name="policyid" value="-1">
FTP enabled: <input name="ftp__enabled" value="<%= x(request.getParameter("ftp__enabled")) %>">
DLP for FTP enabled: <input name="dlp_ftp__enabled" value="<%= x(request.getParameter("dlp_ftp__enabled")) %>">
Step: <input name="step" value="2" size="2"> Notes: <input name="notes">
<input type="submit" value="Save">
</form>
<p><a href="/ftp_config_scan.jsp">FTP scanning</a></p>
</body></html>
