<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "HTTP virus scan policy: web reputation";
    String servlet = "updatescanpolicy";
    PolicyType ptype = new HTTPScanRule();
    String[] ops = { "savenewscan", "updatescanacc", "prevupdatescanacc", "updatescanrule", "updatescanaction", "updatescanbot", "updatescanexception", "updatescanext", "updatescanspyware", "updatewrsrule", "updatepolicylist" };
    int step = 6;
%>
<html><body>
<%@ include file="/WEB-INF/jspf/policy.jspf" %>
Template ID: <input name="template_id"> Approved file list ID: <input name="approvedfileselect"><br>
Exception lists for the exception step: URL <input name="approvedurl"> file <input name="approvedfile"><br>
<input type="submit" value="Save">
</form>
<p><a href="/scan_policy_list.jsp?policyid=<%= pid %>">scan_policy_list</a> <a href="/scan_policy_account.jsp?policyid=<%= pid %>">scan_policy_account</a> <a href="/scan_policy_rule.jsp?policyid=<%= pid %>">scan_policy_rule</a> <a href="/scan_policy_action.jsp?policyid=<%= pid %>">scan_policy_action</a> <a href="/scan_policy_wrs_rule.jsp?policyid=<%= pid %>">scan_policy_wrs_rule</a> <a href="/scan_policy_exceptions.jsp?policyid=<%= pid %>">scan_policy_exceptions</a> <a href="/scan_policy_spyware.jsp?policyid=<%= pid %>">scan_policy_spyware</a> <a href="/scan_policy_bot.jsp?policyid=<%= pid %>">scan_policy_bot</a> </p>
</body></html>
