<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    String title = "product activation";
    String method = "activation";
%>
<html><body>
<%@ include file="/WEB-INF/jspf/wizard.jspf" %>
Product: <input name="product"> Activation code: <input name="value"> IWSVA: <input name="iwsva"> DLP: <input name="iwsvaDLP"><br>
<input type="submit" value="Continue">
</form>
</body></html>
