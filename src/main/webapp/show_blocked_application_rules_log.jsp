<% String logtype = "appcontrol"; %><%@ include file="/WEB-INF/jspf/log.jspf" %>
