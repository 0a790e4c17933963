<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "HTTP inspection policy: accounts";
    String servlet = "updateinspectionpolicy";
    PolicyType ptype = new InspectionRule();
    String[] ops = { "updateinspectionrule", "updateinspectionacc", "updateinspectionexception" };
    int step = 1;
%>
<html><body>
<%@ include file="/WEB-INF/jspf/policy.jspf" %>
<input type="submit" value="Save">
</form>
<p><a href="/inspection_policy_list.jsp?policyid=<%= pid %>">inspection_policy_list</a> <a href="/inspection_policy_account.jsp?policyid=<%= pid %>">inspection_policy_account</a> <a href="/inspection_policy_edit.jsp?policyid=<%= pid %>">inspection_policy_edit</a> </p>
</body></html>
