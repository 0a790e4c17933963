<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>High availability: active-active</h1>
<%= result(request) %>
<p>Mode (0 off, 1 active-active, 2 active-standby): <%= ini("HaProxy", "mode") %>, role: <%= ini("HaProxy", "role") %>,
 standby VIP: <%= ini("HaProxyActiveStandby", "vip") %> <%= ini("HaProxyActiveStandby", "vip6") %></p>
<form method="post" action="<%= SERVLET_PATH %>HaProxySet">
Operation: <select name="op"><option>register</option><option>unregister</option><option>produceConfig</option><option>removeConfig</option></select><br>
Source IP: <input name="sourceIP"> Port: <input name="port"> Protocol: <select name="protocol"><option>http</option><option>https</option></select>
User: <input name="user"> Password: <input type="password" name="passwd"><br>
VIP: <input name="vip"> IPv6 VIP: <input name="vip6"> State: <select name="state"><option>MASTER</option><option>BACKUP</option></select> Device to unregister: <input name="deviceIP"><br>
<input type="submit" value="Submit">
</form>
<p><a href="/ha_proxy_active_active.jsp">active-active</a> <a href="/ha_proxy_active_standby.jsp">active-standby</a></p>
</body></html>
