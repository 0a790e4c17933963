<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "Approved file lists";
    AllowedListEntry kind = new AllowedFileListEntry(-2, "");
    String nameParam = "filelistname", saveOp = "httpfilepolicyapproved", exportOp = "httpfileapprovedexport";
%>
<html><body>
<%@ include file="/WEB-INF/jspf/allowedlist.jspf" %>
</body></html>
