<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "Applets and ActiveX policy: Java applets";
    String servlet = "updatemmcpolicy";
    PolicyType ptype = new MMCRule();
    String[] ops = { "updatemmcacc", "updatemmcjava", "updatemmclist", "updatemmcactivex", "updatemmcallowedlist", "updatemmcexception", "updatemmchostlist", "savenewmmc" };
    int step = 2;
%>
<html><body>
<%@ include file="/WEB-INF/jspf/policy.jspf" %>
Accounts changed: <select name="isaccchanged"><option>yes</option><option>no</option></select> Template ID: <input name="template_id" value="<%= esc(request.getParameter("template_id")) %>">
Exception name: <input name="exceptionname" value="<%= esc(request.getParameter("type")) %>"> Host type: <input name="hosttypename" value="<%= esc(request.getParameter("type")) %>"><br>
<input type="submit" value="Save">
</form>
<p><a href="/mmc_policy_list.jsp?policyid=<%= pid %>">mmc_policy_list</a> <a href="/mmc_policy_account.jsp?policyid=<%= pid %>">mmc_policy_account</a> <a href="/mmc_policy_java.jsp?policyid=<%= pid %>">mmc_policy_java</a> <a href="/mmc_policy_activex.jsp?policyid=<%= pid %>">mmc_policy_activex</a> <a href="/mmc_policy_exception.jsp?policyid=<%= pid %>">mmc_policy_exception</a> <a href="/mmc_policy_allowedlist.jsp?policyid=<%= pid %>">mmc_policy_allowedlist</a> <a href="/mmc_policy_hosts.jsp?policyid=<%= pid %>">mmc_policy_hosts</a> </p>
</body></html>
