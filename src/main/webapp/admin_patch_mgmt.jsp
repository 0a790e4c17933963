<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Patches</h1>
<%= result(request) %>
<% SysPatchList.initList(); %>
<table border="1"><tr><th>ID</th><th>Name</th><th>Installed</th><th></th></tr>
<% for (Object o : SysPatchList.getList()) { SystemPatch p = (SystemPatch) o; %>
<tr><td><%= p.getId() %></td><td><%= esc(p.getName()) %></td><td><%= esc(p.getInstallDateStr()) %></td>
<td><% if (p.canUnInstall()) { %><a href="/admin_patch_uninstall.jsp?patchId=<%= p.getId() %>&amp;patchName=<%= esc(java.net.URLEncoder.encode(String.valueOf(p.getName()), "UTF-8")) %>">uninstall</a><% } %></td></tr>
<% } %>
</table>
<form method="post" enctype="multipart/form-data" action="<%= SERVLET_PATH %>ManagePatches?action=upload">
Patch file: <input type="file" name="file"> <input type="submit" value="Upload">
</form>
</body></html>
