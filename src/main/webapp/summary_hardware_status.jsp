<%@ include file="/WEB-INF/jspf/page.jspf" %>
<%@ page import="com.minezo.iwss.deploywizard.model.HardwareStatus" %>
<html><body>
<h1>Hardware status</h1>
<% if (session.getAttribute("hardware_install") == null) { %><p><a href="/gpb/status.do?method=loadConfiguration">Load the hardware status</a></p><% } %>
<p>Sensors installed: <%= esc(session.getAttribute("hardware_install")) %></p>
<table border="1"><tr><th>Type</th><th>Status</th><th>Information</th></tr>
<% Object info = session.getAttribute("hardware_info");
   if (info != null) for (Object o : (List) info) { HardwareStatus h = (HardwareStatus) o; %>
<tr><td><%= esc(h.getType()) %></td><td><%= esc(h.getStatus()) %></td><td><%= esc(h.getInfomation()) %></td></tr>
<% } %>
</table>
</body></html>
