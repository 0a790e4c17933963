<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Hardware status</h1>
<% if (session.getAttribute("hardware_install") == null) { %><p><a href="/gpb/status.do?method=loadConfiguration">Load the hardware status</a></p><% } %>
<p>Sensors installed: <%= x(session.getAttribute("hardware_install")) %></p>
<pre><%= x(session.getAttribute("hardware_info")) %></pre>
</body></html>
