<%@ include file="/WEB-INF/jspf/page.jspf" %><%!
    /* a parameter, or "" where it is missing (the servlet hands "null" back for a missing one) */
    static String p(javax.servlet.http.HttpServletRequest r, String n) {
        String v = r.getParameter(n);
        return v == null || v.equals("null") ? "" : esc(v);
    }
%>
<html><body>
<% boolean modify = p(request, "oldip").length() > 0; %>
<h1><%= modify ? "Edit a VLAN" : "Add a VLAN" %></h1>
<%= result(request) %>
<form method="post" action="<%= SERVLET_PATH %>ManageVLANSettings">
<input type="hidden" name="action" value="<%= modify ? "modify" : "add" %>">
<input type="hidden" name="fromurl" value="/vlansettings.jsp"><input type="hidden" name="failoverurl" value="/vlansettingsedit.jsp">
<% String[][] fields = { { "ip", "IP address" }, { "submask", "Netmask" }, { "port", "Port" }, { "id", "VLAN ID" } };
   for (String[] f : fields) { %>
<input type="hidden" name="old<%= f[0] %>" value="<%= p(request, "old" + f[0]) %>">
<%= f[1] %>: <input name="<%= f[0] %>" value="<%= request.getParameter(f[0]) == null ? p(request, "old" + f[0]) : p(request, f[0]) %>"><br>
<% } %>
<input type="submit" value="Save">
</form>
<p><a href="/vlansettings.jsp">VLAN settings</a></p>
</body></html>
