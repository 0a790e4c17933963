<%@ include file="/WEB-INF/jspf/page.jspf" %>
<%@ page import="com.minezo.iwss.certadmin.CertAdmin,com.minezo.iwss.certutil.CertHandle" %>
<html><body>
<h1>Digital certificates: inactive</h1>
<%= result(request) %>
<form method="post" action="<%= SERVLET_PATH %>mmccertset">
Operation: <select name="op"><option>inactive_delete</option><option>inactive_blacklist</option><option>inactive_blacklistremove</option><option>inactive_activate</option></select>
<table border="1"><tr><th>ID</th><th>Common name</th><th>Type</th><th>Valid to</th><th>Blacklisted</th></tr>
<% CertAdmin cs = null;
   try { cs = MMCConfigUtil.getCertAdmin(new IWSSINI(IWSSInfo.GetJavascan_Dsc())); } catch (Exception e) { }
   if (cs != null) for (CertHandle h : cs.getInactiveOrdered(MMCConfigUtil.getCompare(MMCConfigUtil.getSortType(request), MMCConfigUtil.getSortOrder(request)))) { %>
<tr><td><input type="checkbox" name="certid" value="<%= esc(h.getISNHashName()) %>"> <%= esc(h.getISNHashName()) %></td><td><%= esc(h.getCommonName()) %></td>
<td><%= esc(h.getTypeName()) %></td><td><%= esc(h.getISOValidTo()) %></td><td><%= h.isBlacklisted() %></td></tr>
<% } %>
</table>
Daemon action: <input name="daemonaction" size="2" value="0">
<input type="submit" value="Apply">
</form>
<p><a href="/mmc_active_dc.jsp">active</a> <a href="/mmc_inactive_dc.jsp">inactive</a> <a href="/mmc_cert_add.jsp?type=inactive">add</a></p>
</body></html>
