<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Digital certificates: inactive</h1>
<%= result(request) %>
<form method="post" action="<%= S %>mmccertset">
Operation: <select name="op"><option>inactive_delete</option><option>inactive_blacklist</option><option>inactive_blacklistremove</option><option>inactive_activate</option></select>
Certificate ID: <input name="certid"> Daemon action: <input name="daemonaction" size="2">
<input type="submit" value="Apply">
</form>
<p><a href="/mmc_active_dc.jsp">active</a> <a href="/mmc_inactive_dc.jsp">inactive</a> <a href="/mmc_cert_add.jsp?type=inactive">add</a></p>
</body></html>
