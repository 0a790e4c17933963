<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The console's log-on form; uilogonsubmit.jsp checks the account. --%>
<!DOCTYPE html>
<html>
<head><title>IWSS web console - Log On</title></head>
<body>
<h1>IWSS web console</h1>
<% if (request.getParameter("failed") != null) { %>
<p>Wrong user name or password.</p>
<% } %>
<form method="post" action="/uilogonsubmit.jsp">
  <p><label>User name: <input type="text" name="uid"></label></p>
  <p><label>Password: <input type="password" name="passwd"></label></p>
  <p><input type="submit" value="Log On"></p>
</form>
</body>
</html>
