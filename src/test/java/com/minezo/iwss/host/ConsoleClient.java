package com.minezo.iwss.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP to the console that `mvn verify` starts, for the *IT tests: a client that keeps its
 * session cookie and does not follow redirects, the admin log-on, GET, and form, JSON and multipart POST.
 */
final class ConsoleClient {

    static final String BASE = System.getProperty("console.url", "http://127.0.0.1:8080");

    private ConsoleClient() {}

    /** Waits until the console answers its log-on page (it may still be starting). */
    static void waitForConsole() throws Exception {
        waitFor("the console at " + BASE, () -> {
            try {
                return get(client(), "/logon.jsp").statusCode() == 200;
            } catch (IOException notYet) {
                return false;
            }
        });
    }

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 180_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            Thread.sleep(500);
        }
    }

    static HttpClient client() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager())
                .followRedirects(HttpClient.Redirect.NEVER).connectTimeout(Duration.ofSeconds(10)).build();
    }

    /** A request to a path on the console, or to a full URL. */
    static HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : BASE + path)).timeout(Duration.ofSeconds(120));
    }

    static HttpResponse<String> get(HttpClient c, String path) throws IOException, InterruptedException {
        return c.send(request(path).build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    static HttpResponse<byte[]> bytes(HttpClient c, String path) throws IOException, InterruptedException {
        return c.send(request(path).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** Posts the form given as name, value, name, value... */
    static HttpResponse<String> post(HttpClient c, String path, String... form) throws IOException, InterruptedException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        return c.send(request(path).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    /** Posts a JSON body. */
    static HttpResponse<String> json(HttpClient c, String path, String body) throws IOException, InterruptedException {
        return c.send(request(path).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    /** Posts the multipart form given as name, value, name, value...; a value that is a Path is sent as that file. */
    static HttpResponse<String> postMultipart(HttpClient c, String path, Object... form) throws IOException, InterruptedException {
        String boundary = "----ConsoleClient" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < form.length; i += 2) {
            boolean file = form[i + 1] instanceof Path;
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + form[i] + "\""
                    + (file ? "; filename=\"" + ((Path) form[i + 1]).getFileName() + "\"\r\nContent-Type: application/octet-stream" : "")
                    + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(file ? Files.readAllBytes((Path) form[i + 1]) : form[i + 1].toString().getBytes(StandardCharsets.UTF_8));
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return c.send(request(path).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    /** Where a redirect goes, as a path on the console. */
    static String location(HttpResponse<?> r) {
        String l = r.headers().firstValue("Location").orElse("");
        return l.startsWith(BASE) ? l.substring(BASE.length()) : l;
    }

    /** Follows the redirect that a job answers with and returns the page it lands on. */
    static String landOn(HttpClient c, HttpResponse<String> job, String page) throws Exception {
        assertEquals(job.body(), 302, job.statusCode());
        assertTrue(location(job), location(job).startsWith(page));
        HttpResponse<String> r = get(c, location(job));
        assertEquals(r.body(), 200, r.statusCode());
        return r.body();
    }

    /** A client logged on as the built-in admin. */
    static HttpClient logOn() throws Exception {
        HttpClient c = client();
        HttpResponse<String> r = post(c, "/uilogonsubmit.jsp", "uid", "admin", "passwd", "admin");
        assertEquals(302, r.statusCode());
        assertTrue(location(r), location(r).endsWith("/summary.jsp"));
        return c;
    }

    /** Adds a role with no rights and a local account name/pw in it; gives the role's id. */
    static String addAccountWithNoRights(HttpClient c, String name) throws Exception {
        post(c, "/servlet/com.minezo.iwss.gui.servlet.updaterolemanagement", "roleop", "add", "rolename", name, "description", "",
                "displaytype", "1", "endusersjsondata", "all", "group1", "0", "group2", "0", "group3", "0", "group4", "0");
        Matcher m = Pattern.compile("<td>(\\d+)</td><td>" + name + "</td>").matcher(get(c, "/role_management.jsp").body());
        assertTrue(m.find());
        post(c, "/servlet/com.minezo.iwss.gui.servlet.updateaccountadministration", "accountop", "add", "accounttype", "0",
                "accountnamelocal", name, "PASS1", "pw", "roleid", m.group(1), "description", "");
        return m.group(1);
    }
}
