<%@ include file="/WEB-INF/jspf/page.jspf" %>
<%@ page import="com.minezo.iwss.compliancetemplate.model.*" %>
<html><body>
<h1>DLP compliance template</h1>
<p><%= x(request.getAttribute("errorMsg")) %></p>
<% ComplianceTemplate t = (ComplianceTemplate) session.getAttribute("dlpTemplateDetail"); %>
<form method="post" action="/compliance_templates_edit.do">
Name: <input name="TemplateName" value="<%= t == null ? "" : x(t.getDisplayName()) %>">
Description: <input name="TemplateDescription" value="<%= t == null ? "" : x(t.getDescription()) %>"><br>
<p>Each rule is its building blocks joined by "AND"; the relation joins it to the next rule.</p>
<% if (t != null && t.getRules() != null) for (ComlianceTemplateRule r : t.getRules()) { StringBuilder sb = new StringBuilder();
     for (Object b : r.getEntity()) sb.append(sb.length() == 0 ? "" : "AND").append(b); %>
Rule: <input name="lstContent" value="<%= x(sb) %>" size="60"> Relation: <input name="lstSelectedRelation" value="<%= x(r.getOperation()) %>"><br>
<% } %>
New rule: <input name="lstContent" size="60"> Relation: <input name="lstSelectedRelation" value="OR"><br>
<input type="submit" value="Save">
</form>
<p><a href="/compliance_templates_init.do">templates</a></p>
</body></html>
