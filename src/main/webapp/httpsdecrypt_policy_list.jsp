<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "HTTPS decryption policies";
    String servlet = "updatehttpsdecryptsectionpolicy";
    PolicyType ptype = new HttpsDecryptSet();
    String[] ops = { "updatehttpsdecryptrule", "updatehttpsdecryptacc", "updatehttpsdecryptexception", "savenewurlf" };
    int step = -1;
%>
<html><body>
<%@ include file="/WEB-INF/jspf/policy.jspf" %>
Approved URL list for step 3: <input name="approvedurl"><br>
<input type="submit" value="Save">
</form>
<p><a href="/httpsdecrypt_policy_list.jsp?policyid=<%= pid %>">httpsdecrypt_policy_list</a> <a href="/httpsdecrypt_policy_account.jsp?policyid=<%= pid %>">httpsdecrypt_policy_account</a> <a href="/httpsdecrypt_policy_rule.jsp?policyid=<%= pid %>">httpsdecrypt_policy_rule</a> <a href="/httpsdecrypt_section_policy_rule.jsp?policyid=<%= pid %>">httpsdecrypt_section_policy_rule</a> </p>
</body></html>
