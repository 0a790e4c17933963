<%@ include file="/WEB-INF/jspf/page.jspf" %><%@ page import="com.minezo.iwss.report.ReportIndex" %>
<html><head><title>Real-time report</title></head><body>
<h2>Real-time report</h2>
<form method="post" action="/generate_report.jsp">
<input type="hidden" name="op" value="realtime_report">
<p>Period:
<input type="radio" name="timeperiodtype" value="fixed" checked>
<select name="timeperiod"><option value="today">Today</option><option value="last7">Last 7 days</option>
<option value="last30">Last 30 days</option><option value="all">All dates</option></select>
<input type="radio" name="timeperiodtype" value="range"> From (year, month, day, hour)
<input name="from_year" size="4"><input name="from_month" size="2"><input name="from_day" size="2"><input name="from_hour" size="2">
to <input name="to_year" size="4"><input name="to_month" size="2"><input name="to_day" size="2"><input name="to_hour" size="2"></p>
<p>Report by: <select name="reportby"><option value="alluser">All users</option><option value="allgroup">All groups</option>
<option value="specificuser">Specific users</option><option value="specificgroups">Specific groups</option></select>
Chart: <select name="template__charttype"><option value="bar">Bar</option><option value="stack">Stacked</option><option value="line">Line</option></select>
Distinguish blocked traffic: <input type="checkbox" name="distinguish_blocked" value="yes"></p>
<table border="1"><tr><th>Report</th><th>Top N</th></tr>
<% for (ReportIndex.ReportType t : ReportIndex.ReportType.values()) {
       if (t.getReportCategory() == ReportIndex.ReportCategory.NONE) continue; %>
<tr><td><input type="checkbox" name="template__<%= esc(t.getIniKeyValue()) %>" value="yes"> <%= esc(t.getReportTitle()) %></td>
<td><% if (t.isNReport()) { %><input name="template__n_<%= esc(t.getIniKeyValue()) %>" value="10" size="3"><% } %></td></tr>
<% } %>
</table>
<input type="submit" value="Generate">
<input type="submit" value="Generate per user" formaction="/generate_reportperuser.jsp">
</form>
</body></html>
