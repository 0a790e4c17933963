<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "cluster: join a cluster";
    String method = "cluster";
%>
<html><body>
<%@ include file="/WEB-INF/jspf/wizard.jspf" %>
Cluster IP: <input name="clusterip"> HA port: <input name="haport"> Weight: <input name="weight"><br>
<input type="submit" value="Continue">
</form>
</body></html>
