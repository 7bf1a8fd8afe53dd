package app.proxy;

import android.content.Context;

import logging.Logger;
import server.SocketListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class LocalProxyServer implements Runnable {
    private SocketListener listener;
    private ServerSocket serverSocket;
    private int port;
    private Thread thread;
    private volatile boolean running = false;

    public LocalProxyServer(SocketListener listener) {
        this.listener = listener;
    }

    public LocalProxyServer(Context context) {
        this(new ProxyRequestListener(context));
    }

    private void openSocket() {
        try {
            byte[] localhost = {127, 0, 0, 1};
            // On the first start port is 0, so the system picks a free port; it is read back below
            // for getPort, and a later restart asks for the same one.
            this.serverSocket = new ServerSocket(this.port, 0, InetAddress.getByAddress(localhost));
            // A 5 s accept timeout makes the loop recheck running even when no client connects.
            this.serverSocket.setSoTimeout(5000);
            this.port = this.serverSocket.getLocalPort();
        } catch (IOException e) {
            Logger.error(e, "Error staring server.");
            // A socket closed by an earlier stop must not pass for an open one below.
            this.serverSocket = null;
        }

        if (this.serverSocket == null) {
            throw new IllegalStateException("Cannot start CachedServeProxy: it has not been initialized.");
        }

    }

    private void startThread() {
        this.thread = new Thread(this);
        this.thread.setName("CachedServeProxy");
        this.thread.start();
    }

    private void closeSocket() {
        try {
            if (this.serverSocket != null && !this.serverSocket.isClosed()) {
                this.serverSocket.close();
            }
        } catch (IOException ignored) {
        }

    }

    private void joinThread() {
        try {
            this.thread.interrupt();
            this.thread.join(5000L);
        } catch (InterruptedException ignored) {
        }

    }

    public int getPort() {
        return this.port;
    }

    public void start() {
        if (this.running) {
            Logger.debug("Server is already running");
        } else {
            Logger.debug("Staring server.");
            this.openSocket();
            // Set only after the socket opened, so a failed start leaves the server stopped and
            // start can be tried again.
            this.running = true;
            this.startThread();
        }
    }

    public void stop() {
        Logger.debug("Stopping server.");
        this.running = false;
        // Closing the socket makes a blocked accept throw, so the loop sees running false and ends
        // before the join limit.
        this.closeSocket();
        this.joinThread();
    }

    @Override
    public void run() {
        Logger.debug("Started listening on socket.");

        while(this.running) {
            Socket socket = null;

            try {
                socket = this.serverSocket.accept();
                if (socket == null) {
                    continue;
                }

                // handle runs on the accept thread; the next accept waits until it returns.
                this.listener.handle(socket);
            } catch (SocketTimeoutException ignored) {
            } catch (IOException e) {
                Logger.debug("Error connecting to client");
                if (socket != null) {
                    try {
                        if (!socket.isClosed()) {
                            socket.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        Logger.debug("Server interrupted.");
    }

}
