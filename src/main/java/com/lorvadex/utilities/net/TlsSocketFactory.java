/*
 * Wraps a TLS socket factory so that the sockets it hands out have their enabled protocols
 * narrowed to TLS 1.2 and later, where the socket supports them. The constructor builds its own
 * TLS SSLContext. Each createSocket overload delegates to that context's factory with the same
 * arguments and passes the result through applyProtocols, which rewrites the enabled protocol list
 * from the socket's supported protocols. The cipher-suite queries are forwarded unchanged.
 */
package com.lorvadex.utilities.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory internalSSLSocketFactory;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make JSSE use its defaults for each.
        context.init(null, null, null);
        internalSSLSocketFactory = context.getSocketFactory();
    }

    public String[] getDefaultCipherSuites() {
        return internalSSLSocketFactory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return internalSSLSocketFactory.getSupportedCipherSuites();
    }

    public Socket createSocket() throws IOException {
        // An unconnected socket also gets the protocol list, so the list is already in place when
        // the socket is later connected.
        return applyProtocols(internalSSLSocketFactory.createSocket());
    }

    public Socket createSocket(Socket
                                       socket
            ,
                               String s,
                               int i, boolean
                                       flag)
            throws IOException {
        return applyProtocols(internalSSLSocketFactory.createSocket(socket, s, i, flag));
    }

    public Socket createSocket(String
                                       s,
                               int i
    )
            throws IOException, UnknownHostException {
        return applyProtocols(internalSSLSocketFactory.createSocket(s, i));
    }

    public Socket createSocket(String
                                       s,
                               int i,
                               InetAddress
                                       inetaddress,
                               int j
    )
            throws IOException, UnknownHostException {
        return applyProtocols(internalSSLSocketFactory.createSocket(s, i, inetaddress, j));
    }

    public Socket createSocket(InetAddress
                                       inetaddress,
                               int i
    )
            throws IOException {
        return applyProtocols(internalSSLSocketFactory.createSocket(inetaddress, i));
    }

    public Socket createSocket(InetAddress
                                       inetaddress,
                               int i,
                               InetAddress
                                       inetaddress1,
                               int j
    )
            throws IOException {
        return applyProtocols(internalSSLSocketFactory.createSocket(inetaddress, i, inetaddress1, j));
    }

    // Enables every protocol from TLS 1.2 upwards that the socket supports
    private Socket applyProtocols(Socket socket) {
        // Sockets that are not SSLSocket instances, and null, pass through unchanged.
        if (socket != null && socket instanceof SSLSocket) {
            SSLSocket so = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            // Selection draws from supported rather than currently enabled protocols, so a
            // supported TLSv1.3 is switched on even if it is off by default.
            for (String protocol : so.getSupportedProtocols()) {
                if (isCurrentTlsProtocol(protocol)) {
                    protocols.add(protocol);
                }
            }
            // setEnabledProtocols replaces the whole list, dropping anything older. If nothing
            // qualifies, the socket keeps its defaults rather than getting an empty list.
            if (!protocols.isEmpty()) {
                so.setEnabledProtocols(protocols.toArray(new String[0]));
            }
        }
        return socket;
    }

    /**
     * TLSv1.2 and TLSv1.3 pass. TLSv1 lacks the dot, TLSv1.1 is excluded by name, and SSLv3 or
     * SSLv2Hello fail the prefix test.
     */
    private static boolean isCurrentTlsProtocol(String protocol) {
        return protocol != null
                && protocol.startsWith("TLSv1.")
                && !protocol.equals("TLSv1.1");
    }
}
