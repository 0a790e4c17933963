<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>VLAN settings</h1>
<%= result(request) %>
<p>Bridge mode (deploy applies the settings only in it): <%= ini("bridge", "bridgemode") %></p>
<%-- the items as IWSSJNI.GetVLANSettings gives them: "ip:netmask:port.id", joined by "-" --%>
<table border="1"><tr><th>IP address</th><th>Netmask</th><th>Port</th><th>VLAN ID</th><th></th></tr>
<% String items = IWSSJNI.GetVLANSettings();
   if (items != null && items.length() > 0) for (String it : items.split("-")) {
       String[] f = it.split(":", 3); int dot = f[2].lastIndexOf('.');
       String[][] fields = { { "ip", f[0] }, { "submask", f[1] }, { "port", f[2].substring(0, dot) }, { "id", f[2].substring(dot + 1) } }; %>
<tr><% for (String[] fl : fields) { %><td><%= esc(fl[1]) %></td><% } %><td>
<form method="get" action="/vlansettingsedit.jsp"><% for (String[] fl : fields) { %><input type="hidden" name="old<%= fl[0] %>" value="<%= esc(fl[1]) %>"><% } %><input type="submit" value="Edit"></form>
<form method="post" action="<%= SERVLET_PATH %>ManageVLANSettings"><input type="hidden" name="action" value="delete">
<% for (String[] fl : fields) { %><input type="hidden" name="<%= fl[0] %>" value="<%= esc(fl[1]) %>"><% } %>
<input type="hidden" name="fromurl" value="/vlansettings.jsp"><input type="hidden" name="failoverurl" value="/vlansettings.jsp"><input type="submit" value="Delete"></form>
</td></tr>
<% } %>
</table>
<p><a href="/vlansettingsedit.jsp">Add a VLAN</a></p>
<form method="post" action="<%= SERVLET_PATH %>ManageVLANSettings"><input type="hidden" name="action" value="deploy">
<input type="hidden" name="fromurl" value="/vlansettings.jsp"><input type="hidden" name="failoverurl" value="/vlansettings.jsp"><input type="submit" value="Deploy the settings">
</form>
</body></html>
