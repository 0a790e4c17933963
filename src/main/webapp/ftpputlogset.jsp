<% String logtype = "ftpput"; %><%@ include file="/WEB-INF/jspf/logset.jspf" %>
