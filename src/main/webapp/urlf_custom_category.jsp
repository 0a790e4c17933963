<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "Custom URL categories";
    AllowedListEntry kind = new CustomCategoryListEntry(-2, "", "");
    String nameParam = "urllistname", saveOp = "customcategoryurl", exportOp = "httpcustomcategoryexport";
%>
<html><body>
<%@ include file="/WEB-INF/jspf/allowedlist.jspf" %>
</body></html>
