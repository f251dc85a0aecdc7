// Printer SDK stand-in: a TCP socket to a printer port.
package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.TcpConnectionReestablisher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpConnection extends StreamConnection {
    private final String address;
    private final int port;
    private Socket socket;

    public TcpConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    public String getAddress() {
        return address;
    }

    public String getPortNumber() {
        return String.valueOf(port);
    }

    @Override
    public void open() throws ConnectionException {
        if (isConnected()) {
            return;
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(address, port), maxTimeoutForRead);
        } catch (IOException e) {
            throw new ConnectionException("Could not connect to " + address + ":" + port + ": " + e.getMessage());
        }
        socket = s;
    }

    @Override
    public void close() throws ConnectionException {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                throw new ConnectionException(e.getMessage());
            } finally {
                socket = null;
            }
        }
    }

    @Override
    public boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    @Override
    public String getSimpleConnectionName() {
        return address;
    }

    @Override
    protected InputStream getInputStream() throws ConnectionException {
        try {
            return openSocket().getInputStream();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    protected OutputStream getOutputStream() throws ConnectionException {
        try {
            return openSocket().getOutputStream();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    private Socket openSocket() throws ConnectionException {
        if (!isConnected()) {
            throw new ConnectionException("The connection to " + address + ":" + port + " is not open");
        }
        return socket;
    }

    @Override
    public ConnectionReestablisher getConnectionReestablisher(long timeBetweenRetries) throws ConnectionException {
        return new TcpConnectionReestablisher(this, timeBetweenRetries);
    }
}
