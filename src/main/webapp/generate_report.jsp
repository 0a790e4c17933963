<% boolean perUser = false; %><%@ include file="/WEB-INF/jspf/report_run.jspf" %>
