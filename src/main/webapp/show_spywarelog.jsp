<% String logtype = "spyware"; %><%@ include file="/WEB-INF/jspf/log.jspf" %>
