<%@ include file="/WEB-INF/jspf/page.jspf" %>
<%@ page import="com.minezo.api.administration.*" %>
<html><body>
<h1>Administrator accounts</h1>
<%= result(request) %>
<table border="1"><tr><th>Account</th><th>Type</th><th>Name</th><th>Role</th><th>Description</th></tr>
<% for (Object o : AdministrationManager.getAccountList()) { AdministrationAccount a = (AdministrationAccount) o; %>
<tr><td><%= esc(a.getAccountName()) %></td><td><%= a.getAccountType() %></td><td><%= esc(a.getCommonName()) %></td><td><%= esc(a.getRoleName()) %></td><td><%= esc(a.getAccountDescription()) %></td></tr>
<% } %>
</table>
<form method="post" action="<%= SERVLET_PATH %>updateaccountadministration">
Operation: <select name="accountop"><option>add</option><option>review</option><option>delete</option></select>
Type: <select name="accounttype"><option value="0">0 local</option><option value="1">1 LDAP user</option><option value="2">2 LDAP group</option></select><br>
Local account: <input name="accountnamelocal"> LDAP account: <input name="accountnameldap"> Account to change: <input name="accountname">
Common name: <input name="commonname"><br>
Password: <input type="password" name="PASS1"> Description: <input name="description">
Role: <select name="roleid"><% for (Object o : AdministrationManager.getRoleList()) { AdministrationRole r = (AdministrationRole) o; %><option value="<%= r.getRoleID() %>"><%= esc(r.getRoleName()) %></option><% } %></select><br>
<input type="submit" value="Submit">
</form>
<p><a href="/role_management.jsp">roles</a></p>
</body></html>
