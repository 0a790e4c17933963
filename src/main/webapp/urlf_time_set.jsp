<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Work time</h1>
<%= result(request) %>
<form method="post" action="<%= SERVLET_PATH %>set_urlf_timeset">
<% for (String k : new String[] { "WorkTime_Day", "WorkTime_AM_Start", "WorkTime_AM_End", "WorkTime_PM_Start", "WorkTime_PM_End" }) { %>
<%= k %>: <input name="Policy__<%= k %>" value="<%= ini("Policy", k) %>"><br>
<% } %>
Daemon action: <input name="daemonaction" size="2"> Application control daemon action: <input name="app_daemonaction" size="2">
<input type="submit" value="Save">
</form>
<p><a href="/scheduled_times.jsp">scheduled times</a></p>
</body></html>
