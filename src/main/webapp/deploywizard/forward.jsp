<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "forward proxy";
    String method = "singlemode";
%>
<html><body>
<%@ include file="/WEB-INF/jspf/wizard.jspf" %>
<input type="hidden" name="singlemode" value="forward">
HTTP port: <input name="httplistenport"> Upstream proxy: <input name="upstream"> server: <input name="proxyserver"> port: <input name="portnumber"><br>
Guest login: <input name="guestlogin"> guest port: <input name="guestport"> Administrator e-mail: <input name="email"><br>
Update connection: <input name="updateConnection"> server: <input name="updateConnectionServer"> port: <input name="updateConnectionPort"><br>
<input type="submit" value="Continue">
</form>
</body></html>
