<% boolean perUser = true; %><%@ include file="/WEB-INF/jspf/report_run.jspf" %>
