<%@ include file="/WEB-INF/jspf/page.jspf" %><%!
    /* LicenseStatus code of the product registration to its state. */
    static String state(int code) {
        switch (code) {
            case LicenseStatus.NOTACTIVE: return "Not activated";
            case LicenseStatus.TRIALREMIND: return "Trial, expires soon";
            case LicenseStatus.FULLREMIND: return "Full, expires soon";
            case LicenseStatus.TRIALEXPIRED: return "Trial expired";
            case LicenseStatus.FULLEXPIRED: return "Full expired";
            case LicenseStatus.TRIALNORMAL: return "Trial";
            case LicenseStatus.FULLNORMAL: return "Full";
            case LicenseStatus.FULLGRACE: return "Full, grace period";
        }
        return "Unknown (" + code + ")";
    }
%>
<html><head><title>Product License</title></head><body>
<h2>Product License</h2>
<table border="1"><tr><th>Product</th><th>State</th><th>Activated</th><th>Version</th><th>Activation code</th><th>Seats</th>
<th>Status</th><th>Expiration date</th><th>Last check</th><th>Information</th></tr>
<% for (String type : new String[] { IWSSPR.LICENSE_IWSS, IWSSPR.LICENSE_URLF, IWSSPR.LICENSE_DLP }) {
       IWSSPR pr = new IWSSPR(type); %>
<tr><td><%= esc(type) %></td><td><%= esc(state(pr.GetStatusCode())) %></td><td><%= pr.isActive() ? "yes" : "no" %></td>
<td><%= esc(pr.GetVersion()) %></td><td><%= esc(pr.GetActivationCode()) %></td><td><%= esc(pr.GetSeats()) %></td>
<td><%= esc(pr.GetStatus()) %></td><td><%= esc(pr.GetExpirationDate()) %></td><td><%= esc(pr.GetLastCheckTime()) %></td>
<td><%= esc(pr.GetStatusInfo()) %></td></tr>
<% } %>
</table>
</body></html>
