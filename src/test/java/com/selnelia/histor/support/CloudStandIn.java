package com.selnelia.histor.support;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the cloud account server's stand-in (stubs/cloud/cloud.py) on a free port of 127.0.0.1 with the
 * fixed SMS code {@link #CODE}, and points the app at it (system property histor.cloud.url).
 */
public final class CloudStandIn implements AutoCloseable {
    private String previousUrl;
    public static final String CODE = "123456";
    public final int port;
    /** The stand-in's saved state (accounts, sessions, devices with members and invitations, trades). */
    public final File state;
    private final Process process;
    private final List<String> log = new ArrayList<>();

    private CloudStandIn(String initialState) throws IOException {
        File dir = Files.createTempDirectory("cloud").toFile();
        state = new File(dir, "cloud.json");
        if (initialState != null) {
            Files.write(state.toPath(), initialState.getBytes(StandardCharsets.UTF_8));
        }
        // a free port may be taken again before the stand-in binds it: then it exits, and starts on another
        int free;
        Process p;
        BufferedReader out;
        String line;
        int tries = 0;
        do {
            log.clear();
            try (ServerSocket s = new ServerSocket(0)) {
                free = s.getLocalPort();
            }
            p = new ProcessBuilder("python3", "stubs/cloud/cloud.py", "--port", "" + free, "--code", CODE,
                    "--state", state.getPath()).redirectErrorStream(true).start();
            out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            while ((line = out.readLine()) != null && !line.startsWith("cloud stand-in on")) {
                synchronized (log) {
                    log.add(line);
                }
            }
        } while (line == null && log.toString().contains("Address already in use") && ++tries < 5);
        if (line == null) {
            throw new IOException("cloud stand-in did not start: " + log);
        }
        port = free;
        process = p;
        BufferedReader output = out;
        Thread drain = new Thread(() -> {
            try {
                String l;
                while ((l = output.readLine()) != null) {
                    synchronized (log) {
                        log.add(l);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        previousUrl = System.setProperty("histor.cloud.url", url());
    }

    /** An empty cloud: no accounts, no devices. */
    public static CloudStandIn start() throws IOException {
        return new CloudStandIn(null);
    }

    /** A cloud that starts from {@code stateJson} (the stand-in's state file: accounts, tokens, devices...). */
    public static CloudStandIn start(String stateJson) throws IOException {
        return new CloudStandIn(stateJson);
    }

    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** The state file's text as the stand-in last saved it. */
    public String stateText() throws IOException {
        return state.exists() ? new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8) : "{}";
    }

    /** The lines the stand-in printed so far (one "msgType N -> code msg" line a request). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    @Override
    public void close() throws InterruptedException {
        if (previousUrl == null) {
            System.clearProperty("histor.cloud.url");
        } else {
            System.setProperty("histor.cloud.url", previousUrl);
        }
        process.destroy();
        process.waitFor(5, TimeUnit.SECONDS);
    }
}
