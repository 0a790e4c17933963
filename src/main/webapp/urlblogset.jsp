<% String logtype = "urlb"; %><%@ include file="/WEB-INF/jspf/logset.jspf" %>
