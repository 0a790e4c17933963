<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Configuration replication</h1>
<%= result(request) %>
<% IWSSINI ccr = new IWSSINI(com.minezo.iwss.gui.servlet.ReplicationSet.INTSCAN_INI); %>
<p>Role (0 none, 1 source, 2 receiver): <%= esc(ccr.GetKeyValue("CCR", "server_role")) %>, last update: <%= esc(ccr.GetKeyValue("CCR", "LastUpdateTime")) %></p>
<table border="1"><tr><th>Receiver</th></tr>
<% try { for (Map<String, String> d : ReplicationManager.getAllDevices()) { %><tr><td><%= esc(d) %></td></tr><% } } catch (Exception e) { %><tr><td><%= esc(e) %></td></tr><% } %>
</table>
<form method="post" action="<%= SERVLET_PATH %>ReplicationSet">
Operation: <select name="op"><option>setsource</option><option>setreceiver</option><option>unset</option><option>delete</option><option>replicate</option></select><br>
Source IP: <input name="sourceIP"> Port: <input name="port"> Protocol: <select name="protocol"><option>http</option><option>https</option></select>
User: <input name="user"> Password: <input type="password" name="passwd"><br>
Receiver to delete: <input name="device"> Receivers to replicate to: <input name="devicelist"> Type: <input name="type" size="2"><br>
<input type="submit" value="Submit">
</form>
</body></html>
