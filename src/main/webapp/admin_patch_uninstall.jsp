<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Uninstall a patch</h1>
<%= result(request) %>
<form method="post" action="<%= SERVLET_PATH %>ManagePatches">
<input type="hidden" name="action" value="uninstall">
Patch ID: <input name="patchId" value="<%= esc(request.getParameter("patchId")) %>"> Name: <input name="patchName" value="<%= esc(request.getParameter("patchName")) %>">
<input type="submit" value="Uninstall">
</form>
<form method="post" action="<%= SERVLET_PATH %>ManagePatches">
<input type="hidden" name="action" value="checkRollback"><input type="hidden" name="patchId" value="<%= esc(request.getParameter("patchId")) %>"><input type="submit" value="Check">
</form>
<p><a href="/admin_patch_mgmt.jsp">Patches</a></p>
</body></html>
