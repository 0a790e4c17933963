<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "summary";
    String method = "submit";
%>
<html><body>
<%@ include file="/WEB-INF/jspf/wizard.jspf" %>
<p>Choose "next" to apply the settings; the appliance then restarts its services or reboots.</p>
<input type="submit" value="Continue">
</form>
</body></html>
