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
    public final File root;
    public final int httpPort;
    public final int httpsPort;
    public final int udpPort;
    public final int btPort;
    public final String serial;
    private final Process process;

    private DeviceStandIn(File root, String password, String... options) throws IOException {
        this.root = root;
        httpPort = freeTcpPort();
        httpsPort = freeTcpPort();
        btPort = freeTcpPort();
        try (DatagramSocket s = new DatagramSocket(0)) {
            udpPort = s.getLocalPort();
        }
        ProcessBuilder pb = new ProcessBuilder("python3", "stubs/device/device.py", "--root", root.getPath(),
                "--user", "admin", "--http-port", "" + httpPort, "--https-port", "" + httpsPort,
                "--udp-port", "" + udpPort, "--bt-port", "" + btPort, "--state", new File(root.getParentFile(), "state.json").getPath());
        if (password != null) {
            pb.command().add("--password");
            pb.command().add(password);
        }
        pb.command().addAll(java.util.Arrays.asList(options));
        process = pb.redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        String sn = null;
        Pattern started = Pattern.compile("device (\\S+) serving");
        while ((line = out.readLine()) != null) {
            Matcher m = started.matcher(line);
            if (m.find()) {
                sn = m.group(1);
                break;
            }
        }
        if (sn == null) {
            throw new IOException("device stand-in did not start");
        }
        serial = sn;
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) { }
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
        for (String d : disks.length == 0 ? new String[]{"disk_a"} : disks) {
            new File(root, d).mkdirs();
        }
        return new DeviceStandIn(root, password);
    }

    /** A device with disk folder disk_a, admin's password {@code password}, and the stand-in's start {@code options}. */
    public static DeviceStandIn startWith(String password, String... options) throws IOException {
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

    private static int freeTcpPort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor(5, TimeUnit.SECONDS);
    }
}
