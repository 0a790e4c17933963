<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Management interface</h1>
<%= result(request) %>
<form method="post" action="<%= SERVLET_PATH %>ManageIPConfig">
<input type="hidden" name="pageName" value="mgmtPage">
Changed: <select name="managementChanged"><option>no</option><option>yes</option></select>
Status: <select name="managementStatus"><option>enable</option><option>disable</option></select><br>
Interface changed: <select name="mgmtNicChanged"><option>no</option><option>yes</option></select> Interface: <input name="nicselect"><br>
Ping changed: <select name="mgmtPingChanged"><option>no</option><option>yes</option></select> Ping: <select name="managementEnablePING"><option value="yes">enable</option><option value="no">disable</option></select><br>
Address changed: <select name="mgmtIPChanged"><option>no</option><option>yes</option></select> IP: <input name="managementIP"> Netmask: <input name="managementNetmask"><br>
<input type="submit" value="Save">
</form>
<p><a href="/data_ipConfig.jsp">data interface</a></p>
</body></html>
