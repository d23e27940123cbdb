/*
 * Starts the Python proxy script on a free local port and maps the device's serial to its HTTP
 * address. The constructor returns only once that port accepts a TCP connection. The script's
 * output is discarded, so readiness is found by connecting rather than by reading a line.
 */
package com.selnelia.histor.support;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

/** Runs the cloud's relay proxy stand-in (stubs/device/proxy.py) on a free port of 127.0.0.1, passing calls to {@code device}. */
public final class ProxyStandIn implements AutoCloseable {
    public final int port;
    private final Process process;

    public ProxyStandIn(DeviceStandIn device) throws IOException, InterruptedException {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        process = new ProcessBuilder("python3", "stubs/device/proxy.py", "--port", "" + port,
                "--device", device.serial + "=" + device.http()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls every 100 ms; it gives up after the connect at i = 101 fails (102 tries, about 10
        // s), or at once if the process has exited.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (i > 100 || !process.isAlive()) {
                    throw new IOException("proxy stand-in did not start", e);
                }
                Thread.sleep(100);
            }
        }
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor(5, TimeUnit.SECONDS);
    }
}
