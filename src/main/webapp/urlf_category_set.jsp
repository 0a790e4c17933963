<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>URL category mapping</h1>
<%= result(request) %>
<table border="1"><tr><th>Category</th><th>Vendor category</th><th>Name</th></tr>
<% try { UrlCategoryMapping m = new UrlCategoryMapping(); m.ReadData(0);
     for (int i = 0; i < m.getLength(); i++) { UrlCategoryMapping.URLMappingTable t = m.GetURLMappingData(i); %>
<tr><td><%= t.trendid %></td><td><%= t.vendorid %></td><td><%= esc(t.vendorname) %></td></tr>
<% } } catch (Exception e) { %><tr><td colspan="3"><%= esc(e) %></td></tr><% } %>
</table>
<form method="post" action="<%= SERVLET_PATH %>urlfcatset">
Category: <input name="trendid"> Vendor categories: <input name="vendorid"> <input name="vendorid"> <input name="vendorid">
Daemon action: <input name="daemonaction" size="2"> <input type="submit" value="Save">
</form>
<p><a href="/urlfiltering.jsp">URL filtering</a></p>
</body></html>
