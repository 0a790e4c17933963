<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>High availability events</h1>
<%= result(request) %>
<p>Each setting is given as section__key (a "_" in the section stands for "-") and written to intscan.ini.</p>
<form method="post" action="<%= SERVLET_PATH %>interscanset">
<input type="hidden" name="fromurl" value="/notifications_ha_events.jsp">
<input type="hidden" name="desturl" value="/notifications_ha_events.jsp?confirm_status=1">
<input type="hidden" name="op" value="ha_event">
Daemon action: <input name="daemonaction" size="2"><br>
<input type="submit" value="Save">
</form>
</body></html>
