<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "DLP policies";
    String servlet = "updatedlppolicy";
    PolicyType ptype = new DLPScanRule();
    String[] ops = { "updatedlprule", "updatedlpacc", "updatedlpexception", "savenewrule" };
    int step = -1;
%>
<html><body>
<%@ include file="/WEB-INF/jspf/policy.jspf" %>
Approved file list ID: <input name="approvedfileselect"><br>
<input type="submit" value="Save">
</form>
<p><a href="/dlp_policy_list.jsp?policyid=<%= pid %>">dlp_policy_list</a> <a href="/dlp_policy_account.jsp?policyid=<%= pid %>">dlp_policy_account</a> <a href="/dlp_policy_edit.jsp?policyid=<%= pid %>">dlp_policy_edit</a> </p>
</body></html>
