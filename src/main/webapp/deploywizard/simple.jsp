<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "transparent bridge (simple)";
    String method = "singlemode";
%>
<html><body>
<%@ include file="/WEB-INF/jspf/wizard.jspf" %>
<input type="hidden" name="singlemode" value="simple">
HTTP port: <input name="httplistenport"> Administrator e-mail: <input name="emailaddress"><br>
<input type="submit" value="Continue">
</form>
</body></html>
