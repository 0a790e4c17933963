<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>User identification</h1>
<%= result(request) %>
<p>Solution: <%= ini("user-identification", "user_identification_solution") %>,
 captive portal: <%= ini("LDAP-Setting", "captive_portal") %>, guest policy: <%= ini("LDAP-Setting", "guest_policy") %>,
 domain cookie: <%= ini("cookie-authentication", "enable_domain_cookie") %>, NTLM: <%= ini("LDAP-Setting", "NTLM") %>,
 LDAP mode: <%= ini("commonldap/LdapSetting.ini", "General", "LdapMode") %>, domains: <%= ini("commonldap/LdapSetting.ini", "LDAP_Setting", "DomainNum") %></p>
<h2>Authentication</h2>
<form method="post" action="<%= S %>AuthItemController">
<input type="hidden" name="op" value="save">
Method: <select name="auth_method"><option value="0">no captive portal</option><option value="1">captive portal</option></select>
Mode: <input name="mode1" value="basic"><br>
TTL type: <input name="ttl_type"> Expire time: <input name="expire_time"><br>
Guest: <input type="checkbox" name="guest_enable" value="true"> Domain cookie: <input type="checkbox" name="cookie_enable" value="true">
Captive portal: <input name="captive_portal" value="<%= ini("LDAP-Setting", "captive_portal") %>"><br>
Service account: <input name="serviceAccount"> Password: <input type="password" name="password"> Domain: <input name="domainName">
<input type="hidden" name="encry" value="0"><br>
<input type="submit" value="Save">
</form>
<h2>Domains</h2>
<form method="post" action="<%= S %>DomainController">
Operation: <select name="op"><option>save</option><option>add</option><option>delDomain</option><option>other</option></select>
Domain ID: <input name="domainID"> Enable: <input name="enable"><br>
Method (0 no captive portal, 1 captive portal): <input name="auth_method"> TTL type: <input name="ttl_type"> Expire time: <input name="expire_time"><br>
Guest: <input type="checkbox" name="guest_enable" value="true"> Domain cookie: <input type="checkbox" name="cookie_enable" value="true"> Captive portal: <input name="captive_portal"><br>
Controller IP: <input name="ip"> port: <input name="port"><br>
<input type="submit" value="Submit">
</form>
<p><a href="/http_config_captive_portal.jsp">captive portal</a></p>
</body></html>
