<% String logtype = "virus"; %><%@ include file="/WEB-INF/jspf/log.jspf" %>
