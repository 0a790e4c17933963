<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>X-Forwarded-For header</h1>
<%= result(request) %>
<% if (request.getAttribute("deploymode") == null) { %><p><a href="<%= SERVLET_PATH %>HttpXForwardHeader?method=load">Load the current settings</a></p><% } %>
<p>Deployment mode: <%= esc(request.getAttribute("deploymode")) %></p>
<form method="post" action="<%= SERVLET_PATH %>HttpXForwardHeader">
<input type="hidden" name="method" value="save">
Parse X-Forwarded-For: <input name="forward" value="<%= esc(request.getAttribute("forward")) %>">
Action: <input name="forwardaction" value="<%= esc(request.getAttribute("forwardaction")) %>">
<input type="submit" value="Save">
</form>
</body></html>
