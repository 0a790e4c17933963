package com.minezo.iwss.daemonimpl;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Test helper: runs TmDaemon in a child JVM (its main may call System.exit) on a base directory
 * copied from the one the build makes, and talks to its command socket in frames of an int32
 * length and a payload.
 */
public final class DaemonHarness implements AutoCloseable {
    public static final int HALT = 100, GLOBAL_CONFIG = 200, QUIESCE = 300, WAKEUP = 310, GETSTATE = 320;
    public static final int FILE = 1, START = 3, REPORT_DATA = 10, RESET = 99;
    public static final int OK = -10, BAD = -30, QUIESCED = -40, NEEDSCONFIG = -60;
    public static final int ACCEPT = 1, REJECT = 2, MODIFY = 3, REJECT_STUBOUT = 5;
    public static final String FACTORY = "com.minezo.iwss.jscan.processorimpl.JscanCommandHandlerFactory";

    public final File baseDir;
    /**
     * Chosen once per harness. config, start and every connection use this port.
     */
    public final int port = freePort();
    public Process process;

    public DaemonHarness(File dir) throws Exception {
        baseDir = new File(dir, "jscan");
        // The build puts the template with the compiled applet runtime next to the classes.
        File classes = new File(TmDaemon.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path from = new File(classes.getParentFile(), "jscan").toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk visits a directory before its contents, so the target directories exist
            // before files are copied. Files.copy fails if a target exists, so baseDir must not
            // yet hold the copy.
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path to = baseDir.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
    }

    /** The global settings that a test sends with GLOBAL_CONFIG (they replace the start arguments). */
    public String config(String... extra) {
        StringBuilder sb = new StringBuilder("jscan.base_dir=" + baseDir + "\njscan.listen_port=" + port
                + "\njscan.processor_factory_class=" + FACTORY + "\n");
        for (String kv : extra) sb.append(kv).append('\n');
        return sb.toString();
    }

    /** Starts the daemon with the arguments in a child JVM. */
    public Process launch(File cwd, String... args) throws IOException {
        // The same java.home and class path, so the child runs the same classes. stdout and stderr
        // go to daemon.out in cwd.
        List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), TmDaemon.class.getName()));
        cmd.addAll(List.of(args));
        process = new ProcessBuilder(cmd).directory(cwd).redirectErrorStream(true)
                .redirectOutput(new File(cwd, "daemon.out")).start();
        return process;
    }

    /** Starts the daemon with the arguments; waits until it listens, or returns its exit code. */
    public Integer start(File cwd, String... args) throws Exception {
        launch(cwd, args);
        // Up to 300 rounds of a 100 ms wait and a connect attempt, about 30 s. Returns the exit
        // code if the process ends first, and null once a connection succeeds.
        for (int ii = 0; ii < 300; ii++) {
            if (process.waitFor(100, TimeUnit.MILLISECONDS)) return process.exitValue();
            try (Socket s = new Socket("127.0.0.1", port)) {
                return null;
            } catch (IOException ex) {
                // not listening yet
            }
        }
        throw new AssertionError("daemon did not start");
    }

    /** Sends GLOBAL_CONFIG and waits until the daemon listens again with the new settings. */
    public Reply configure(String props) throws Exception {
        Reply r;
        try (Conn c = connect()) {
            r = c.call(GLOBAL_CONFIG, props);
        }
        // A connection made while the old listener closes may be lost: probe with a short timeout.
        for (int ii = 0; ii < 100 && OK == r.code; ii++) {
            try (Conn c = connect()) {
                c.m_sock.setSoTimeout(1000);
                Reply state = c.call(GETSTATE);
                // call gives null when the daemon closes without replying.
                if (null != state && OK == state.code) break;
            } catch (IOException ex) {
                // restarting
            }
            Thread.sleep(100);
        }
        return r;
    }

    public Conn connect() throws IOException {
        return new Conn(new Socket("127.0.0.1", port));
    }

    @Override
    public void close() throws Exception {
        if (null != process) {
            // Waits at most 10 s for the process to end.
            process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
    }

    public static int freePort() {
        // Port 0 lets the system pick a free port. The socket is closed before the port is
        // returned.
        try (ServerSocket ss = new ServerSocket(0)) {
            return ss.getLocalPort();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** One reply frame: the result code and up to two strings (an empty string is not sent). */
    public static final class Reply {
        public final int code;
        public final String desc;
        public final String reason;

        Reply(int code, String desc, String reason) {
            this.code = code;
            this.desc = desc;
            this.reason = reason;
        }

        @Override
        public String toString() {
            return code + " [" + desc + "] [" + reason + "]";
        }
    }

    /** A client connection. */
    public static final class Conn implements AutoCloseable {
        private final Socket m_sock;
        private final DataInputStream m_in;
        private final DataOutputStream m_out;

        Conn(Socket sock) throws IOException {
            m_sock = sock;
            // A daemon that never answers fails the read after 60 s instead of stopping the test.
            m_sock.setSoTimeout(60000);
            m_in = new DataInputStream(sock.getInputStream());
            m_out = new DataOutputStream(sock.getOutputStream());
        }

        /** Sends one frame: the command code and the strings. */
        public void send(int cmd, String... strs) throws IOException {
            // Built in a buffer first so the length prefix is known before anything is written.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(cmd);
            for (String s : strs) {
                byte[] b = s.getBytes(StandardCharsets.UTF_8);
                dos.writeInt(b.length);
                dos.write(b);
            }
            m_out.writeInt(bos.size());
            bos.writeTo(m_out);
            m_out.flush();
        }

        /** Reads one reply frame, or null at the end of the connection. */
        public Reply read() throws IOException {
            int len;
            try {
                // An end of stream at a frame boundary means the daemon closed. Inside a frame,
                // readFully still throws.
                len = m_in.readInt();
            } catch (java.io.EOFException ex) {
                return null;
            }
            byte[] frame = new byte[len];
            m_in.readFully(frame);
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(frame));
            int code = in.readInt();
            String[] strs = new String[2];
            // Reads at most two strings, while bytes remain. A missing string stays null, and
            // anything after the second is ignored.
            for (int ii = 0; ii < 2 && 0 < in.available(); ii++) {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                strs[ii] = new String(b, StandardCharsets.UTF_8);
            }
            return new Reply(code, strs[0], strs[1]);
        }

        public Reply call(int cmd, String... strs) throws IOException {
            send(cmd, strs);
            return read();
        }

        @Override
        public void close() throws IOException {
            m_sock.close();
        }
    }
}
