<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    // The audit trail that AuditTrailLogger writes, read as exportauditlog reads it: the users in the
    // log (Read_Sort_User_Name_Audit_Log_Info), then the chosen users' records in the period, newest
    // first (Read_Audit_Log_Sort_Date_User_Info). The same form exports them as CSV through exportauditlog.
    String log = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath()) + "log/audit.trail.log";
    Set users = new Read_Sort_User_Name_Audit_Log_Info(log).get_user_name_audit_log_treemap().keySet();
    String all = String.join(":", users);
    String timetype = request.getParameter("timetype") == null ? "fixed" : request.getParameter("timetype");
    String dateop = request.getParameter("dateop") == null ? "all" : request.getParameter("dateop");
    String sortby = request.getParameter("sortby") == null ? "Date" : request.getParameter("sortby");
    String[] chosen = request.getParameterValues("RightList");
    TreeMap selected = new TreeMap();
    for (Object u : chosen != null ? Arrays.asList(chosen) : users) selected.put(u, u);
    Collection rows = Collections.EMPTY_LIST;
    String error = "";
    try {
        rows = new Read_Audit_Log_Sort_Date_User_Info(log, timetype, dateop, request.getParameter("smonth"),
                request.getParameter("sday"), request.getParameter("syear"), request.getParameter("shour"),
                request.getParameter("emonth"), request.getParameter("eday"), request.getParameter("eyear"),
                request.getParameter("ehour"), sortby, selected).get_date_user_audit_log_treemap().values();
    } catch (NumberFormatException e) {
        error = "Give the period's year, month, day and hour as numbers.";
    }
%>
<html><head><title>Audit Log</title></head><body>
<h2>Audit Log</h2>
<p><%= error %></p>
<form method="post" action="/show_auditlog.jsp">
<input type="hidden" name="user_name_list" value="<%= esc(all) %>">
<p><input type="radio" name="timetype" value="fixed"<%= "range".equals(timetype) ? "" : " checked" %>>
<select name="dateop"><% for (String[] o : new String[][] {{"all", "All dates"}, {"today", "Today"}, {"7", "Last 7 days"}, {"30", "Last 30 days"}}) { %>
<option value="<%= o[0] %>"<%= o[0].equals(dateop) ? " selected" : "" %>><%= o[1] %></option><% } %></select>
<input type="radio" name="timetype" value="range"<%= "range".equals(timetype) ? " checked" : "" %>> From (year, month, day, hour)
<% for (String f : new String[] {"syear", "smonth", "sday", "shour"}) { %><input name="<%= f %>" size="4" value="<%= esc(request.getParameter(f)) %>"><% } %>
to <% for (String f : new String[] {"eyear", "emonth", "eday", "ehour"}) { %><input name="<%= f %>" size="4" value="<%= esc(request.getParameter(f)) %>"><% } %></p>
<p>Users (none ticked: all): <% for (Object u : users) { %>
<input type="checkbox" name="RightList" value="<%= esc(u) %>"<%= chosen != null && selected.containsKey(u) ? " checked" : "" %>> <%= esc(u) %><% } %></p>
<p>Sort by: <select name="sortby"><option value="Date">Date</option><option value="User"<%= "User".equalsIgnoreCase(sortby) ? " selected" : "" %>>User</option></select></p>
<input type="submit" value="Show">
<input type="submit" value="Export to CSV" formaction="<%= SERVLET_PATH %>exportauditlog">
</form>
<p><%= rows.size() %> records</p>
<table border="1"><tr><th>User</th><th>Date</th><th>Action</th></tr>
<% for (Object o : rows) { Audit_Log_Rec r = (Audit_Log_Rec) o; %>
<tr><td><%= esc(r.get_user_name()) %></td><td><%= esc(r.get_date_str()) %></td><td><%= esc(r.get_action_name()) %></td></tr>
<% } %>
</table>
</body></html>
