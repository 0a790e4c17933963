<%@ include file="/WEB-INF/jspf/page.jspf" %>
<%@ page import="com.minezo.api.administration.*" %>
<html><body>
<h1>Roles</h1>
<%= result(request) %>
<table border="1"><tr><th>ID</th><th>Role</th><th>Description</th><th>Rights</th></tr>
<% for (Object o : AdministrationManager.getRoleList()) { AdministrationRole r = (AdministrationRole) o; %>
<tr><td><%= r.getRoleID() %></td><td><%= esc(r.getRoleName()) %></td><td><%= esc(r.getRoleDescription()) %></td><td><%= esc(r.getRoleValue()) %></td></tr>
<% } %>
</table>
<form method="post" action="<%= SERVLET_PATH %>updaterolemanagement">
Operation: <select name="roleop"><option>add</option><option>review</option><option>delete</option></select> Role ID (review): <input name="roleid" size="4"><br>
Name: <input name="rolename"> Description: <input name="description">
<input type="hidden" name="displaytype" value="1"><input type="hidden" name="endusersjsondata" value="all"><br>
<% for (Object o : MenuGroup.getMenuGroupList()) { MenuGroup g = (MenuGroup) o; %>
<%= esc(g.getGroupName()) %>: <select name="group<%= g.getGroupID() %>"><option value="0">none</option><option value="1">read</option><option value="3">read and write</option></select><br>
<% } %>
<input type="submit" value="Submit">
</form>
<p><a href="/login_accounts.jsp">accounts</a></p>
</body></html>
