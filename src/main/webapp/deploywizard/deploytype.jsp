<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Deployment wizard: deployment type</h1>
<% if (session.getAttribute("olddeploymode") == null) { %><p><a href="/deploywizard/wizard.do?method=welcome">Start the wizard</a></p><% } %>
<p>Current mode: <%= esc(session.getAttribute("olddeploymode")) %>, in cluster: <%= esc(session.getAttribute("incluster")) %>, interfaces: <%= esc(session.getAttribute("ethcount")) %></p>
<form method="post" action="/deploywizard/wizard.do">
<input type="hidden" name="method" value="modechoose">
Mode: <select name="radioDeployMethod_hidden"><option>forward</option><option>reverse</option><option>simple</option><option>icap</option><option>wccp</option><option>bridge</option><option>cluster</option></select>
Cluster role: <select name="radioClusterType_hidden"><option>parent</option><option>child</option></select>
<input type="submit" value="Continue">
</form>
</body></html>
