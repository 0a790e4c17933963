<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "IM/P2P policy: accounts";
    String servlet = "updateimp2ppolicy";
    PolicyType ptype = new IMP2PRule();
    String[] ops = { "updateimp2pacc", "updateimp2prule", "savenewimp2p", "updateimp2plist", "editimp2paccount" };
    int step = 1;
%>
<html><body>
<%@ include file="/WEB-INF/jspf/policy.jspf" %>
Accounts changed: <select name="isaccchanged"><option>yes</option><option>no</option></select> Daemon action: <input name="daemonaction" size="2"><br>
<input type="submit" value="Save">
</form>
<p><a href="/im_p2p_policy_list.jsp?policyid=<%= pid %>">im_p2p_policy_list</a> <a href="/im_p2p_policy_account.jsp?policyid=<%= pid %>">im_p2p_policy_account</a> <a href="/im_p2p_policy_rule.jsp?policyid=<%= pid %>">im_p2p_policy_rule</a> </p>
</body></html>
