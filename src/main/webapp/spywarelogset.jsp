<% String logtype = "spyware"; %><%@ include file="/WEB-INF/jspf/logset.jspf" %>
