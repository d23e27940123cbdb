/*
 * Starts the Python device script as a child process on freshly picked local ports and keeps the
 * serial number it prints, so tests can point the app at it and reach its disk folders directly on
 * this machine. The constructor retries the launch when ports clash and waits for the "serving"
 * line. It then leaves a daemon thread reading the rest of the output. The start factories build
 * the temp folder tree, with state.json beside the disks folder, and close stops the process.
 */
package com.selnelia.histor.support;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs the storage device's stand-in (stubs/device/device.py) on free ports of 127.0.0.1, serving a temp folder. */
public final class DeviceStandIn implements AutoCloseable {
    /**
     * Holds one subfolder per disk; its parent directory holds state.json.
     */
    public final File root;
    public final int httpPort;
    public final int httpsPort;
    public final int udpPort;
    public final int btPort;
    public final String serial;
    private final Process process;

    /**
     * Each try picks four ports, launches the script and reads its output until a line "device
     * <serial> serving" appears. The loop repeats only when no serial was read, the output holds
     * "Address already in use", and ++tries stays below 5, so there are at most 5 launches.
     */
    private DeviceStandIn(File root, String password, String... options) throws IOException {
        this.root = root;
        // a free port may be taken again before the stand-in binds it: then it exits, and starts on others
        int http, https, bt, udp;
        Process p;
        BufferedReader out;
        String sn = null;
        StringBuilder log = new StringBuilder();
        Pattern started = Pattern.compile("device (\\S+) serving");
        int tries = 0;
        do {
            // Each port comes from binding port 0 and closing the socket, so it is free only at
            // that moment; the script can lose it before binding, which is the clash the loop
            // retries.
            http = freeTcpPort();
            https = freeTcpPort();
            bt = freeTcpPort();
            // The UDP port comes from a DatagramSocket, because a free TCP port number says
            // nothing about UDP.
            try (DatagramSocket s = new DatagramSocket(0)) {
                udp = s.getLocalPort();
            }
            ProcessBuilder pb = new ProcessBuilder("python3", "stubs/device/device.py", "--root", root.getPath(),
                    "--user", "admin", "--http-port", "" + http, "--https-port", "" + https,
                    "--udp-port", "" + udp, "--bt-port", "" + bt, "--state", new File(root.getParentFile(), "state.json").getPath());
            // Without --password the script starts with no admin password, the unactivated device
            // that DeviceSignInTest uses.
            if (password != null) {
                pb.command().add("--password");
                pb.command().add(password);
            }
            pb.command().addAll(java.util.Arrays.asList(options));
            p = pb.redirectErrorStream(true).start();
            out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // readLine returns null once the process exits, so a script that dies before serving
            // ends the loop with sn still null.
            while ((line = out.readLine()) != null) {
                Matcher m = started.matcher(line);
                if (m.find()) {
                    sn = m.group(1);
                    break;
                }
                log.append(line).append('\n');
            }
        } while (sn == null && log.indexOf("Address already in use") >= 0 && ++tries < 5);
        // With no serial after the tries, the launch fails with all output collected so far.
        if (sn == null) {
            throw new IOException("device stand-in did not start: " + log);
        }
        httpPort = http;
        httpsPort = https;
        udpPort = udp;
        btPort = bt;
        process = p;
        BufferedReader output = out;
        serial = sn;
        // The rest of the output is read and thrown away on a daemon thread, so the child never
        // blocks on a full pipe and the thread does not keep the JVM alive.
        Thread drain = new Thread(() -> {
            try {
                while (output.readLine() != null) { }
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /** A device with disk folders disk_a (and any others named), admin's password {@code password}. */
    public static DeviceStandIn start(String password, String... disks) throws IOException {
        File dir = Files.createTempDirectory("device").toFile();
        File root = new File(dir, "disks");
        // With no disk names given, disk_a is the only folder made.
        for (String d : disks.length == 0 ? new String[]{"disk_a"} : disks) {
            new File(root, d).mkdirs();
        }
        return new DeviceStandIn(root, password);
    }

    /** A device with disk folder disk_a, admin's password {@code password}, and the stand-in's start {@code options}. */
    public static DeviceStandIn startWith(String password, String... options) throws IOException {
        // Same layout as start with only disk_a; the options go to the script unchanged, after the
        // standard arguments.
        File root = new File(Files.createTempDirectory("device").toFile(), "disks");
        new File(root, "disk_a").mkdirs();
        return new DeviceStandIn(root, password, options);
    }

    public String http() {
        return "http://127.0.0.1:" + httpPort;
    }

    public File disk(String name) {
        return new File(root, name);
    }

    /** The device's state file (what the folder can't hold) as the stand-in last saved it. */
    public String stateText() {
        try {
            // Read afresh on each call from the path the constructor passed as --state; a read
            // failure is rethrown as UncheckedIOException.
            return new String(Files.readAllBytes(new File(root.getParentFile(), "state.json").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static int freeTcpPort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Override
    public void close() throws InterruptedException {
        // Asks the process to stop, then waits up to 5 seconds for it to exit.
        process.destroy();
        process.waitFor(5, TimeUnit.SECONDS);
    }
}
