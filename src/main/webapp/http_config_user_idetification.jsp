<%@ include file="/WEB-INF/jspf/page.jspf" %>
<%! static final String LDAP = "commonldap/LdapSetting.ini";
    static String on(String value, String attr) { return "yes".equals(value) ? " " + attr : ""; } %>
<html><body>
<h1>User identification</h1>
<%= result(request) %>
<p>Solution: <%= ini("user-identification", "user_identification_solution") %>,
 captive portal: <%= ini("LDAP-Setting", "captive_portal") %>, guest policy: <%= ini("LDAP-Setting", "guest_policy") %>,
 domain cookie: <%= ini("cookie-authentication", "enable_domain_cookie") %>, NTLM: <%= ini("LDAP-Setting", "NTLM") %>,
 LDAP mode: <%= ini(LDAP, "General", "LdapMode") %>, domains: <%= ini(LDAP, "LDAP_Setting", "DomainNum") %></p>
<h2>Authentication</h2>
<form method="post" action="<%= SERVLET_PATH %>AuthItemController">
<input type="hidden" name="op" value="save">
Method: <select name="auth_method"><option value="0">no captive portal</option><option value="1"<%= on(ini("LDAP-Setting", "captive_portal"), "selected") %>>captive portal</option></select>
Mode: <input name="mode1" value="basic"><br>
TTL type: <input name="ttl_type" value="<%= ini(LDAP, "General", "ttl_type") %>"> Expire time: <input name="expire_time" value="<%= ini(LDAP, "General", "ttl") %>"><br>
Guest: <input type="checkbox" name="guest_enable" value="true"<%= on(ini("LDAP-Setting", "guest_policy"), "checked") %>>
 Domain cookie: <input type="checkbox" name="cookie_enable" value="true"<%= on(ini("cookie-authentication", "enable_domain_cookie"), "checked") %>><br>
<% String portalPage = null;
   try { portalPage = IWSSUtil.readContentFromFile(IWSSInfo.GetKeyValue("LDAP-Setting", "captive_portal_page_path")); } catch (Exception e) { } %>
Captive portal page:<br><textarea name="captive_portal" rows="6" cols="80"><%= esc(portalPage) %></textarea><br>
Service account: <input name="serviceAccount"> Password: <input type="password" name="password"> Domain: <input name="domainName">
<input type="hidden" name="encry" value="true"><br>
<input type="submit" value="Save">
</form>
<h2>Domains</h2>
<table border="1"><tr><th>ID</th><th>Vendor</th><th>Base DN</th><th>Servers</th><th>Authentication</th></tr>
<% try {
       IWSSINI ldap = new IWSSINI(IWSSInfo.GetWorkPath() + LDAP);
       int n = Integer.parseInt(ldap.GetKeyValue("LDAP_Setting", "DomainNum"));
       for (int i = 0; i < n; i++) {
           String d = "Domain_" + i; %>
<tr><td><%= esc(ldap.GetKeyValue(d, "id")) %></td><td><%= esc(ldap.GetKeyValue(d, "LDAPVendor")) %></td><td><%= esc(ldap.GetKeyValue(d, "BDN")) %></td>
<td><%= esc(ldap.GetKeyValue(d, "Hostname")) %></td><td><%= esc(ldap.GetKeyValue(d, "Authentication")) %></td></tr>
<%     }
   } catch (Exception e) { } %>
</table>
<form method="post" action="<%= SERVLET_PATH %>DomainController">
<input type="hidden" name="op" value="add">
Server type: <select name="serverType"><option value="0">Microsoft Active Directory</option><option value="1">Linux OpenLDAP Directory</option>
<option value="2">Sun LDAP</option><option value="3">Novell eDirectory</option></select>
Base DN: <input name="name"> Administrator: <input name="server"> Password: <input type="password" name="pw"><br>
Authentication: <select name="mode"><option>simple</option><option>digest-md5</option><option>kerberos</option></select>
 Kerberos realm: <input name="realm"> domain: <input name="domain"> KDC: <input name="adminServer"> KDC port: <input name="portNumber"><br>
Controller IP: <input name="ip"> port: <input name="port" value="389"><br>
Second controller: <input type="checkbox" name="enable" value="true"> IP: <input name="ip"> port: <input name="port" value="389">
 <select name="relationship"><option value="1">failover</option><option value="2">round robin</option></select><br>
TTL type: <input name="ttl_type" value="<%= ini(LDAP, "General", "ttl_type") %>"> Expire time: <input name="expire_time" value="<%= ini(LDAP, "General", "ttl") %>"><br>
<input type="submit" value="Add">
</form>
<form method="post" action="<%= SERVLET_PATH %>DomainController">
<input type="hidden" name="op" value="delDomain">
Domain ID: <input name="domainID"> <input type="submit" value="Delete">
</form>
<p><a href="/http_config_captive_portal.jsp">captive portal</a></p>
</body></html>
