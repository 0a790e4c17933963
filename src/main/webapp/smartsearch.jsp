<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Policy search</h1>
<% String name = request.getParameter("name"), type = request.getParameter("type");
   if (name != null && type != null) { %>
<p>Search: <%= esc(SmartPolicyQuery.SearchType(name + "|" + type)) %></p>
<% } %>
<form method="post" action="/smartsearch.jsp">
Name: <input name="name" value="<%= esc(name) %>">
<select name="type"><option value="1">User</option><option value="2">Group</option><option value="3">Search the directory</option></select>
<input type="submit" value="Search">
</form>
</body></html>
