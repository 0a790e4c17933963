<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Add a certificate</h1>
<%= result(request) %>
<% String t = "inactive".equals(request.getParameter("type")) ? "inactive" : "active"; %>
<form method="post" enctype="multipart/form-data" action="<%= SERVLET_PATH %>mmccertset">
<input type="hidden" name="op" value="<%= t %>_cert_add">
Certificate file: <input type="file" name="importedfile"><br>
Or an Internet Explorer certificate (<input type="checkbox" name="certtype" value="ie">): <input type="file" name="newimportedfile"><br>
Daemon action: <input name="daemonaction" size="2" value="0"> <input type="submit" value="Add">
</form>
<p><a href="/mmc_<%= t %>_dc.jsp">back</a></p>
</body></html>
