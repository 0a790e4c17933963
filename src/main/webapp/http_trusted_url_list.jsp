<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "Approved URL lists";
    AllowedListEntry kind = new AllowedURLListEntry(-2, "");
    String nameParam = "urllistname", saveOp = "httpurlpolicyapproved", exportOp = "httpurlapprovedexport";
%>
<html><body>
<%@ include file="/WEB-INF/jspf/allowedlist.jspf" %>
</body></html>
