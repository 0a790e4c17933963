<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<p>Saved. <%= result(request) %></p>
</body></html>
