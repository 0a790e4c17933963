<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Deployment wizard</h1>
<p>The wizard could not go on. <a href="/deploywizard/wizard.do?method=welcome">Start again</a></p>
</body></html>
