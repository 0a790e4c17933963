<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "Application control policies";
    String servlet = "updateappctrlsectionpolicy";
    PolicyType ptype = new AppCtrlSet();
    String[] ops = { "updateapprule", "updateappctrlacc" };
    int step = -1;
%>
<html><body>
<%@ include file="/WEB-INF/jspf/policy.jspf" %>
<input type="submit" value="Save">
</form>
<p><a href="/application_control_policy_list.jsp?policyid=<%= pid %>">application_control_policy_list</a> <a href="/application_control_section_policy_rule.jsp?policyid=<%= pid %>">application_control_section_policy_rule</a> </p>
</body></html>
