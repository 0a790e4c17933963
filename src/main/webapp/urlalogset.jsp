<% String logtype = "urla"; %><%@ include file="/WEB-INF/jspf/logset.jspf" %>
