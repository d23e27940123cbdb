/*
 * Reads framed packets from one accepted socket on a dedicated thread and passes each complete
 * packet to the listener. A frame is an 8-byte little-endian header holding a type and a body
 * length, followed by the body. Frames of type 1 or 2 with a positive length are delivered, and
 * other frames have their body skipped so the next header stays aligned. The loop stops on end of
 * stream, read error or interrupt, then closes the socket and clears the field, after which send
 * does nothing.
 */
package com.zenvivio.liborbwebiot.service;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TcpConnection {
    private String tag;
    private Socket socket;
    private SocketServer.DataListener listener;
    private boolean debug = false;
    private Thread thread = null;

    public TcpConnection(SocketServer.DataListener listener, Socket skt) {
        this.listener = listener;
        socket = skt;
        startReceiving();
    }

    private void startReceiving() {
        // The tag carries the remote port, for example "TCPConnect 51234".
        tag = "TCPConnect " + socket.getPort();
        if (debug) Log.i(tag, "createConnect: " + socket.getPort());
        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                while (!Thread.currentThread().isInterrupted()) {
                    boolean connected;
                    try {
                        connected = socket.isConnected();
                    } catch (Exception e) {
                        break;
                    }
                    // readPacket returns -1 for end of stream or an I/O error, and that ends the
                    // connection.
                    if (!connected || readPacket() == -1) {
                        break;
                    }
                }

                if (debug) Log.i(tag, "closeConnect");
                if (socket != null && socket.isConnected()) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                    }
                    // Clearing the field makes later send calls return without writing.
                    socket = null;
                }

                thread = null;
            }
        });

        thread.start();
    }

    /**
     * Reads until the buffer is full or the stream ends; returns the number of bytes read.
     */
    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int total = 0;
        // A single read may return fewer bytes than requested, so reading repeats until the buffer
        // is full. A smaller total tells the caller the stream ended.
        while (total < buf.length) {
            int n = in.read(buf, total, buf.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    /**
     * Reads a body of the given length; null when the stream ends first. The buffer grows with the
     * bytes that arrive, not with the length that the header declares.
     */
    private static byte[] readBody(InputStream in, int length) throws IOException {
        // The buffer starts at no more than 4096 bytes, so a large declared length does not
        // allocate up front.
        byte[] body = new byte[Math.min(length, 4096)];
        int total = 0;
        int n;
        while (total < length && (n = in.read(body, total, body.length - total)) >= 0) {
            total += n;
            // The buffer doubles when full but never exceeds the declared length. For length 10000
            // it grows 4096 → 8192 → 10000. 2L keeps the doubling from overflowing int.
            if (total == body.length && total < length) {
                body = Arrays.copyOf(body, (int) Math.min(length, 2L * total));
            }
        }
        // A short total means the stream ended mid-body.
        return total == length ? body : null;
    }

    /**
     * Reads one packet: a little-endian header of type and body length, then the body.
     * Returns -1 when the connection should be closed, 0 otherwise.
     */
    private int readPacket() {
        byte[] h = new byte[8];

        InputStream in;
        int count;

        try {
            in = socket.getInputStream();
            count = readFully(in, h);
        } catch (IOException e) {
            return -1;
        }

        // A partial header means the peer closed the stream.
        if (count != h.length) {
            return -1;
        }

        ByteBuffer buf = ByteBuffer.wrap(h);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        Packet pkt = new Packet();
        // Header bytes 01 00 00 00 10 00 00 00 give type 1 and length 16.
        pkt.type = buf.getInt();
        pkt.length = buf.getInt();

        if (pkt.type > 0 && pkt.type < 3 && pkt.length > 0) {
            try {
                pkt.body = readBody(in, pkt.length);
            } catch (IOException e) {
                pkt.body = null;
                return -1;
            }
            // A truncated body is dropped without calling the listener.
            if (pkt.body != null) {
                listener.onReceiveData(this, pkt);
            }
        } else if (pkt.length > 0) {
            long remaining = pkt.length;
            try {
                while (remaining > 0) {
                    // skip may return 0 without being at end of stream. Reading one byte tells a
                    // real end apart from no progress, and that byte counts toward the remaining
                    // length.
                    long n = in.skip(remaining);
                    if (n <= 0) {
                        if (in.read() < 0) {
                            return -1;
                        }
                        n = 1;
                    }
                    remaining -= n;
                }
            } catch (IOException e) {
                return -1;
            }
        }
        return 0;
    }

    public void send(byte[] data) {
        OutputStream os = null;
        // A local copy is used because the reading thread may set the field to null at any time.
        Socket s = socket;
        if (s == null) {
            return;
        }
        try {
            os = s.getOutputStream();
            os.write(data);
        } catch (IOException e) {
            // Write failures are only printed, and the caller is not told.
            e.printStackTrace();
        }
    }

    public class Packet {
        public int type;
        public int length;
        public byte[] body;
    }

}
