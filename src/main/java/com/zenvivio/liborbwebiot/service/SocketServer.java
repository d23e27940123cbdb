/*
 * Accepts TCP clients on one port and hands each accepted socket to a TcpConnection, which reads
 * packets and reports them to the DataListener given here. The constructor starts a short-lived
 * thread that opens the server socket and then starts a separate accept thread. The accept thread
 * loops for as long as the server runs. Replies go back through sendTo, using the connection
 * object that the listener received with a packet.
 */
package com.zenvivio.liborbwebiot.service;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

public class SocketServer {
    private DataListener listener;
    private int port;
    private String tag;
    private ServerSocket serverSocket = null;
    private Thread acceptThread = null;
    /**
     * Every accepted connection is appended here, and nothing in this class removes one.
     */
    private ArrayList<TcpConnection> connections = new ArrayList<TcpConnection>();
    private boolean debug = false;

    public SocketServer(int port, DataListener listener) {
        this.listener = listener;
        this.port = port;
        this.tag = "Server " + this.port;
        startServer();
    }

    /**
     * Opening the socket off the caller's thread keeps the constructor from blocking. A bind
     * failure is only logged, so the constructor still returns normally.
     */
    private void startServer() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    serverSocket = new ServerSocket(port);
                    serverSocket.setReuseAddress(true);
                    if (debug) Log.i(tag, "Start server ");
                    acceptConnections();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(tag, "Socket server error " + e.getMessage());
                }
            }
        });
        thread.start();
    }

    private void acceptConnections() {
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A SocketException, such as the one thrown once the server socket is closed, ends
                // the loop. Other I/O errors are printed and accepting continues.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Socket skt = serverSocket.accept();
                        connections.add(new TcpConnection(listener, skt));
                    } catch (SocketException e) {
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The loop waits 10 ms between accepts. An interrupt during that wait also
                        // stops accepting.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        });

        acceptThread.start();

    }

    /**
     * obj must be the object passed to onReceiveData, which is a TcpConnection. A null is ignored,
     * and any other type throws ClassCastException.
     */
    public void sendTo(Object obj, byte[] data) {
        if (obj == null) {
            return;
        }
        TcpConnection tcp = (TcpConnection) obj;
        tcp.send(data);
    }

    /**
     * Called on the connection's own reading thread, once for each packet of type 1 or 2 whose
     * full body arrived.
     */
    public interface DataListener {
        void onReceiveData(Object obj, TcpConnection.Packet packet);
    }
}
