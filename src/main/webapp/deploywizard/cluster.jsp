<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "cluster";
    String method = "clusternetwork";
%>
<html><body>
<%@ include file="/WEB-INF/jspf/wizard.jspf" %>
<input type="submit" value="Continue">
</form>
</body></html>
