<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    // One applied patch of the lists that SysPatchList reads: patchId, and os=1 for an OS patch.
    SysPatchList.initList();
    boolean os = "1".equals(request.getParameter("os"));
    int id = -1;
    try { id = Integer.parseInt(request.getParameter("patchId")); } catch (Exception e) { }
    SystemPatch p = os ? SysPatchList.getOSPatchByID(id) : SysPatchList.get(id);
%>
<html><head><title>Patch details</title></head><body>
<h2>Patch details</h2>
<% if (p == null) { %><p>No such patch.</p><% } else { %>
<table border="1">
<tr><td>Patch</td><td><%= esc(p.getName()) %></td></tr>
<tr><td>Title</td><td><%= esc(p.getInfo()) %></td></tr>
<tr><td>Description</td><td><%= esc(p.getDesc()) %></td></tr>
<tr><td>Applied</td><td><%= esc(p.getInstallDateStr()) %></td></tr>
<tr><td>Interrupted on removal</td><td><%= esc(p.getAffectedComp()) %></td></tr>
</table>
<% if (!os && p.canUnInstall()) { %>
<form method="post" action="<%= SERVLET_PATH %>ManagePatches?action=uninstall">
<input type="hidden" name="patchName" value="<%= esc(p.getName()) %>"><input type="hidden" name="patchId" value="<%= p.getId() %>">
<input type="submit" value="Uninstall"></form>
<% } } %>
</body></html>
