/*
 * Callback interface with one method, called with each accepted client Socket; it may throw
 * IOException.
 */
package server;

import java.io.IOException;
import java.net.Socket;

/**
 * Takes each client a server accepts, on the server's accept thread; on an IOException the server
 * closes the socket.
 */
public interface SocketListener {
    void handle(Socket socket) throws IOException;
}
