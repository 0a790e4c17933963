<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The console's first page after log-on. --%>
<!DOCTYPE html>
<html>
<head><title>IWSS web console - Summary</title></head>
<body>
<h1>IWSS web console</h1>
<p>Logged on as <%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(session.getAttribute("UserId"))) %>.</p>
<p><a href="/logout.jsp">Log Off</a></p>
</body>
</html>
