<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "URL filtering policy: rule";
    String servlet = "updateurlfpolicy";
    PolicyType ptype = new UrlFilterSet();
    String[] ops = { "updateurlfrule", "updateurlfacc", "savenewurlf" };
    int step = 2;
%>
<html><body>
<%@ include file="/WEB-INF/jspf/policy.jspf" %>
Override password (Base64): <input name="override_passwd"> Time quota: <input name="time_quota_value" value="0"> <select name="time_quota_unit"><option>minutes</option><option>hours</option></select><br>
Approved URL list for step 4: <input name="approvedurl"><br>
<input type="submit" value="Save">
</form>
<p><a href="/urlf_policy_list.jsp?policyid=<%= pid %>">urlf_policy_list</a> <a href="/urlf_policy_account.jsp?policyid=<%= pid %>">urlf_policy_account</a> <a href="/urlf_policy_rule.jsp?policyid=<%= pid %>">urlf_policy_rule</a> <a href="/urlf_section_policy_rule.jsp?policyid=<%= pid %>">urlf_section_policy_rule</a> </p>
</body></html>
