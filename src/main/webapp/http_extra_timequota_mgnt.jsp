<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Extra time quota</h1>
<p><% for (String k : new String[] { "keyword", "users_per_page", "current_page", "total_users", "total_pages", "begin_user", "end_user" }) { %>
<%= k %>: <%= esc(session.getAttribute(k)) %> <% } %></p>
<form method="post" action="/httpconfig/extratimequota.do">
<input type="hidden" name="method" value="processRequest">
Users per page: <input name="users_per_page" value="10"> Page: <input name="current_page" value="1"> Total users: <input name="total_users" value="0">
Total pages: <input name="total_pages" value="1"> First user: <input name="begin_user" value="0"> Last user: <input name="end_user" value="0"> Keyword: <input name="keyword"><br>
<input type="checkbox" name="extra_quota_mark" value="0"> User digest: <input name="digest_0">
Extra time: <input name="extra_quota_value_0" value="0"> <select name="extra_quota_unit_0"><option>minutes</option><option>hours</option></select><br>
<input type="submit" value="Save">
</form>
</body></html>
