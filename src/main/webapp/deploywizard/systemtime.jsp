<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "system time";
    String method = "systemtime";
%>
<html><body>
<%@ include file="/WEB-INF/jspf/wizard.jspf" %>
Set time: <select name="settimeRadio"><option value="manual">manual</option><option value="ntp">NTP</option></select>
Date: <input name="manualDate"> Time: <input name="manualTime"><br>
NTP servers: <input name="primaryNTP"> <input name="secondaryNTP"> Synchronize: <input name="autoSyn"> <input name="deploySyn"> Interval: <input name="interval"><br>
Time zone: <input name="continent"> / <input name="city"><br>
<input type="submit" value="Continue">
</form>
</body></html>
