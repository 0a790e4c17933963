<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>X-Forwarded-For header</h1>
<%= result(request) %>
<% if (request.getAttribute("deploymode") == null) { %><p><a href="<%= S %>HttpXForwardHeader?method=load">Load the current settings</a></p><% } %>
<p>Deployment mode: <%= x(request.getAttribute("deploymode")) %></p>
<form method="post" action="<%= S %>HttpXForwardHeader">
<input type="hidden" name="method" value="save">
Parse X-Forwarded-For: <input name="forward" value="<%= x(request.getAttribute("forward")) %>">
Action: <input name="forwardaction" value="<%= x(request.getAttribute("forwardaction")) %>">
<input type="submit" value="Save">
</form>
</body></html>
