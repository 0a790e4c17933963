<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "Access quota policy: accounts and rule";
    String servlet = "updateaccessquota";
    PolicyType ptype = new QuotaRule();
    String[] ops = { "update" };
    int step = 1;
%>
<html><body>
<%@ include file="/WEB-INF/jspf/policy.jspf" %>
Quota size: <input name="quotasize"><br>
<input type="submit" value="Save">
</form>
<p><a href="/accessquota_policy_list.jsp?policyid=<%= pid %>">accessquota_policy_list</a> <a href="/accessquota_policy_acc_rule.jsp?policyid=<%= pid %>">accessquota_policy_acc_rule</a>  <a href="/accessquota.jsp">accessquota</a></p>
</body></html>
