<% String logtype = "virus"; %><%@ include file="/WEB-INF/jspf/logset.jspf" %>
