<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "URL filtering policy: accounts";
    String servlet = "updateurlfsectionpolicy";
    PolicyType ptype = new UrlFilterSet();
    String[] ops = { "updateurlfrule", "updateurlfacc", "updateurlfexception", "updatesafesearch", "savenewurlf" };
    int step = 1;
%>
<html><body>
<%@ include file="/WEB-INF/jspf/policy.jspf" %>
<input type="submit" value="Save">
</form>
<p><a href="/urlf_policy_list.jsp?policyid=<%= pid %>">urlf_policy_list</a> <a href="/urlf_policy_account.jsp?policyid=<%= pid %>">urlf_policy_account</a> <a href="/urlf_policy_rule.jsp?policyid=<%= pid %>">urlf_policy_rule</a> <a href="/urlf_section_policy_rule.jsp?policyid=<%= pid %>">urlf_section_policy_rule</a> </p>
</body></html>
