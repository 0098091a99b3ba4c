/*
 * Each call opens a fresh socket and writes the message plus a newline as UTF-8. It then reads
 * until the server closes the stream, and closes the socket on every path. Failures come back as
 * two fixed strings rather than exceptions, so callers must tell them apart from real replies.
 */
package com.taltator.vts24.vts.Main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one request to the tracking server and returns its whole reply. The system property
 * "vts.server" overrides the server address that ContextURL gives.
 */
public class SocketConnection {

    public String EstablishConnection(String message) {
        Socket socket = new Socket();
        try {
            // Connecting may take at most 15 seconds; on failure the unconnected socket is closed
            // and the connect-failure text is returned.
            socket.connect(new InetSocketAddress(System.getProperty("vts.server", ContextURL.getServerIP()), ContextURL.SERVER_PORT), 15000);
        } catch (Exception e) {
            closeQuietly(socket);
            return "Sorry Fail to connect";
        }
        try {
            // Each read may block up to 30 seconds. A longer silence raises
            // SocketTimeoutException, an IOException, and the call returns "Server Break".
            socket.setSoTimeout(30000);
            OutputStream out = socket.getOutputStream();
            out.write((message + "\n").getBytes("UTF-8"));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            // Decoding once, after all bytes have arrived, keeps multi-byte UTF-8 characters that
            // straddle two 4096-byte reads intact.
            return reply.toString("UTF-8");
        } catch (IOException e) {
            return "Server Break";
        } finally {
            closeQuietly(socket);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
