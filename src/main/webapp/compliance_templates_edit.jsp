<%@ include file="/WEB-INF/jspf/page.jspf" %>
<%@ page import="com.minezo.iwss.compliancetemplate.model.*" %><%!
    /* A rule as ComplianceTemplatesAction.addOrEdit reads it: "P:<entity>(<hits>)" and "K:<keyword>",
       the blocks of a rule joined by AND, the entities of a block by OR. */
    static String rule(ComlianceTemplateRule r) {
        StringBuilder sb = new StringBuilder();
        for (ComplianceTemplateBuildingBlock b : r.getEntity()) {
            if (b.getOperation() != null && b.getOperation().length() > 0) sb.append(' ').append(b.getOperation()).append(' ');
            sb.append(ComplianceTemplateInterface.SOURCE_TYPE_ENTITY.equals(b.getSourceType())
                    ? "P:" + b.getSourceName() + "(" + b.getEntityHits() + ")" : "K:" + b.getSourceName());
        }
        return sb.toString();
    }
%><%
    // The entities and keywords that initAdd/initEdit put in the session; each rule row offers them
    // (one entity or keyword per new rule), an existing rule also keeps its own content. The
    // "one rule more/less" buttons come back here with what was entered, so only whole rows are saved.
    ComplianceTemplate t = (ComplianceTemplate) session.getAttribute("dlpTemplateDetail");
    List<String[]> choices = new ArrayList<String[]>();
    for (String key : new String[] {"dlpSupportedEntityList", "dlpSupportedKeywordList"}) {
        List l = (List) session.getAttribute(key);
        if (l != null) for (Object o : l) { ComplianceTemplateEntity e = (ComplianceTemplateEntity) o;
            choices.add(new String[] {(key.contains("Entity") ? "P:" + e.getSourceName() + "(1)" : "K:" + e.getSourceName()),
                    (key.contains("Entity") ? "Entity: " : "Keyword: ") + e.getSourceDisplayName()}); }
    }
    List<ComlianceTemplateRule> have = t == null || t.getRules() == null ? new ArrayList<ComlianceTemplateRule>() : t.getRules();
    String[] content = request.getParameterValues("lstContent"), relation = request.getParameterValues("lstSelectedRelation");
    int n = Math.max(have.size(), 1);
    try { n = Math.max(1, Integer.parseInt(request.getParameter("rules"))); } catch (NumberFormatException e) { }
    String name = request.getParameter("TemplateName") != null ? request.getParameter("TemplateName") : t == null ? "" : t.getDisplayName();
    String desc = request.getParameter("TemplateDescription") != null ? request.getParameter("TemplateDescription") : t == null ? "" : t.getDescription();
    int shown = 0;
%>
<html><body>
<h1>DLP compliance template</h1>
<p><%= esc(request.getAttribute("errorMsg")) %></p>
<% if (choices.isEmpty()) { %><p>No entities or keywords are known: import templates with their entities first.</p><% } %>
<form method="post" action="/compliance_templates_edit.do">
Name: <input name="TemplateName" value="<%= esc(name) %>">
Description: <input name="TemplateDescription" value="<%= esc(desc) %>"><br>
<p>Each rule is its building blocks joined by "AND"; the relation joins it to the next rule.</p>
<% for (int i = 0; i < n; i++) {
     String cur = content != null && i < content.length ? content[i] : i < have.size() ? rule(have.get(i)) : null;
     String op = relation != null && i < relation.length ? relation[i] : i < have.size() ? have.get(i).getOperation() : "SKIP";
     boolean listed = false;
     for (String[] c : choices) listed |= c[0].equals(cur);
     if (choices.isEmpty() && cur == null) continue;
     shown++; %>
Rule <%= i + 1 %>: <select name="lstContent"><% if (cur != null && !listed) { %><option value="<%= esc(cur) %>" selected><%= esc(cur) %></option><% }
     for (String[] c : choices) { %><option value="<%= esc(c[0]) %>"<%= c[0].equals(cur) ? " selected" : "" %>><%= esc(c[1]) %></option><% } %></select>
Relation: <select name="lstSelectedRelation"><% for (String o : new String[] {"SKIP", "AND", "OR"}) { %>
<option value="<%= o %>"<%= o.equals(op) || (o.equals("SKIP") && "".equals(op)) ? " selected" : "" %>><%= o.equals("SKIP") ? "none" : o %></option><% } %></select><br>
<% } %>
<% if (!choices.isEmpty()) { %><button name="rules" value="<%= n + 1 %>" formaction="/compliance_templates_edit.jsp" formmethod="get">One rule more</button>
<% if (n > 1) { %><button name="rules" value="<%= n - 1 %>" formaction="/compliance_templates_edit.jsp" formmethod="get">One rule less</button><% } } %>
<% if (shown > 0) { %><input type="submit" value="Save"><% } %>
</form>
<p><a href="/compliance_templates_init.do">templates</a></p>
</body></html>
