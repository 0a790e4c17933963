package com.minezo.iwss.daemonimpl;

import static com.minezo.iwss.daemonimpl.DaemonHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minezo.iwss.daemon.HaltableThread;
import com.minezo.iwss.daemonimpl.DaemonHarness.Conn;
import com.minezo.iwss.daemonimpl.DaemonHarness.Reply;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The daemon's start, its configuration and its own commands, through its command socket. */
public class TmDaemonTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A start with a base directory waits for configuration; bad starts end with their codes. */
    @Test
    public void startsAndWaitsForConfiguration() throws Exception {
        try (DaemonHarness d = new DaemonHarness(tmp.getRoot())) {
            assertNull(d.start(tmp.getRoot(), "jscan.base_dir=" + d.baseDir, "jscan.listen_port=" + d.port));
            try (Conn c = d.connect()) {
                Reply r = c.call(GETSTATE);
                assertEquals(NEEDSCONFIG, r.code);
                assertEquals("Jscan server state: Waiting for configuration data", r.desc);
                // Scanning commands are refused until a configuration names a processor factory.
                assertEquals(QUIESCED, c.call(FILE, "", "/nonexistent").code);
            }
            assertTrue(new File(d.baseDir, "log/jscan.log").isFile());
        }

        // No jscan.base_dir: BAD_CONFIG, with the problem in the emergency log in the current directory.
        File cwd = tmp.newFolder("cwd");
        try (DaemonHarness d = new DaemonHarness(tmp.newFolder())) {
            assertEquals(Integer.valueOf(2), d.start(cwd, "jscan.listen_port=" + d.port));
        }
        File[] logs = cwd.listFiles((dir, name) -> name.startsWith("jscan_emergency"));
        assertTrue(0 < logs.length);
        assertTrue(Files.readString(logs[0].toPath()).contains("base_dir"));

        // The port is in use: BINDFAILURE_INUSE.
        try (DaemonHarness d = new DaemonHarness(tmp.newFolder());
             ServerSocket taken = new ServerSocket(d.port, 1, InetAddress.getByName("127.0.0.1"))) {
            Process p = d.launch(tmp.getRoot(), "jscan.base_dir=" + d.baseDir, "jscan.listen_port=" + d.port);
            assertTrue(p.waitFor(30, TimeUnit.SECONDS));
            assertEquals(3, p.exitValue());
        }
    }

    /** GLOBAL_CONFIG with the processor factory makes the daemon ready; a bad value is refused. */
    @Test
    public void globalConfigMakesItReady() throws Exception {
        try (DaemonHarness d = new DaemonHarness(tmp.getRoot())) {
            assertNull(d.start(tmp.getRoot(), "jscan.base_dir=" + d.baseDir, "jscan.listen_port=" + d.port));

            // A bad value: BAD with the Keeper's problem list, and the daemon keeps its old state.
            Reply bad;
            try (Conn c = d.connect()) {
                bad = c.call(GLOBAL_CONFIG, d.config("jscan.delegation_queue_max=0"));
                assertNull(c.read());
            }
            assertEquals(BAD, bad.code);
            assertTrue(bad.desc, bad.desc.contains("jscan.delegation_queue_max"));
            try (Conn c = d.connect()) {
                assertEquals(NEEDSCONFIG, c.call(GETSTATE).code);
            }

            Reply ok = d.configure(d.config());
            assertEquals(OK, ok.code);
            assertEquals("Reconfig accepted", ok.desc);
            try (Conn c = d.connect()) {
                assertEquals("Jscan server state: Ready", c.call(GETSTATE).desc);
            }
        }
    }

    /** A new configuration whose port is taken ends the daemon instead of leaving it without a listener. */
    @Test
    public void reconfigToTakenPortEnds() throws Exception {
        try (DaemonHarness d = new DaemonHarness(tmp.getRoot());
             ServerSocket taken = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            assertNull(d.start(tmp.getRoot(), "jscan.base_dir=" + d.baseDir, "jscan.listen_port=" + d.port));
            try (Conn c = d.connect()) {
                assertEquals(OK, c.call(GLOBAL_CONFIG, "jscan.base_dir=" + d.baseDir
                        + "\njscan.listen_port=" + taken.getLocalPort() + "\njscan.processor_factory_class=" + FACTORY + "\n").code);
            }
            assertTrue(d.process.waitFor(30, TimeUnit.SECONDS));
        }
    }

    /** A worker that polls isHaltingNowForced ends on its own while forceHalt waits for it. */
    @Test
    public void forceHaltLetsWorkerEnd() throws Exception {
        AtomicBoolean ended = new AtomicBoolean();
        HaltableThread worker = new HaltableThread(() -> {
            while (!((HaltableThread) Thread.currentThread()).isHaltingNowForced()) Thread.onSpinWait();
            ended.set(true);
        }, "worker");
        worker.start();
        worker.forceHalt(2000);
        assertTrue(ended.get());
    }

    /**
     * REPORT_DATA writes the report log; START and RESET answer the session; QUIESCE and WAKEUP
     * change the state GETSTATE reports; HALT ends the daemon with exit code 0.
     */
    @Test
    public void reportSessionQuiesceAndHalt() throws Exception {
        try (DaemonHarness d = new DaemonHarness(tmp.getRoot())) {
            assertNull(d.start(tmp.getRoot(), "jscan.base_dir=" + d.baseDir, "jscan.listen_port=" + d.port));
            assertEquals(OK, d.configure(d.config()).code);

            String report = "Report?URI=" + URLEncoder.encode("http://applets.test/a.jar", StandardCharsets.UTF_8)
                    + "&Policyname=Default&Reason=" + URLEncoder.encode("file read", StandardCharsets.UTF_8)
                    + "&class=Hello";
            try (Conn c = d.connect()) {
                Reply r = c.call(REPORT_DATA, report);
                assertEquals(OK, r.code);
                assertEquals("Report data processed", r.desc);

                assertEquals("Session initiated", c.call(START).desc);
                assertEquals("Session reset before data received", c.call(RESET).desc);
            }
            String lines = Files.readString(new File(d.baseDir, "log/jscan.report").toPath());
            assertTrue(lines, lines.contains("http://applets.test/a.jar") && lines.contains("Hello"));

            try (Conn c = d.connect()) {
                assertEquals(OK, c.call(QUIESCE).code);
                assertNull(c.read());
            }
            try (Conn c = d.connect()) {
                assertEquals("Jscan server state: Quiesced", c.call(GETSTATE).desc);
                assertEquals(OK, c.call(WAKEUP).code);
                assertEquals("Jscan server state: Ready", c.call(GETSTATE).desc);
            }

            try (Conn c = d.connect()) {
                assertEquals("Jscan server halt requested", c.call(HALT).desc);
                assertNull(c.read());
            }
            // HALT lets the listen loop end at its next accept.
            try (Conn c = d.connect()) {
                assertNull(c.read());
            } catch (java.io.IOException ex) {
                // already closed
            }
            assertTrue(d.process.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, d.process.exitValue());
        }
    }
}
