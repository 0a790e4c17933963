<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Patch in progress</h1>
<%= result(request) %>
<% PatchStatus st = (PatchStatus) session.getAttribute("patchStatusObj"); if (st != null) { %>
<p>Patch <%= esc(st.getPatchId()) %>: installed <%= st.isInstallDone() %> <%= esc(st.getInstallMsg()) %>, rolled back <%= st.isRollbackdone() %> <%= esc(st.getRollbackMsg()) %></p>
<% } %>
<form method="post" action="<%= SERVLET_PATH %>ManagePatches">
<select name="action"><option>checkInstall</option><option>checkRollback</option></select><input type="submit" value="Check">
</form>
</body></html>
