<%@ include file="/WEB-INF/jspf/page.jspf" %>
<%@ page import="com.minezo.iwss.certadmin.CertAdmin,com.minezo.iwss.certutil.CertHandle" %>
<html><body>
<h1>Digital certificates: active</h1>
<%= result(request) %>
<form method="post" action="<%= SERVLET_PATH %>mmccertset">
Operation: <select name="op"><option>active_delete</option><option>active_blacklist</option><option>active_blacklistremove</option><option>active_activate</option></select>
<table border="1"><tr><th>ID</th><th>Common name</th><th>Type</th><th>Valid to</th><th>Blacklisted</th></tr>
<% CertAdmin cs = null;
   try { cs = MMCConfigUtil.getCertAdmin(new IWSSINI(IWSSInfo.GetJavascan_Dsc())); } catch (Exception e) { }
   if (cs != null) for (CertHandle h : cs.getActiveOrdered(MMCConfigUtil.getCompare(MMCConfigUtil.getSortType(request), MMCConfigUtil.getSortOrder(request)))) { %>
<tr><td><input type="checkbox" name="certid" value="<%= esc(h.getISNHashName()) %>"> <%= esc(h.getISNHashName()) %></td><td><%= esc(h.getCommonName()) %></td>
<td><%= esc(h.getTypeName()) %></td><td><%= esc(h.getISOValidTo()) %></td><td><%= h.isBlacklisted() %></td></tr>
<% } %>
</table>
Daemon action: <input name="daemonaction" size="2" value="0">
<input type="submit" value="Apply">
</form>
<p><a href="/mmc_active_dc.jsp">active</a> <a href="/mmc_inactive_dc.jsp">inactive</a> <a href="/mmc_cert_add.jsp?type=active">add</a></p>
</body></html>
