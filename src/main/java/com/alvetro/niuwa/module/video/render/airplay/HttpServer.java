/*
 * startServer binds a ServerSocket and starts a daemon thread that accepts and serves connections
 * one by one. The loop ends when stopServer closes the socket, which makes accept throw. serve
 * reads only the request line, ignores the headers, and answers in HTTP/1.0 with a Content-Length.
 * If binding fails, startServer returns silently and no thread starts.
 */
package com.alvetro.niuwa.module.video.render.airplay;

import android.content.Context;

import com.alvetro.niuwa.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * Small HTTP server on this device, from which an AirPlay receiver fetches local media: a GET for
 * an absolute path answers with that file when it lies in the app's own storage, 404 otherwise.
 * One connection is served at a time on the server's own thread.
 */
public class HttpServer {

    private ServerSocket mServerSocket;

    public void startServer(int port) {
        try {
            mServerSocket = new ServerSocket(port);
        } catch (IOException e) {
            return;
        }
        // The thread keeps its own reference to this socket, so a later startServer that replaces
        // mServerSocket does not change which socket the loop watches.
        final ServerSocket serverSocket = mServerSocket;
        Thread thread = new Thread("airplay_http_server") {
            @Override
            public void run() {
                // The loop ends only once this socket is closed. An IOException from one
                // connection is swallowed and the next accept follows.
                while (!serverSocket.isClosed()) {
                    try {
                        Socket socket = serverSocket.accept();
                        try {
                            serve(socket);
                        } finally {
                            // The socket is closed after every response, so each request needs a
                            // new connection.
                            socket.close();
                        }
                    } catch (IOException e) {
                        // Closed by stopServer, or the receiver hung up.
                    }
                }
            }
        };
        // As a daemon, the thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The thread is not joined; it leaves its loop after its pending accept fails on the closed
     * socket.
     */
    public void stopServer() {
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. Appending the
     * separator stops a sibling such as "files2" from matching the "files" root. The external root
     * is skipped when getExternalFilesDir returns null.
     */
    private static boolean isServed(File file) throws IOException {
        Context context = AppContext.getContext();
        File root = context.getExternalFilesDir(null);
        String path = file.getCanonicalPath();
        return path.startsWith(context.getFilesDir().getCanonicalPath() + File.separator)
                || (root != null && path.startsWith(root.getCanonicalPath() + File.separator));
    }

    private void serve(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        String requestLine = reader.readLine();
        OutputStream out = socket.getOutputStream();
        // A request line such as "GET /x/a.mp4 HTTP/1.1" splits into the method, the path and the
        // version. A connection closed before sending a line gives no parts and a 400.
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        // The path is URL-decoded, so "%20" and "+" both become a space. file is only null when
        // the 400 branch below is taken.
        File file = parts.length >= 2 ? new File(URLDecoder.decode(parts[1], "UTF-8")) : null;
        // Only GET and HEAD get past this check.
        if (parts.length < 2 || !("GET".equals(parts[0]) || "HEAD".equals(parts[0]))) {
            out.write("HTTP/1.0 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
        } else if (!file.isFile() || !isServed(file)) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
        } else {
            // HEAD gets the same status and headers as GET but no body.
            out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + file.length()
                    + "\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            if ("GET".equals(parts[0])) {
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
        }
        // Flushing before serve returns makes the reply leave before the caller closes the socket.
        out.flush();
    }
}
