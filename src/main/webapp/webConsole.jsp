<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Web console</h1>
<%= result(request) %>
<p>Console: <%= ini("http", "iscan_web_server") %>, certificate uploaded: <%= esc(com.minezo.iwss.gui.servlet.WebconsoleAction.getCertUploadDate()) %></p>
<form method="post" enctype="multipart/form-data" action="<%= SERVLET_PATH %>WebconsoleAction?action=upload">
Keystore: <input type="file" name="file"> <input type="submit" value="Upload">
</form>
<form method="post" action="<%= SERVLET_PATH %>WebconsoleAction">
<input type="hidden" name="action" value="changeMode">
Mode: <select name="modeType"><option>http</option><option>https</option></select>
HTTP port: <input name="httpPort"> HTTPS port: <input name="sslPort"> Keystore password: <input type="password" name="sslPassword">
<input type="submit" value="Apply">
</form>
</body></html>
