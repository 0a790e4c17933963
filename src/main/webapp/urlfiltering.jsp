<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>URL filtering</h1>
<%= result(request) %>
<%
    String enabled = "";
    try { enabled = new IWSSINI(IWSSInfo.GetURL_Dsc()).GetKeyValue("plug-in", "enabled"); } catch (Exception e) { }
    UrlFilterSet global = (UrlFilterSet) PolicyManager.getGlobalRules(new UrlFilterSet());
%>
<p>Enabled: <%= esc(enabled) %></p>
<form method="post" action="<%= SERVLET_PATH %>urlfilteringset">
<input type="hidden" name="oldenabled" value="<%= esc(enabled) %>">
Enabled: <select name="enabled"><option value="yes">yes</option><option value="no">no</option></select> Daemon action: <input name="daemonaction" size="2"><br>
<table border="1"><tr><th>Category</th><th>Block in work time</th><th>Block in leisure time</th></tr>
<% for (int c = 1; c <= 256; c++) { boolean any = false, w = false, l = false;
     for (Iterator it = global.getIterator(c); it.hasNext(); ) { UrlFilterRule r = (UrlFilterRule) it.next(); any = true;
         boolean block = r.getActionName().equalsIgnoreCase("block"); if (r.isWorkHourRule()) w = block; else l = block; }
     if (!any) continue; %>
<tr><td><%= c %></td><td><input type="checkbox" name="worktime" value="<%= c %>"<%= w ? " checked" : "" %>></td>
<td><input type="checkbox" name="leisuretime" value="<%= c %>"<%= l ? " checked" : "" %>></td></tr>
<% } %>
</table>
<input type="submit" value="Save">
</form>
<p><a href="/urlf_category_set.jsp">category mapping</a> <a href="/urlf_time_set.jsp">work time</a></p>
</body></html>
