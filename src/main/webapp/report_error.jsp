<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Report</h1>
<p><%= request.getParameter("noreport") != null ? "No report was named." : "The report does not exist." %></p>
</body></html>
