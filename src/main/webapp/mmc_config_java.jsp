<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Applet settings</h1>
<%= result(request) %>
<%
    String[] items = { "check_chain_exp", "check_revoke", "check_signer_exp", "strip_all_signatures", "timestamps_dont_expire",
        "unknown_revoke_status", "unknown_trust_status", "use_timestamp", "resign_enable" };
    String[][] groups = { { "jscan.sess_applet_ver.", "applet_" }, { "jscan.certs.", "certs_" } };
    IWSSINI dsc = null;
    try { dsc = new IWSSINI(IWSSInfo.GetJavascan_Dsc()); } catch (Exception e) { }
%>
<form method="post" action="<%= SERVLET_PATH %>mmcconfigset">
<input type="hidden" name="op" value="mmc_config_java">
<% for (String[] g : groups) for (String it : items) { %>
<%= g[1] + it %>: <input name="Jscan__<%= g[1] + it %>" value="<%= dsc == null ? "" : esc(dsc.GetKeyValue("Jscan", g[0] + it)) %>"><br>
<% } %>
Daemon action: <input name="daemonaction" size="2"> <input type="submit" value="Save">
</form>
<h2>Re-signing certificate</h2>
<form method="post" enctype="multipart/form-data" action="<%= SERVLET_PATH %>mmcconfigset">
Certificate: <input type="file" name="importedfile"> Key password: <input type="password" name="Jscan__certs_resign_key_pw" value="<%= esc(session.getAttribute("resign_key_pw")) %>"><% session.removeAttribute("resign_key_pw"); %>
<input type="submit" value="Import">
</form>
<form method="post" action="<%= SERVLET_PATH %>mmcconfigset">
<input type="hidden" name="op" value="mmc_config_java_delete"><input type="submit" value="Delete the re-signing certificate">
</form>
<p><a href="/mmc_config_activex.jsp">ActiveX settings</a></p>
</body></html>
