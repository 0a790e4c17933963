<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "ICAP";
    String method = "singlemode";
%>
<html><body>
<%@ include file="/WEB-INF/jspf/wizard.jspf" %>
<input type="hidden" name="singlemode" value="icap">
HTTP port: <input name="httplistenport"> X-Virus-ID: <input name="xvirusid"> X-Infection-Found: <input name="xinfection">
X-Authenticated-User: <input name="x-authen-user"> X-Authenticated-Groups: <input name="x-authen-group"><br>
<input type="submit" value="Continue">
</form>
</body></html>
