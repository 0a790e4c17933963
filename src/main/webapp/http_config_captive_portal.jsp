<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Captive portal</h1>
<%= result(request) %>
<p>Port: <%= ini("LDAP-Setting", "captive_portal_port") %>, page: <%= ini("LDAP-Setting", "captive_portal_page_path") %>,
 logo uploaded: <%= esc(com.minezo.iwss.gui.servlet.CaptivePortalUpload.getUploadDate()) %></p>
<form method="post" enctype="multipart/form-data" action="<%= SERVLET_PATH %>CaptivePortalUpload?action=upload">
Logo (PNG, GIF or JPEG, at most 1 MB): <input type="file" name="file">
<input type="submit" value="Upload">
</form>
<p><a href="/http_config_user_idetification.jsp">user identification</a></p>
</body></html>
