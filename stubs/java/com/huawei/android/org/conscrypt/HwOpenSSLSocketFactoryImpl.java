// Stand-in for the vendor's HwOpenSSLSocketFactoryImpl; delegates to the given factory and hands each new socket to onCreateSocket.
package com.huawei.android.org.conscrypt;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

public class HwOpenSSLSocketFactoryImpl extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    public HwOpenSSLSocketFactoryImpl(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    protected void onCreateSocket(Socket socket) {
    }

    private Socket created(Socket socket) {
        onCreateSocket(socket);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return created(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return created(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return created(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return created(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return created(delegate.createSocket(address, port, localAddress, localPort));
    }
}
