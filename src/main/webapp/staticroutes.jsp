<%@ include file="/WEB-INF/jspf/page.jspf" %>
<%@ page import="java.net.NetworkInterface" %>
<html><body>
<h1>Static routes</h1>
<%= result(request) %>
<%-- the routes of each interface of this machine, as IWSSJNI.GetSRouteSettings gives them:
     "network|router|netmask|interface option", joined by "-" --%>
<table border="1"><tr><th>Interface</th><th>Network ID</th><th>Router</th><th>Netmask</th><th></th></tr>
<% for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
       String nic = ni.getName(), routes = IWSSJNI.GetSRouteSettings(nic);
       if (routes != null && routes.length() > 0) for (String r : routes.split("-")) { String[] f = r.split("\\|"); %>
<tr><td><%= esc(nic) %></td><td><%= esc(f[0]) %></td><td><%= esc(f[1]) %></td><td><%= esc(f[2]) %></td><td>
<form method="get" action="/staticrouteedit.jsp"><input type="hidden" name="oldnetid" value="<%= esc(f[0]) %>"><input type="hidden" name="oldrouter" value="<%= esc(f[1]) %>">
<input type="hidden" name="oldnetmask" value="<%= esc(f[2]) %>"><input type="hidden" name="oldport" value="<%= esc(nic) %>"><input type="submit" value="Edit"></form>
<form method="post" action="<%= SERVLET_PATH %>ManageSRouteSettings"><input type="hidden" name="action" value="deletelist">
<input type="hidden" name="deletelist" value="<%= esc(nic + " " + f[0] + "|" + f[1] + "|" + f[2]) %>">
<input type="hidden" name="fromurl" value="/staticroutes.jsp"><input type="hidden" name="failoverurl" value="/staticroutes.jsp"><input type="submit" value="Delete"></form>
</td></tr>
<% } } %>
</table>
<p><a href="/staticrouteedit.jsp">Add a route</a></p>
<form method="post" action="<%= SERVLET_PATH %>ManageSRouteSettings"><input type="hidden" name="action" value="deploy">
<input type="hidden" name="fromurl" value="/staticroutes.jsp"><input type="hidden" name="failoverurl" value="/staticroutes.jsp"><input type="submit" value="Deploy the routes">
</form>
</body></html>
