<% String logtype = "urla"; %><%@ include file="/WEB-INF/jspf/log.jspf" %>
