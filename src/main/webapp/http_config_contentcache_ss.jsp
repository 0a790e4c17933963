<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Content cache</h1>
<% if (session.getAttribute("enable_content_cache") == null) { %><p><a href="/httpconfig/ss.do?method=loadConfig">Load the current settings</a></p><% } %>
<p><% for (String k : new String[] { "enable_content_cache", "isProxy", "purge_time", "available_space", "cache_space_used", "request_hit", "byte_hit", "disk_usage", "numbers_objects" }) { %>
<%= k %>: <%= esc(session.getAttribute(k)) %><br><% } %></p>
<form method="post" action="/httpconfig/ss.do">
<input type="hidden" name="method" value="processRequest"><input type="hidden" name="actionType" value="save">
Enabled: <input type="checkbox" name="enablecontentcacheCheckBoxName" value="enabled"<%= "enabled".equals(session.getAttribute("enable_content_cache")) ? " checked" : "" %>><br>
Cache space: <input name="cache_space_setting" value="<%= esc(session.getAttribute("cache_space_setting")) %>"><br>
Smallest object: <input name="minumsize" value="<%= esc(session.getAttribute("minumsize")) %>"> <input name="minumselect" value="<%= esc(session.getAttribute("minumselect")) %>" size="4">
Largest object: <input name="maxnumsize" value="<%= esc(session.getAttribute("maxnumsize")) %>"> <input name="maxnumselect" value="<%= esc(session.getAttribute("maxnumselect")) %>" size="4"><br>
<input type="submit" value="Save">
</form>
<p><a href="/httpconfig/ss.do?method=loadConfigException">exception list</a></p>
</body></html>
