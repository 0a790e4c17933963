<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Services</h1>
<%= result(request) %>
<p>HTTP: <%= ini("http", "ui_set_http_daemon") %>, FTP: <%= ini("ftp", "ui_set_ftp_daemon") %>, bypass: <%= ini("intscan.ini", "Bypass", "lanbypass") %></p>
<form method="post" action="<%= SERVLET_PATH %>TurnOnOff">
Service: <select name="qs_protocol"><option>http</option><option>ftp</option><option>smtp</option><option>bypass</option></select>
Action: <select name="qs_action"><option>start</option><option>stop</option><option>on</option><option>off</option></select>
<input type="hidden" name="qs_fromurl" value="/summarymmc.jsp">
<input type="submit" value="Apply">
</form>
</body></html>
