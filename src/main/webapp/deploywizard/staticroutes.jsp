<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "static routes";
    String method = "staticroutes";
%>
<html><body>
<%@ include file="/WEB-INF/jspf/wizard.jspf" %>
Routes: <input name="itemValue" size="60"><br>
<input type="submit" value="Continue">
</form>
</body></html>
