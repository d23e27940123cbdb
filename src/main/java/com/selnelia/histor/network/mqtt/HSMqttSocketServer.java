package com.selnelia.histor.network.mqtt;

import com.socks.library.KLog;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The sockets the remote (MQTT) mode keeps open to the current device. They belong to one device,
 * so they are all closed when the device is switched or removed.
 */
public class HSMqttSocketServer {
    private static final String TAG = "HSMqttSocketServer";
    private static HSMqttSocketServer instance;
    private final List<Closeable> sockets = new ArrayList<>();

    public static synchronized HSMqttSocketServer getInstance() {
        if (instance == null) {
            instance = new HSMqttSocketServer();
        }
        return instance;
    }

    public synchronized void clearSockets() {
        for (Closeable socket : sockets) {
            try {
                socket.close();
            } catch (IOException e) {
                KLog.e(TAG, "close failed " + e);
            }
        }
        sockets.clear();
    }
}
