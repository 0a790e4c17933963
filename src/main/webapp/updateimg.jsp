<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>System update</h1>
<%= result(request) %>
<form method="post" enctype="multipart/form-data" action="<%= SERVLET_PATH %>updateimgset">
Update image: <input type="file" name="imagefile"> <input type="submit" value="Upload and install">
</form>
</body></html>
