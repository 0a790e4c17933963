<%@ include file="/WEB-INF/jspf/page.jspf" %>
<%@ page import="java.net.NetworkInterface" %><%!
    /* a parameter, or "" where it is missing (the servlet hands "null" back for a missing one) */
    static String p(javax.servlet.http.HttpServletRequest r, String n) {
        String v = r.getParameter(n);
        return v == null || v.equals("null") ? "" : esc(v);
    }
%>
<html><body>
<% boolean modify = p(request, "oldnetid").length() > 0; %>
<h1><%= modify ? "Edit a static route" : "Add a static route" %></h1>
<%= result(request) %>
<form method="post" action="<%= SERVLET_PATH %>ManageSRouteSettings">
<input type="hidden" name="action" value="<%= modify ? "modify" : "add" %>">
<input type="hidden" name="fromurl" value="/staticroutes.jsp"><input type="hidden" name="failoverurl" value="/staticrouteedit.jsp">
<input type="hidden" name="oldnetid" value="<%= p(request, "oldnetid") %>"><input type="hidden" name="oldrouter" value="<%= p(request, "oldrouter") %>">
<input type="hidden" name="oldnetmask" value="<%= p(request, "oldnetmask") %>"><input type="hidden" name="oldport" value="<%= p(request, "oldport") %>">
Network ID: <input name="netid" value="<%= request.getParameter("netid") == null ? p(request, "oldnetid") : p(request, "netid") %>">
Router: <input name="router" value="<%= request.getParameter("router") == null ? p(request, "oldrouter") : p(request, "router") %>">
Netmask: <input name="netmask" value="<%= request.getParameter("netmask") == null ? p(request, "oldnetmask") : p(request, "netmask") %>"><br>
Interface: <select name="interface_vlanid_sel">
<% for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) { %>
<option<%= ni.getName().equals(request.getParameter("oldport")) ? " selected" : "" %>><%= esc(ni.getName()) %></option>
<% } %>
</select>
<input type="submit" value="Save">
</form>
<p><a href="/staticroutes.jsp">Static routes</a></p>
</body></html>
