<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Data interface</h1>
<%= result(request) %>
<form method="post" action="<%= SERVLET_PATH %>ManageIPConfig">
<input type="hidden" name="pageName" value="dataPage">
Host name changed: <select name="hostnameChanged"><option>no</option><option>yes</option></select> Host name: <input name="hostname"><br>
Interface changed: <select name="dataChanged"><option>no</option><option>yes</option></select>
Ping changed: <select name="dataPingChanged"><option>no</option><option>yes</option></select> Ping: <select name="enablePING"><option value="yes">enable</option><option value="no">disable</option></select><br>
Address changed: <select name="dataIPChanged"><option>no</option><option>yes</option></select>
Mode: <select name="dataMode"><option>static</option><option>dhcp</option></select> VLAN ID: <input name="vlanID" size="4"><br>
IP: <input name="ip"> Netmask: <input name="netmask"> Gateway: <input name="gateway"><br>
DNS changed: <select name="dnsChanged"><option>no</option><option>yes</option></select> Primary DNS: <input name="primaryDNS"> Secondary DNS: <input name="secondaryDNS"><br>
<input type="submit" value="Save">
</form>
<p><a href="/mgmt_ipConfig.jsp">management interface</a></p>
</body></html>
