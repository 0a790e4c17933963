<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Deployment wizard: reverse proxy</h1>
<p>Certificate upload: <%= esc(session.getAttribute("uploadStatus")) %> <%= esc(session.getAttribute("certerrcode")) %></p>
<form method="post" enctype="multipart/form-data" action="/deploywizard/wizard.do?method=singlemode">
Go: <select name="page"><option>next</option><option>back</option></select><br>
HTTP port: <input name="httplistenport"> Protected servers: <input name="serverlist"><br>
HTTPS: <select name="enablehttps"><option>disabled</option><option>enabled</option></select> port: <input name="httpslistenport">
Upload: <select name="uploadmethod"><option>normal</option><option>force</option></select><br>
Certificate: <input type="file" name="certificate"> Key: <input type="file" name="key"> Passphrase: <input type="password" name="importca_passphrase"><br>
<input type="submit" value="Continue">
</form>
</body></html>
