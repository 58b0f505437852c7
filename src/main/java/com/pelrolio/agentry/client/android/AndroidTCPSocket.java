/*
 * Provides the client's TLS socket: connect, write and close each queue an Android AsyncTask, so
 * on the default serial executor they run one at a time in the order called. The connect task
 * builds a TLSv1.2 socket with the app's client key managers and, when a certificate asset is
 * bundled, a trust store of just those certificates. It then checks the host name, stores the
 * socket and its streams in shared fields and starts a reader thread. That thread forwards each
 * chunk read, and each error, to the listener by posting runnables to the UI thread. A close task,
 * queued by the client or by the reader when the server goes away, interrupts the reader, closes
 * the socket and clears the shared fields on the UI thread.
 */
package com.pelrolio.agentry.client.android;

import android.os.AsyncTask;

import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.JavaClientTCPSocketInterface;
import com.pelrolio.agentry.core.JavaClientTCPSocketInterop;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class AndroidTCPSocket implements JavaClientTCPSocketInterface {

    final static AGLogger LOGGER = AgentryAndroidClient.LOGGER;
    public final static String TAG = AndroidTCPSocket.class.getSimpleName();
    /**
     * Receives every callback (connection, data, closure and errors), each delivered on the UI
     * thread.
     */
    private JavaClientTCPSocketInterop _listener = null;
    /**
     * Set by the connect task on a background thread and cleared on the UI thread by the close and
     * connect tasks, while the reader and write tasks read it from other threads.
     */
    private Socket _socket = null;
    /**
     * Interrupted by the close task; once the socket is closed as well, its read loop ends without
     * a report.
     */
    private Thread _readerThread = null;
    private InputStream _in = null;
    private OutputStream _out = null;
    /**
     * Each constant carries a fixed integer that the listener receives through getCode, alongside
     * the constant's name. The constant for a failure is chosen at each call site, not derived
     * from the exception.
     */
    private enum ErrorCode {
        EMFILE(24),
        EDESTADDRREQ(39),
        ENOPROTOOPT(42),
        EPROTONOSUPPORT(43),
        EOPNOTSUPP(45),
        EADDRINUSE(48),
        EADDRNOTAVAIL(49),
        ENETUNREACH(51),
        EMSGSIZE(90),
        ENOBUFS(105),
        ENOTCONN(107);
        private int code;

        private ErrorCode(int c) {
            code = c;
        }

        public int getCode() {
            return code;
        }
    }
    /**
     * The listener is fixed for the object's life; no network work starts until connect is called.
     */
    public AndroidTCPSocket(JavaClientTCPSocketInterop listenerInstance) {
        _listener = listenerInstance;
    }

    //Socket Server has disconnected even though the user didn't try to close it
    private void serverClose() {

        // Called from the reader thread. If no socket is stored there is nothing to close;
        // otherwise the close task is told the server caused it, so the listener gets
        // notifySocketClosed.
        try {

            if (!isSocketConnected()) {
                return;
            }
            //The server has closed the connection, just stop the reader and clean up
            new CloseSocketTask(true).execute();
        } catch (Exception e) {
            LOGGER.e(TAG, "An error has occurred while closing the socket", e);
        }
    }

    //In a separate thread, read data received from the socket
    private void createReaderThread() {
        // The reader holds this object rather than the streams, so on each pass it reads the
        // current _in and _socket fields.
        ReaderRunnable readerTask = new ReaderRunnable(this);
        _readerThread = new Thread(readerTask);
        _readerThread.start();
    }

    //Establish a connection to a host
    @Override
    public void connect(String host, int port) {
        // Returns at once; success or failure arrives later through the listener as
        // notifySocketConnected or notifySocketError.
        try {
            new ConnectSocketTask(host, port).execute();
        } catch (Exception e) {
            LOGGER.e(TAG, "An error has occurred while trying to connect", e);
        }
    }

    //Write data to the socket
    @Override
    public void write(byte[] data, int bufferLength) {

        // Writes made before the connect task has stored the socket, or after the close task has
        // cleared it, are dropped without any report. bufferLength must not exceed data.length, or
        // the write task's bounds error is reported to the listener.
        if (data == null || bufferLength <= 0 || !isSocketConnected()) {
            return;
        }

        try {
            // The array is passed as the task's single parameter and read back as data[0]; each
            // call queues its own task, so writes go out in call order behind any pending connect.
            new WriteSocketTask(bufferLength).execute(data);
        } catch (Exception e) {
            LOGGER.e(TAG, "An error has occurred while writing to the socket", e);
        }
    }

    //The client wants to disconnect from the server
    @Override
    public void close() {
        try {
            // Queued even before the connect task has stored the socket; the serial executor runs
            // it after that task, and doInBackground checks the connection itself.
            new CloseSocketTask(false).execute();
        } catch (Exception e) {
            LOGGER.e(TAG, "An error has occurred while closing the socket", e);
        }
    }

    //Cancel any tasks that are still running
    private void cleanupTasks(AsyncTask... tasks) {

        if (tasks == null) {
            return;
        }

        // cancel(true) may interrupt a task that is already running; finished tasks are skipped,
        // and a failure cancelling one task does not stop the rest.
        for (AsyncTask task : tasks) {
            if (task == null) {
                continue;
            }

            try {
                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                }
            } catch (Exception e) {
                LOGGER.e(TAG, "Error occured in canceling the task", e);
            }

        }
    }

    //Close the socket quietly
    private void closeQuietly(Socket sock) {
        // Any exception from close is logged rather than thrown, so callers on cleanup paths carry
        // on.
        try {
            sock.close();
        } catch (Exception e1) {
            LOGGER.e(TAG, "I/O error occurs when closing the stream", e1);
        }
    }

    //check if socket is connected
    private boolean isSocketConnected() {
        // Copied into a local so a concurrent clear between the null check and isConnected cannot
        // cause a NullPointerException. Socket.isConnected stays true after close, so this reports
        // whether a socket is stored and was ever connected, not whether it is still open.
        Socket socket = _socket;
        return (socket != null && socket.isConnected());
    }

    //creates a runnable to notify the UI thread of the socket error
    private void processSocketException(Throwable e, ErrorCode error, String errorDesc) {
        LOGGER.e(TAG, error.toString() + ": " + errorDesc, e);
        //Notify the listener on the UI thread
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Called straight from the reader thread's run, the stack holds only four frames.
        StackTraceElement ste = stack[Math.min(4, stack.length - 1)];
        // The exception's localized message becomes the description shown to the listener;
        // errorDesc goes only to the log.
        TCPSocketException se = new TCPSocketException(_listener, error, e.getLocalizedMessage(), ste);
        ClientUIManagerInterop.getInstance().runOnUiThread(se, false, true);
    }

    //allocate a buffer to read data and send to UI thread
    private static class ReaderRunnable implements Runnable {
        /**
         * Size of each freshly allocated read buffer; a single read returns at most this many
         * bytes.
         */
        final int _bufferSize = 16384;
        AndroidTCPSocket _tcpSocket;

        public ReaderRunnable(AndroidTCPSocket tcpSocket) {
            _tcpSocket = tcpSocket;
        }

        @Override
        public void run() {
            if (_tcpSocket == null) {
                return;
            }

            // Exceptions below are reported and the loop carries on reading, except an I/O error: it
            // is reported once and closes the socket, or, after the client's close, ends the loop
            // without a report.
            while (_tcpSocket.isSocketConnected() && !Thread.currentThread().isInterrupted()) {

                try {
                    // A new packet for each read, because the previous one may still be waiting on
                    // the UI thread; reusing it could let this read overwrite bytes the listener
                    // has not consumed.
                    DataPacket dataPacket = new DataPacket(_bufferSize);
                    dataPacket._size = _tcpSocket._in.read(dataPacket._data, 0, dataPacket._data.length);
                    LOGGER.i(TAG, "Socket read returned " + dataPacket._size + " bytes from SSL socket");
                    // -1 means the peer closed its side: the reader stops, so that the close under
                    // way is not also reported as a read error. A 0-byte read is neither forwarded
                    // nor treated as closed.
                    if (dataPacket._size == -1) {
                        remoteClosedConnection();
                        break;
                    } else if (dataPacket._size > 0) {
                        // For a 512-byte read, the listener gets the whole 16384-byte array with a
                        // size of 512; only the first 512 bytes are valid.
                        processDataReceived(_tcpSocket._listener, dataPacket);
                    }


                } catch (SocketTimeoutException e) {
                    // With the read timeout set to zero at connect, reads block without a limit;
                    // if a timeout occurs anyway, it is reported and the loop reads again.
                    _tcpSocket.processSocketException(e, ErrorCode.EADDRINUSE, "Error in reading socket - Socket timeout Exception");
                } catch (IOException ioe) {
                    // Socket.isClosed separates the client's own close, which makes the blocked
                    // read fail, from a broken connection.
                    Socket socket = _tcpSocket._socket;
                    if (Thread.currentThread().isInterrupted() || socket == null || socket.isClosed()) {
                        break;
                    }
                    _tcpSocket.processSocketException(ioe, ErrorCode.EMFILE, "Error in reading socket - I/O error");
                    // Queues a server-side close so the listener also gets notifySocketClosed
                    // after the error.
                    remoteClosedConnection();
                    break;

                } catch (NullPointerException npe) {
                    _tcpSocket.processSocketException(npe, ErrorCode.EMSGSIZE, "Error in reading socket - Null pointer");

                } catch (IndexOutOfBoundsException ioobe) {
                    _tcpSocket.processSocketException(ioobe, ErrorCode.ENOBUFS, "Error in reading socket - Index out of bound");

                } catch (Exception ex) {
                    _tcpSocket.processSocketException(ex, ErrorCode.EADDRINUSE, "Error in reading socket");
                }

            }

        }

        /**
         * Runs on the reader thread; the close itself happens later in a queued task, so the
         * caller must break out of the loop rather than read again.
         */
        private void remoteClosedConnection() {
            _tcpSocket.serverClose();
        }

        //send received data from socket to the UI thread
        private void processDataReceived(JavaClientTCPSocketInterop listener, DataPacket dataPacket) {
            // Hands the listener and this packet to the UI thread, where the listener's
            // socketReceivedData runs instead of on the reader thread.
            ClientUIManagerInterop.getInstance().runOnUiThread(new ReceivedSocketData(listener, dataPacket), false, true);
        }


        /**
         * Inner class of the reader; it uses only its own two fields.
         */
        private class ReceivedSocketData implements Runnable {
            private DataPacket _dataPacket = null;
            private JavaClientTCPSocketInterop _listener = null;

            public ReceivedSocketData(JavaClientTCPSocketInterop listenerInstance, DataPacket dataPacket) {
                _dataPacket = dataPacket;
                _listener = listenerInstance;
            }

            @Override
            public void run() {
                if (_listener != null && _dataPacket != null) {
                    _listener.socketReceivedData(_dataPacket._data, _dataPacket._size);
                }
            }
        }

    }

    /**
     * _size holds the read's return value: the count of valid bytes at the start of _data, or -1
     * at end of stream.
     */
    private static class DataPacket {
        public byte[] _data = null;
        public int _size = 0;

        DataPacket(int bufferSize) {
            _data = new byte[bufferSize];
            _size = 0;
        }
    }

    //async task to write data buffer to the socket
    protected class WriteSocketTask extends AsyncTask<byte[], Void, Void> {
        /**
         * Count of bytes to send from the start of the array, taken from write's bufferLength.
         */
        private int _bufferSize = 0;

        public WriteSocketTask(int bufferSize) {
            _bufferSize = bufferSize;
        }

        @Override
        protected Void doInBackground(byte[]... data) {
            // Runs later on a background thread, so the socket may have been cleared since write
            // checked it. isCancelled covers a cancel that arrived before the work began.
            if (!isSocketConnected()) return null;
            try {

                if (isCancelled()) {
                    return null;
                }

                _out.write(data[0], 0, _bufferSize);
                // flush pushes the bytes through the TLS stream at once rather than leaving them
                // buffered.
                _out.flush();

            } catch (Exception e) {
                processSocketException(e, ErrorCode.EOPNOTSUPP, "An error has occurred while writing to the socket");

            }
            return null;

        }

    }

    //async task to disconnect from the server
    protected class CloseSocketTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * True when queued by the reader after the server went away; only then is the listener
         * told the socket closed.
         */
        boolean _isClosedByServer;

        public CloseSocketTask(boolean isClosedByServer) {
            _isClosedByServer = isClosedByServer;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                if (isSocketConnected()) {

                    if (isCancelled()) {
                        return false;
                    }
                    // Interrupts first so the reader, whose blocked read then fails on the closed
                    // socket, sees the interrupt and stops without a report.
                    if (_readerThread != null) {
                        _readerThread.interrupt();
                    }

                    if (_socket instanceof Closeable) {
                        closeQuietly(_socket);
                    } else {
                        _socket.close();
                    }

                }
            } catch (Exception e) {
                LOGGER.e(TAG, "An error has occurred while trying to close", e);
            }
            // Returns true even when no socket was connected or closing failed, so onPostExecute
            // still clears the fields.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Runs on the UI thread after doInBackground. Clearing the fields here makes later
            // writes no-ops until the next connect.
            if (result) {

                if (_isClosedByServer) {
                    _listener.notifySocketClosed();
                }
                _readerThread = null;
                _socket = null;
                _in = null;
                _out = null;
            }
        }

    }

    //async task to connect to the server
    protected class ConnectSocketTask extends AsyncTask<Void, Boolean, Boolean> {

        private String _host;
        private int _port = 0;

        ConnectSocketTask(String host, int port) {
            _host = host;
            _port = port;
        }


        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // A failure inside createSocket is reported there and comes back as null, so the
                // branch below returns false without a second report.
                _socket = createSocket(_host, _port);

                if (_socket == null) {
                    return false;//happens when unable to create a socket
                }

                _in = _socket.getInputStream();
                _out = _socket.getOutputStream();

                // publishProgress runs onProgressUpdate on the UI thread, so the listener hears of
                // the connection before onPostExecute starts the reader.
                publishProgress(isSocketConnected());


            } catch (NumberFormatException nfe) {
                // These catches cover exceptions escaping createSocket or the stream getters; each
                // is reported once, and the false result lets onPostExecute clear the fields.
                processSocketException(nfe, ErrorCode.EADDRNOTAVAIL, "Invalid port specified");
                return false;

            } catch (UnknownHostException uhe) {
                processSocketException(uhe, ErrorCode.EDESTADDRREQ, "Host could not be determined");
                return false;

            } catch (IOException ioe) {
                processSocketException(ioe, ErrorCode.ENOTCONN, "An I/O error has occurred when creating the socket");
                return false;

            } catch (Exception e) {
                processSocketException(e, ErrorCode.ENOTCONN, "Not able to create a socket");
                return false;
            }
            return true;

        }

        @Override
        protected void onProgressUpdate(Boolean... progress) {
            if (progress[0]) {
                _listener.notifySocketConnected();
            }
        }

        @Override
        protected void onCancelled() {
            // Called on the UI thread instead of onPostExecute when the task was cancelled; it
            // closes any socket already stored and clears the fields, so no reader starts.
            if (isSocketConnected()) {
                closeQuietly(_socket);
            }
            _socket = null;
            _in = null;
            _out = null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Starts the reader only for a stored, open socket. Otherwise, for example after
            // createSocket returned null, the fields are cleared so isSocketConnected reports
            // false.
            if (result && _socket != null && !_socket.isClosed()) {
                createReaderThread();
            } else {
                _socket = null;
                _in = null;
                _out = null;
            }
        }

        private SSLContext createSSLContext() {
            SSLContext sslContext;
            try {
                // Key managers come from the credential manager for client authentication. Trust
                // managers stay null unless a certificate asset is bundled, and SSLContext.init
                // with null trust managers uses the platform's default trust.
                sslContext = SSLContext.getInstance("TLS");

                KeyManager[] keyManagers = ((AgentryAndroidCredentialManager) AgentryAndroidClient.getInstance().getAgentryCredentialManager()).getClientKeyManagersInternal();
                TrustManagerFactory trustManagerFactory = null;
                TrustManager[] trustManagers = null;

                //OOTB, we didn't initialize the TrustManagerFactory so we keep using the default
                if (AgentryAndroidClient.getInstance().assetFileExists("Agentry.cer")) {

                    // Builds an in-memory key store that holds only the bundled certificates, so
                    // the server's chain must lead to one of them; the default trusted authorities
                    // are not consulted.
                    KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                    ks.load(null);
                    InputStream caInput = AgentryAndroidClient.getInstance().getApplicationContext().getResources().getAssets().open("Agentry.cer");
                    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                    Collection<? extends Certificate> certs = certFactory.generateCertificates(caInput);

                    int i = 0;
                    for (Certificate cert : certs) {
                        X509Certificate x509Cert = (X509Certificate) cert;
                        // Aliases are numbered in file order: a file with two certificates gives
                        // AgentryTrustedCAServer0 and AgentryTrustedCAServer1.
                        ks.setCertificateEntry("AgentryTrustedCAServer" + i++, x509Cert);
                    }

                    caInput.close();

                    try {
                        trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    } catch (NoSuchAlgorithmException e) {
                        processSocketException(e, ErrorCode.ENETUNREACH, "TrustManagerFactory Algorithm wasn't found");
                        return null;
                    } catch (Exception e) {
                        processSocketException(e, ErrorCode.ENETUNREACH, "TrustManagerFactory Algorithm wasn't found");
                        return null;
                    }

                    if (trustManagerFactory == null) {
                        return null;
                    }

                    try {
                        trustManagerFactory.init(ks);
                    } catch (KeyStoreException kse) {
                        processSocketException(kse, ErrorCode.ENETUNREACH, "A problem has occurred with initializing  keystore to TrustManager");
                        return null;
                    } catch (Exception e) {
                        processSocketException(e, ErrorCode.ENETUNREACH, "A problem has occurred with initializing  keystore to TrustManager");
                        return null;
                    }

                    trustManagers = trustManagerFactory.getTrustManagers();
                }

                sslContext.init(keyManagers, trustManagers, null);

            } catch (Exception e) {
                processSocketException(e, ErrorCode.ENETUNREACH, "A problem has occurred in creating SSL context");
                return null;
            }
            // Each null return above has already been reported, and it makes createSocket return
            // null without connecting.
            return sslContext;
        }

        private Socket createSocket(String host, int port) {
            // Each step reports its own failure with a specific code and returns null; the finally
            // block still runs on those early returns.
            Socket sslsocket = null;
            //the socket is only closed when it could not be fully set up
            boolean success = false;
            try {
                SSLContext sslContext = null;
                try {
                    sslContext = createSSLContext();
                } catch (Exception ce) {
                    processSocketException(ce, ErrorCode.ENETUNREACH, "An error has occurred while creating the ssl context");
                    return null;
                }

                if (sslContext == null) {
                    return null;
                }

                SSLSocketFactory factory = null;
                try {
                    factory = sslContext.getSocketFactory();
                } catch (Exception ge) {
                    processSocketException(ge, ErrorCode.ENETUNREACH, "An error has occurred while GetSocketFactory");
                    return null;
                }

                if (factory == null) {
                    return null;
                }

                try {
                    // The factory's createSocket(host, port) connects right away, so network and
                    // host failures surface here.
                    sslsocket = factory.createSocket(host, port);
                } catch (SecurityException se) {
                    processSocketException(se, ErrorCode.EPROTONOSUPPORT, "Security issue in creating socket");
                    return null;

                } catch (UnknownHostException uhe) {
                    processSocketException(uhe, ErrorCode.EADDRNOTAVAIL, "Unknown host error in creating socket");
                    return null;

                } catch (IllegalArgumentException iae) {
                    processSocketException(iae, ErrorCode.ENOPROTOOPT, "Illegal argument in creating socket");
                    return null;

                } catch (Exception ce) {
                    processSocketException(ce, ErrorCode.ENETUNREACH, "An error has occurred while creating the socket");
                    return null;
                }

                // Limits the connection to TLS 1.2; a server that offers only other versions fails
                // at the handshake below.
                try {

                    ((SSLSocket) sslsocket).setEnabledProtocols(new String[]{"TLSv1.2"});

                } catch (SecurityException prvse) {
                    processSocketException(prvse, ErrorCode.EPROTONOSUPPORT, "Security issue in setting protocol version");
                    return null;

                } catch (IllegalArgumentException prve) {
                    processSocketException(prve, ErrorCode.ENOPROTOOPT, "An error has occurred while setting the protocol version");
                    return null;

                } catch (Exception e) {
                    processSocketException(e, ErrorCode.EOPNOTSUPP, "An error has occurred while setting the protocol version");
                    return null;
                }

                try {

                    // A timeout of zero means reads block with no limit, so the reader waits until
                    // data arrives, the peer closes or the socket fails.
                    sslsocket.setSoTimeout(0);

                } catch (SocketException | IllegalArgumentException | SecurityException se) {
                    processSocketException(se, ErrorCode.EOPNOTSUPP, "Error in setting socket attributes");
                    return null;

                } catch (Exception e) {
                    processSocketException(e, ErrorCode.EOPNOTSUPP, "Error in setting socket attribute");
                    return null;
                }

                try {

                    SSLSocket tlsSocket = (SSLSocket) sslsocket;
                    // SSLSocket does not check the host name itself, so after an explicit
                    // handshake the session is matched against the requested host with the
                    // platform's default verifier. A mismatch is raised as
                    // SSLPeerUnverifiedException and reported like any other handshake failure.
                    tlsSocket.startHandshake();
                    SSLSession session = tlsSocket.getSession();
                    HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    if (session == null || !verifier.verify(host, session)) {
                        throw new SSLPeerUnverifiedException("Server certificate does not match host " + host);
                    }

                } catch (Exception e) {
                    processSocketException(e, ErrorCode.ENETUNREACH, "Error in verifying the server host name");
                    return null;
                }

                success = true;

            } catch (AssertionError ae) {
                processSocketException(ae, ErrorCode.ENETUNREACH, "CreateSocket Error");
            } catch (Exception e) {
                processSocketException(e, ErrorCode.ENETUNREACH, "An error has occurred while creating the socket");
            } finally {
                if (!success) {
                    closeQuietly(sslsocket);
                }
            }

            // Example: a failed handshake is reported once and returns null from its catch, and
            // finally then closes the connected socket because success is still false.
            return success ? sslsocket : null;
        }


    }

    //creates a runnable to notify the UI thread of the socket error
    private class TCPSocketException implements Runnable {
        private StackTraceElement _ste;
        private JavaClientTCPSocketInterop _listener;
        private ErrorCode _error;
        private String _errorDescription;

        public TCPSocketException(JavaClientTCPSocketInterop listener, ErrorCode error, String errorDescription, StackTraceElement ste) {
            _listener = listener;
            _error = error;
            _errorDescription = errorDescription;
            _ste = ste;
        }

        @Override
        public void run() {
            // Runs on the UI thread; passes the constant's integer and name, the description, and
            // the method, file and line of the chosen stack frame.
            _listener.notifySocketError(_error.getCode(), _error.toString(), _errorDescription, _ste.getMethodName(), _ste.getFileName(), _ste.getLineNumber());
        }
    }
}
