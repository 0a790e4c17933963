<%@ include file="/WEB-INF/jspf/page.jspf" %>
<%@ page import="com.minezo.iwss.compliancetemplate.model.*" %>
<html><body>
<h1>DLP compliance templates</h1>
<p><%= esc(request.getAttribute("errorMsg")) %></p>
<% ComplianceTemplateList list = (ComplianceTemplateList) session.getAttribute("dlpTemplateList");
   if (list == null) { %><p><a href="/compliance_templates_init.do">Load the templates</a></p><% } else { %>
<form method="post" action="/compliance_templates_delete.do">
<table border="1"><tr><th></th><th>ID</th><th>Name</th><th>Description</th><th>Built in</th></tr>
<% for (Object o : list.getPageList()) { ComplianceTemplate t = (ComplianceTemplate) o; %>
<tr><td><input type="checkbox" name="selectedTemplates" value="<%= esc(t.getDisplayName()) %>"></td><td><a href="/compliance_templates_initEdit.do?id=<%= esc(t.getGlobalName()) %>"><%= esc(t.getGlobalName()) %></a></td>
<td><%= esc(t.getDisplayName()) %></td><td><%= esc(t.getDescription()) %></td><td><%= t.getBuiltin() %></td></tr>
<% } %>
</table>
<p>Page <%= list.getPageNum() %> of <%= list.getTotalPage() %>, <%= list.getTotalTemplate() %> templates</p>
<input type="submit" value="Delete"> <input type="submit" value="Copy" formaction="/compliance_templates_copy.do"> <input type="submit" value="Export" formaction="/compliance_templates_export.do">
</form>
<form method="post" action="/compliance_templates_pageNum.do">
Page: <input name="pageNum" value="<%= list.getPageNum() %>" size="3"> Per page: <input name="numPerPage" value="<%= list.getPageSize() %>" size="3">
<input type="submit" value="Go"> <input type="submit" value="Page size" formaction="/compliance_templates_pageSize.do">
<input type="submit" value="First" formaction="/compliance_templates_firstPage.do"> <input type="submit" value="Previous" formaction="/compliance_templates_prevPage.do">
<input type="submit" value="Next" formaction="/compliance_templates_nextPage.do"> <input type="submit" value="Last" formaction="/compliance_templates_lastPage.do">
</form>
<% } %>
<form method="post" enctype="multipart/form-data" action="/compliance_templates_import.do">
Import templates: <input type="file" name="importFile"> <input type="submit" value="Import">
</form>
<p><a href="/compliance_templates_initAdd.do">Add a template</a></p>
</body></html>
