<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Scheduled reports</h1>
<%= result(request) %>
<form method="post" action="<%= SERVLET_PATH %>reportsetting">
<input type="hidden" name="fromurl" value="/dailyreportset.jsp">
Schedule: <select name="op"><option>dailyset</option><option>weeklyset</option><option>monthlyset</option></select><br>
<% for (String k : new String[] { "daily_kept", "weekly_kept", "monthly_kept" }) { %>
Reports kept, <%= k %>: <input name="setting__<%= k %>" value="<%= ini("report.ini", "setting", k) %>"><br>
<% } %>
<input type="submit" value="Save">
</form>
</body></html>
