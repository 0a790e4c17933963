<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "cluster: new cluster";
    String method = "cluster";
%>
<html><body>
<%@ include file="/WEB-INF/jspf/wizard.jspf" %>
Cluster name: <input name="clustername"> Description: <input name="description"> Cluster IP: <input name="clusterip"> IPv6: <input name="clusteripv6"><br>
HA port: <input name="haport"> Weight: <input name="weight"> Preemption: <input name="preemption"><br>
<input type="submit" value="Continue">
</form>
</body></html>
