<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "WCCP";
    String method = "singlemode";
%>
<html><body>
<%@ include file="/WEB-INF/jspf/wizard.jspf" %>
<input type="hidden" name="singlemode" value="wccp">
HTTP port: <input name="httplistenport"> Router: <input name="wccp_router"> Password: <input type="password" name="wccp_password"> Encrypted password: <input name="wccp_en_password"><br>
Service type: <input name="service_type"> standard name: <input name="service_standard_name"> dynamic name: <input name="service_dynamic_name">
ports 80 <input name="service_dynamic_80" size="3"> 443 <input name="service_dynamic_443" size="3"> 21 <input name="service_dynamic_21" size="3"><br>
Forwarding: <input name="wccp_forwarding_radio"> Assignment: <input name="assignment_method_radio"> Auto negotiation: <input name="wccp_auto_negotiation"> FTP e-mail: <input name="http__anonymous_ftp_mail_address"><br>
<input type="submit" value="Continue">
</form>
</body></html>
