package com.pelrolio.agentry.standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the sync server, which is not rebuilt: a TLS server on this machine's loopback
 * that reads what a transmit sends, one line a value ("VALUE text", then "END"), and answers
 * each value with "ACK text", then "DONE count from who" (the client certificate's subject, which
 * it asks for) and closes the connection. Its key pairs are in stubs/server/standin-server.p12
 * (made by stubs/server/make-certs.sh): "localhost" (the certificate the app trusts through its
 * Agentry.cer asset), "wronghost" (trusted, for another host name) and "untrusted" (self-signed).
 * Given "user:password", it asks for HTTP credentials: a request whose "HEADER Authorization: Basic
 * ..." line (before the values) does not match gets "HEADER WWW-Authenticate: ..." and "DENIED 401
 * Unauthorized", and its values are not kept.
 * Run it with stubs/server/run.sh [PORT [KEY [ANSWER-DELAY-MS [USER:PASSWORD]]]].
 */
public final class StandInServer implements Closeable {
    public static final String KEYSTORE = "stubs/server/standin-server.p12";
    private static final char[] PASSWORD = "standin".toCharArray();

    private final ServerSocket _server = new ServerSocket();
    private final SSLSocketFactory _tls;
    private final long _answerDelayMillis;
    /** The Authorization header it asks for, or null when it asks for none. */
    private final String _authorization;
    /** The connections under way: each TLS socket and its TCP connection. */
    private final Map<SSLSocket, Socket> _clients = new ConcurrentHashMap<SSLSocket, Socket>();
    private final List<String> _received = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Listens on the loopback address.
     * @param port the port, or 0 for any free one
     * @param key the key pair it shows: localhost, wronghost or untrusted
     * @param answerDelayMillis how long it waits before each answer line
     */
    public StandInServer(int port, String key, long answerDelayMillis) throws Exception {
        this(port, key, answerDelayMillis, null);
    }

    /** @param credentials "user:password" that it asks for as HTTP Basic credentials, or null */
    public StandInServer(int port, String key, long answerDelayMillis, String credentials) throws Exception {
        _answerDelayMillis = answerDelayMillis;
        _authorization = credentials == null ? null
                : "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        KeyStore all = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            all.load(in, PASSWORD);
        }
        KeyStore chosen = KeyStore.getInstance("PKCS12");
        chosen.load(null, null);
        chosen.setKeyEntry(key, all.getKey(key, PASSWORD), PASSWORD, all.getCertificateChain(key));
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("ca", all.getCertificate("ca"));
        // The platform's providers: the JDK's on their own, Conscrypt under Robolectric (which
        // leaves the JDK's TLS unusable in its process).
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(chosen, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        _tls = context.getSocketFactory();
        _server.setReuseAddress(true);
        // Where the client's "localhost" leads: the loopback address it resolves to.
        _server.bind(new InetSocketAddress(InetAddress.getByName("localhost"), port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "stand-in-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return _server.getLocalPort();
    }

    /** @return the values read so far, from all connections */
    public List<String> received() {
        return new ArrayList<String>(_received);
    }

    /** Stops listening and drops the connections under way, as a server that goes down. */
    @Override
    public void close() throws IOException {
        _server.close();
        for (SSLSocket client : _clients.keySet()) {
            client.close();
        }
    }

    /** Drops the connections under way without a word (the client's next read fails: connection reset). */
    public void reset() throws IOException {
        for (Socket connection : _clients.values()) {
            connection.setSoLinger(true, 0);
            connection.close();
        }
    }

    private void accept() {
        while (!_server.isClosed()) {
            try {
                Socket connection = _server.accept();
                final SSLSocket client = (SSLSocket) _tls.createSocket(connection, null, connection.getPort(), true);
                client.setUseClientMode(false);
                // Asks for the client's certificate; a client without one is still served.
                client.setWantClientAuth(true);
                _clients.put(client, connection);
                Thread serve = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "stand-in-server-client");
                serve.setDaemon(true);
                serve.start();
            } catch (IOException e) {
                if (!_server.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private void serve(SSLSocket client) {
        try {
            client.startHandshake();
            String who = "a client without a certificate";
            try {
                Certificate[] chain = client.getSession().getPeerCertificates();
                who = ((X509Certificate) chain[0]).getSubjectX500Principal().getName();
            } catch (SSLPeerUnverifiedException e) {
                // no client certificate
            }
            log("connection from " + who);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            int count = 0;
            String authorization = null;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.startsWith("HEADER Authorization: ")) {
                    authorization = line.substring("HEADER Authorization: ".length());
                } else if (_authorization != null && !_authorization.equals(authorization)) {
                    // Read to the end of the request, then refuse it.
                    while (line != null && !line.equals("END")) {
                        line = in.readLine();
                    }
                    log(authorization == null ? "no credentials: asking for them" : "wrong credentials: refused");
                    answer(out, "HEADER WWW-Authenticate: Basic realm=\"Agentry stand-in\"");
                    answer(out, "DENIED 401 Unauthorized");
                    return;
                } else if (line.equals("END")) {
                    break;
                } else if (line.startsWith("VALUE ")) {
                    String value = line.substring("VALUE ".length());
                    _received.add(value);
                    log("read " + value);
                    answer(out, "ACK " + value);
                    count++;
                }
            }
            answer(out, "DONE " + count + " from " + who);
        } catch (Exception e) {
            log("connection ended: " + e);
        } finally {
            _clients.remove(client);
            try {
                client.close();
            } catch (IOException e) {
                log("close failed: " + e);
            }
        }
    }

    private void answer(OutputStream out, String line) throws Exception {
        Thread.sleep(_answerDelayMillis);
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void log(String message) {
        System.out.println("[stand-in server] " + message);
    }

    /** Arguments: [PORT (default 7003) [KEY (default localhost) [ANSWER-DELAY-MS (default 0) [USER:PASSWORD]]]]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7003;
        String key = args.length > 1 ? args[1] : "localhost";
        long delay = args.length > 2 ? Long.parseLong(args[2]) : 0;
        String credentials = args.length > 3 ? args[3] : null;
        StandInServer server = new StandInServer(port, key, delay, credentials);
        log("listening on localhost:" + server.port() + " with the " + key + " certificate"
                + (credentials == null ? "" : ", asking for HTTP credentials"));
        Thread.currentThread().join();
    }
}
