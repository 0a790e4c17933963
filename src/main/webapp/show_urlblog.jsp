<% String logtype = "urlb"; %><%@ include file="/WEB-INF/jspf/log.jspf" %>
