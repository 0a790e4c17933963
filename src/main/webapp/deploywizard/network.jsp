<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "network";
    String method = "network";
%>
<html><body>
<%@ include file="/WEB-INF/jspf/wizard.jspf" %>
Host name: <input name="hostname"> Separate management interface: <input name="is_separate_management_interface"><br>
Data interfaces in/out: <input name="dataInEth_hidden"> <input name="dataExEth_hidden"> DHCP: <input name="isDHCP"> IP: <input name="dataIP"> Netmask: <input name="dataNetmask"> Gateway: <input name="gateway"> Ping: <input name="dataPing"><br>
VLAN: <input name="vlan"> ID: <input name="vlanID"> STP: <input name="enableSTP"> Health monitor internal/external: <input name="healthMonitorINT"> <input name="healthMonitorEXT"><br>
DNS: <input name="primaryDNS"> <input name="secondaryDNS"> Settings from DHCP: <input name="misSettingFromDHCP"><br>
IPv6: <input name="enable_IPv6"> DHCP: <input name="isDHCP6_data"> IP: <input name="dataIP6"> prefix: <input name="dataNetmask6"> gateway: <input name="data_gateway6"> DNS: <input name="primaryDNS6"> <input name="secondaryDNS6"> from DHCP: <input name="misSettingFromDHCP6"><br>
Management interface: <input name="manageEth"> IP: <input name="manageIP"> Netmask: <input name="manageNetmask"> Ping: <input name="managePing">
IPv6 DHCP: <input name="isDHCP6_mgnt"> IP: <input name="manageIP6"> prefix: <input name="manageNetmask6"> gateway: <input name="mgnt_gateway6"><br>
<input type="submit" value="Continue">
</form>
</body></html>
