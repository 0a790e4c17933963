<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Log on to see the report</h1>
<form method="post" action="<%= SERVLET_PATH %>showreport">
<% for (String k : new String[] { "reportpath", "format", "reportname" }) if (request.getParameter(k) != null) { %>
<input type="hidden" name="<%= k %>" value="<%= esc(request.getParameter(k)) %>">
<% } %>
User: <input name="uid"> Password: <input type="password" name="passwd"> <input type="submit" value="Log on">
</form>
</body></html>
