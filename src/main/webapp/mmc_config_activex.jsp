<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>ActiveX settings</h1>
<%= result(request) %>
<%
    String[] items = { "check_chain_exp", "check_revoke", "check_signer_exp", "strip_all_signatures", "timestamps_dont_expire",
        "unknown_revoke_status", "unknown_trust_status", "use_timestamp", "resign_enable" };
    String[][] groups = { { "jscan.sess_cab_ver.", "cab_" }, { "jscan.sess_pe_ver.", "pe_" } };
    IWSSINI dsc = null;
    try { dsc = new IWSSINI(IWSSInfo.GetJavascan_Dsc()); } catch (Exception e) { }
%>
<form method="post" action="<%= SERVLET_PATH %>mmcconfigset">
<input type="hidden" name="op" value="mmc_config_activex">
<% for (String[] g : groups) for (String it : items) { %>
<%= g[1] + it %>: <input name="Jscan__<%= g[1] + it %>" value="<%= dsc == null ? "" : esc(dsc.GetKeyValue("Jscan", g[0] + it)) %>"><br>
<% } %>
Daemon action: <input name="daemonaction" size="2"> <input type="submit" value="Save">
</form>
<p><a href="/mmc_config_java.jsp">applet settings</a></p>
</body></html>
