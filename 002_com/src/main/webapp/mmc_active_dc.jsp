<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Digital certificates: active</h1>
<%= result(request) %>
<form method="post" action="<%= S %>mmccertset">
Operation: <select name="op"><option>active_delete</option><option>active_blacklist</option><option>active_blacklistremove</option><option>active_activate</option></select>
Certificate ID: <input name="certid"> Daemon action: <input name="daemonaction" size="2">
<input type="submit" value="Apply">
</form>
<p><a href="/mmc_active_dc.jsp">active</a> <a href="/mmc_inactive_dc.jsp">inactive</a> <a href="/mmc_cert_add.jsp?type=active">add</a></p>
</body></html>
