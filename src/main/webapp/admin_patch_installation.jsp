<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Install a patch</h1>
<%= result(request) %>
<% SystemPatch p = (SystemPatch) session.getAttribute("newPatch"); if (p != null) { %>
<p>Patch <%= esc(p.getName()) %>: <%= esc(p.getDesc()) %> (<%= esc(p.getInfo()) %>)</p>
<% } %>
<form method="post" action="<%= SERVLET_PATH %>ManagePatches">
<input type="hidden" name="action" value="install"><input type="submit" value="Install">
</form>
<p><a href="/admin_patch_mgmt.jsp">Cancel</a></p>
</body></html>
