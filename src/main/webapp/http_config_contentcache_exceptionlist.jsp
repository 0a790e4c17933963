<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Content cache: exception list</h1>
<p>Import: <%= esc(session.getAttribute("importSuccess")) %></p>
<%
    Object l = session.getAttribute("urllists");
    StringBuilder lists = new StringBuilder();
    if (l instanceof Object[]) for (Object u : (Object[]) l) lists.append(u).append(';');
    else if (l instanceof Collection) for (Object u : (Collection) l) lists.append(u).append(';');
    else if (l != null) lists.append(l);
%>
<form method="post" action="/httpconfig/ss.do">
<input type="hidden" name="method" value="saveExceptionList"><input type="hidden" name="actionType" value="list">
Enabled: <input type="checkbox" name="enablecontentcacheCheckBoxName" value="enabled"<%= "enabled".equals(session.getAttribute("enable_content_cache")) ? " checked" : "" %>><br>
URLs not to cache, separated by ";": <textarea name="inputBlockList" cols="60"><%= esc(lists) %></textarea><br>
<input type="submit" value="Save">
</form>
<form method="post" enctype="multipart/form-data" action="/servlet/com.minezo.iwss.struts.action.ContentCahceExceptionFileUpload">
Import a list: <input type="file" name="file"> <input type="submit" value="Import">
</form>
<p><a href="/httpconfig/ss.do?method=loadConfig">content cache</a></p>
</body></html>
