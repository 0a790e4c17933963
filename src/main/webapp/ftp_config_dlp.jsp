<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>FTP DLP</h1>
<%= result(request) %>
<%
    // the FTP DLP policy: the global policy of type 11, which updatedlppolicy (ftpupdatedlprule,
    // policy -1) takes from the session, changes from the form and saves
    DLPScanRule rule = new DLPScanRule();
    rule.setTypeID(11);
    PolicyItem item = null;
    try { item = PolicyManager.getPolicyItem(new Get_Default_Policyid_Info(11).get_default_policyid(), rule); } catch (Exception e) { out.println("<p>" + esc(e) + "</p>"); }
    String r247 = "";
    if (item != null) {
        IWSSSession.setSession("HasPolicy", Boolean.TRUE, request);
        IWSSSession.setSession("PolicySetting", new PolicySetting(item, rule.convertProperties()), request);
        r247 = rule.convertProperties().getProperty("247", "");
    }
%>
<p>FTP scanning enabled: <%= esc(request.getParameter("ftp__enabled")) %>, DLP for FTP: <%= esc(request.getParameter("dlp_ftp__enabled")) %></p>
<p>Policy: <%= item == null ? "" : esc(item.getName()) %>, note: <%= item == null ? "" : esc(item.getNote()) %>, rule: <%= esc(r247) %></p>
<form method="post" action="<%= SERVLET_PATH %>updatedlppolicy">
<input type="hidden" name="policyop" value="ftpupdatedlprule"><input type="hidden" name="policyid" value="-1">
FTP enabled: <input name="ftp__enabled" value="<%= esc(request.getParameter("ftp__enabled")) %>">
DLP for FTP enabled: <input name="dlp_ftp__enabled" value="<%= esc(request.getParameter("dlp_ftp__enabled")) %>"><br>
<% if (item != null) for (String[] ids : new String[][] { rule.getTmplID(), rule.getcustomized() }) for (String id : ids) { %>
Template <%= esc(id) %>: <select name="worktime<%= esc(id) %>"><option value="<%= esc(id) %>:0">off</option>
<option value="<%= esc(id) %>:1"<%= ("," + r247.replace('=', ',').replace('|', ',') + ",").contains("," + id + ":1,") ? " selected" : "" %>>on</option></select><br>
<% } %>
Step: <input name="step" value="2" size="2"> Notes: <input name="notes" value="<%= item == null ? "" : esc(item.getNote()) %>">
<input type="submit" value="Save">
</form>
<p><a href="/ftp_config_scan.jsp">FTP scanning</a></p>
</body></html>
