<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Configuration backup: in progress</h1>
<%= result(request) %>
<p>Operation <%= esc(request.getParameter("op")) %> is running. <a href="/config_backup_collapsed.jsp">Back</a></p>
</body></html>
