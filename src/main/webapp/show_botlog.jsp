<% String logtype = "bot"; %><%@ include file="/WEB-INF/jspf/log.jspf" %>
