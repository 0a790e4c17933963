<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Scheduled times</h1>
<%= result(request) %>
<form method="post" action="<%= SERVLET_PATH %>timeperiodset">
<input type="hidden" name="op" value="delete">
<table border="1"><tr><th></th><th>ID</th><th>Name</th><th>Time</th><th>Description</th></tr>
<% for (Object o : TimePeriod.getAllTimePeriods()) { Map p = (Map) o; %>
<tr><td><input type="checkbox" name="periodid" value="<%= p.get("PeriodID") %>"><input type="hidden" name="periodname_<%= p.get("PeriodID") %>" value="<%= esc(p.get("PeriodName")) %>"></td>
<td><%= p.get("PeriodID") %></td><td><%= esc(p.get("PeriodName")) %></td><td><%= esc(p.get("PeriodTime")) %></td><td><%= esc(p.get("Description")) %></td></tr>
<% } %>
</table>
<input type="submit" value="Delete">
</form>
<form method="post" action="<%= SERVLET_PATH %>timeperiodset">
<input type="hidden" name="op" value="add">
ID (-1 for a new one): <input name="periodid" value="-1"> Name: <input name="periodname"> Time: <input name="periodtime"> Description: <input name="description">
Reload: <select name="reload"><option>no</option><option>yes</option></select>
<input type="submit" value="Save">
</form>
<p><a href="/urlf_time_set.jsp">work time</a></p>
</body></html>
