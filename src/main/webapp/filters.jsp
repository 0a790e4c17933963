<%@ include file="/WEB-INF/jspf/page.jspf" %>
<%@ page import="com.minezo.iwss.inspection.*" %>
<html><body>
<h1>HTTP inspection filters</h1>
<%= result(request) %>
<% SDF sdf = UIPolicy.getSessionSDF(request); %>
<form method="post" action="<%= SERVLET_PATH %>filterset">
<input type="hidden" name="fromurl" value="/filters.jsp">
<table border="1"><tr><th></th><th>ID</th><th>Name</th><th>Note</th><th>Mode</th></tr>
<% if (sdf != null) for (ScanSetType f : sdf.getFilter()) { %>
<tr><td><input type="checkbox" name="listid" value="<%= f.getID() %>"></td><td><%= f.getID() %></td><td><%= esc(f.getName()) %></td><td><%= esc(f.getNote()) %></td><td><%= f.getMode() %></td></tr>
<% } %>
</table>
<select name="op"><option>delete</option><option>save</option><option>export</option></select> Daemon action: <input name="daemonaction" size="2"> <input type="submit" value="Apply">
</form>
<h2>Add or change a filter</h2>
<form method="post" action="<%= SERVLET_PATH %>filterset">
<input type="hidden" name="fromurl" value="/filters.jsp">
<select name="op"><option>add</option><option>update</option></select> Filter ID (update): <input name="listid" size="4"><br>
Name: <input name="filtername"> Description: <input name="description"><br>
Mode: <select name="radiobutton"><option>basic</option><option>advance</option></select>
Direction: <select name="httpmode"><option>request</option><option>response</option></select><br>
<input type="checkbox" name="request_method" value="1"> Method: <input name="request_method_content"><br>
<input type="checkbox" name="url_host" value="1"> Host: <input name="url_host_content"><br>
<input type="checkbox" name="url_path" value="1"> Path: <input name="url_path_content"><br>
<input type="checkbox" name="url_query" value="1"> Query: <input name="url_query_content"><br>
<input type="checkbox" name="request_header" value="1"> Header: <input name="header_name">
<select name="header_op"><option>equal</option><option>not_equal</option><option>contain</option><option>not_contain</option></select> <input name="header_value"><br>
Advanced patterns: <textarea name="advanced_patterns"></textarea><br>
<input type="submit" value="Submit">
</form>
<h2>Import</h2>
<form method="post" enctype="multipart/form-data" action="<%= SERVLET_PATH %>filterset">
<input type="hidden" name="op" value="import"><input type="hidden" name="fromurl" value="/filters.jsp">
File: <input type="file" name="importedfile"> Postfix for duplicate names: <input name="duplicate_postfix" value="copy"> <input type="submit" value="Import">
</form>
<p><a href="/inspection_policy_list.jsp">inspection policies</a></p>
</body></html>
