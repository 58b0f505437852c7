package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.ui.helpers.Values;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.JavaClientTCPSocketInterop;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.CredentialManagerInterop;
import com.pelrolio.agentry.core.mvc.TransmitModelController;
import com.pelrolio.agentry.core.mvc.TransmitView;

import com.sap.mobile.platform.core.openui.AuthType;
import com.sap.mobile.platform.core.openui.HttpHeader;
import com.sap.mobile.platform.core.openui.LastClientAuthenticationResult;

import org.robolectric.shadow.api.Shadow;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in core's transmit model controller (the first commit has no interop class for it).
 * A "transmit" action shows the full transmit dialog (TransmitActivity) or, when "reduced", the
 * compact one over the front activity. The transmit starts when the dialog shows (in the full one,
 * once the user picks one of the action's "configs", when it names some); Start (Retry) runs it
 * again after a failure or a stop. Like the core, it transmits on its own thread: it opens a
 * JavaClientTCPSocketInterop (the OS manager makes its socket, AndroidTCPSocket: TLS), connects to
 * the server that the user chose, or else server_name of AgentryClient.properties (the port after
 * a colon, or -Dagentry.serverPort, or 7003), writes the values kept since the last transmit
 * ("VALUE text" lines, then "END"), reads the server's answer and reports each step through
 * TransmitView.updateTransmitStatus and notifyTransmitStateChange. Through the core's credential
 * manager (CredentialManagerInterop) it takes the client key managers before each connection, and
 * when the server asks for HTTP credentials it asks the adapter whether a screen is needed: the
 * credential screen then opens and the transmit goes on with what complete() hands back.
 */
public class TransmitController extends StandInModelController implements TransmitModelController {
    public static final String PORT_PROPERTY = "agentry.serverPort";
    /** How long the transmit waits for the socket's next event. */
    static final long WAIT_SECS = 30;

    private enum State { WAITING, RUNNING, DONE, FAILED }

    private static CredentialManagerInterop _credentials;
    /** The socket of the transmit that waits for the credential screen's complete(). */
    private static volatile Socket _asking;

    private final Definition.Action _action;
    private volatile State _state = State.WAITING;
    private volatile String _config = "";
    private volatile Socket _socket;
    private boolean _began;

    /** The socket of one transmit: its events, from the UI thread, wait here for the core thread. */
    static class Socket extends JavaClientTCPSocketInterop {
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

        void event(Object... event) {
            events.add(event);
        }
    }

    TransmitController(Definition.Action action) {
        _action = action;
    }

    /** The "transmit" action: shows the transmit dialog. */
    static void show(final Definition.Action action) {
        StandInCore.onUiThread(new Runnable() {
            @Override
            public void run() {
                TransmitController transmit = new TransmitController(action);
                ModuleMenuController.opened(transmit);
                if (action.reduced) {
                    ClientUIManagerInterop.getInstance().createReducedTransmitUI(transmit);
                } else {
                    ClientUIManagerInterop.getInstance().createFullTransmitUI(transmit);
                }
            }
        });
    }

    /** The core starts the transmit once its dialog shows, unless the user has a configuration to pick. */
    @Override
    public void onUIVisible() {
        super.onUIVisible();
        if (!_began && (_action.reduced || _action.configs.isEmpty())) {
            _began = true;
            startTransmit();
        }
    }

    @Override public String startButtonText() { return "Start"; }
    @Override public String stopButtonText() { return "Stop"; }
    @Override public String okButtonText() { return "OK"; }
    @Override public String cancelButtonText() { return "Cancel"; }
    @Override public String onlineButtonText() { return "Online"; }
    @Override public String offlineButtonText() { return "Offline"; }
    @Override public String pleaseSelectConfigText() { return "Select a transmit configuration"; }

    /** After a failure or a stop, the transmit may run again. */
    @Override
    public boolean canStartTransmit() {
        return _state == State.FAILED;
    }

    @Override
    public boolean canCancelTransmit() {
        return _state == State.RUNNING;
    }

    @Override
    public boolean okButtonEnabled() {
        return _state == State.DONE;
    }

    @Override
    public boolean canSelectOnlineOffline() {
        return _state != State.RUNNING;
    }

    @Override
    public boolean workOffline() {
        return StandInCore.offline();
    }

    @Override
    public void workOffline(boolean offline) {
        StandInCore.setOffline(offline);
    }

    @Override
    public int configCount() {
        return _action.configs.size();
    }

    @Override
    public String configKeyAtPosition(int position) {
        return new ArrayList<String>(_action.configs.keySet()).get(position);
    }

    @Override
    public String configValueAtPosition(int position) {
        return new ArrayList<String>(_action.configs.values()).get(position);
    }

    @Override
    public String transmitConfigToUse() {
        return _config;
    }

    /** The transmit that waits for its configuration starts once the user picks one. */
    @Override
    public void transmitConfigToUse(String key) {
        _config = key == null ? "" : key;
        if (_state == State.WAITING && !_config.isEmpty()) {
            startTransmit();
        }
    }

    @Override
    public void startTransmit() {
        if (_state == State.RUNNING) {
            return;
        }
        _state = State.RUNNING;
        final Socket socket = new Socket();
        _socket = socket;
        stateChanged();
        StandInCore.onCoreThread(new Runnable() {
            @Override
            public void run() {
                transmit(socket);
            }
        });
    }

    @Override
    public void cancelTransmit() {
        Socket socket = _socket;
        if (_state == State.RUNNING && socket != null) {
            socket.event("cancel");
        }
    }

    /** The dialog closed: a transmit under way stops, and the transmit ends. */
    @Override
    public void uiComplete(ScreenResult result) {
        cancelTransmit();
        ModuleMenuController.closed(this);
    }

    /** The transmit, on the core thread. */
    private void transmit(Socket socket) {
        List<String> values = StandInCore.valuesToSend();
        final int changes = values.size() - 1;
        if (!_config.isEmpty()) {
            values.add(0, "config=" + _config);
        }
        URI server = server();
        final String host = server.getHost();
        final int port = server.getPort() > 0 ? server.getPort() : Integer.getInteger(PORT_PROPERTY, 7003);
        status("Connecting to " + host + ":" + port + "...");
        ShadowCredentialManagerInterop core = Shadow.extract(credentials());
        // Challenges count anew; the request headers that the server took last time go with the first request.
        core.challengeCount = 0;
        StringBuilder answer = new StringBuilder();
        List<String> acknowledged = new ArrayList<String>();
        List<HttpHeader> responseHeaders = new ArrayList<HttpHeader>();
        String who = "";
        String denied = null;
        boolean done = false;
        try {
            if (!connect(core, socket, host, port)) {
                return;
            }
            while (true) {
                Object[] event = socket.events.poll(WAIT_SECS, TimeUnit.SECONDS);
                String kind = event == null ? "timeout" : (String) event[0];
                if (kind.equals("connected")) {
                    status("Connected. Sending " + values.size() + " values...");
                    StringBuilder request = new StringBuilder();
                    for (HttpHeader header : core.nextRequestHeaders) {
                        request.append("HEADER ").append(header.getName()).append(": ").append(header.getValue()).append('\n');
                    }
                    for (String value : values) {
                        // One line a value: a line break in it is sent as \n (and a backslash as \\).
                        request.append("VALUE ").append(value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n")).append('\n');
                    }
                    write(socket, request.append("END\n").toString().getBytes(StandardCharsets.UTF_8));
                } else if (kind.equals("data")) {
                    answer.append(new String((byte[]) event[1], StandardCharsets.UTF_8));
                    for (int end = answer.indexOf("\n"); end >= 0 && !done && denied == null; end = answer.indexOf("\n")) {
                        String line = answer.substring(0, end);
                        answer.delete(0, end + 1);
                        int colon = line.indexOf(": ");
                        if (line.startsWith("HEADER ") && colon > 0) {
                            responseHeaders.add(new HttpHeader(line.substring(7, colon), line.substring(colon + 2)));
                        } else if (line.startsWith("DENIED ")) {
                            denied = line.substring(7);
                        } else if (line.startsWith("ACK ")) {
                            acknowledged.add(line.substring(4));
                            status("Server acknowledged " + line.substring(4));
                        } else if (line.startsWith("DONE ")) {
                            who = line.substring(line.indexOf(" from ") + 6);
                            done = true;
                        }
                    }
                    if (denied != null) {
                        close(socket);
                        socket = challenged(core, responseHeaders, denied);
                        if (socket == null || !connect(core, socket, host, port)) {
                            return;
                        }
                        answer.setLength(0);
                        responseHeaders.clear();
                        denied = null;
                    } else if (done) {
                        core.result = LastClientAuthenticationResult.Authentication_Succeeded;
                        StandInCore.transmitted(changes);
                        close(socket);
                        finish(State.DONE, "Transmit complete: the server acknowledged "
                                + String.join(", ", acknowledged) + " from " + who + ".");
                        return;
                    }
                } else if (kind.equals("closed")) {
                    finish(State.FAILED, "The server closed the connection before it answered. Transmit failed.");
                    return;
                } else if (kind.equals("error")) {
                    status("Error " + event[1] + " (" + event[2] + "): " + event[3]);
                    close(socket);
                    finish(State.FAILED, "Transmit failed.");
                    return;
                } else if (kind.equals("cancel")) {
                    close(socket);
                    finish(State.FAILED, "Transmit stopped.");
                    return;
                } else {
                    close(socket);
                    finish(State.FAILED, "No answer from the server. Transmit failed.");
                    return;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Connects the socket after taking the client key managers: from a screen where the adapter
     * wants one, else the adapter's own or, when it has none, the default ones (the client
     * certificate that the client copied from its assets, if any).
     * @return false when the transmit ended instead
     */
    private boolean connect(ShadowCredentialManagerInterop core, final Socket socket, final String host, final int port)
            throws InterruptedException {
        core.authType = AuthType.SSL_CERTIFICATE;
        if (_credentials.requiresScreenUIForClientCertificateAuthentication(core.result)) {
            if (!askUser(core, socket)) {
                return false;
            }
        } else {
            try {
                _credentials.createClientKeyManagers();
            } catch (UnsupportedOperationException e) {
                _credentials.useDefaultClientKeyManagers();
            }
        }
        StandInCore.onUiThread(new Runnable() {
            @Override
            public void run() {
                socket.connect(host, port);
            }
        });
        return true;
    }

    /**
     * The server refused the request for want of HTTP credentials: the next request carries the
     * headers that the credential screen (where the adapter wants one) or the adapter gives.
     * @return the socket for the next request, or null when the transmit ended instead
     */
    private Socket challenged(ShadowCredentialManagerInterop core, List<HttpHeader> headers, String denied)
            throws InterruptedException {
        core.authType = AuthType.HTTP_AUTHENTICATION;
        core.result = LastClientAuthenticationResult.Authentication_Failed;
        core.challengeCount++;
        core.lastResponseHeaders = headers.toArray(new HttpHeader[0]);
        status("The server refused the request: " + denied);
        Socket next = new Socket();
        _socket = next;
        boolean go;
        if (_credentials.requiresScreenUIForHttpAuthentication(core.result, core.challengeCount, core.lastResponseHeaders)) {
            go = askUser(core, next);
        } else {
            try {
                go = _credentials.determineContinueXmit(core.challengeCount, core.lastResponseHeaders);
                if (go) {
                    _credentials.setNextRequestHeaders(_credentials.createNextRequestHeaders(core.challengeCount, core.lastResponseHeaders));
                }
            } catch (UnsupportedOperationException e) {
                go = false;
            }
            if (!go) {
                finish(State.FAILED, "Transmit failed.");
            }
        }
        return go ? next : null;
    }

    /**
     * Opens the credential screen and waits for its complete() (or a Stop); the screen closes.
     * @return true when the transmit goes on; otherwise it has ended
     */
    private boolean askUser(ShadowCredentialManagerInterop core, Socket socket) throws InterruptedException {
        core.continueXmit = false;
        _asking = socket;
        StandInCore.onUiThread(new Runnable() {
            @Override
            public void run() {
                _credentials.createUI();
            }
        });
        Object[] event = socket.events.poll(10, TimeUnit.MINUTES);
        _asking = null;
        StandInCore.onUiThread(new Runnable() {
            @Override
            public void run() {
                _credentials.destroyUI();
            }
        });
        boolean completed = event != null && event[0].equals("complete");
        if (!completed || !core.continueXmit) {
            finish(State.FAILED, completed ? "Transmit failed." : "Transmit stopped.");
        }
        return completed && core.continueXmit;
    }

    /** CredentialManagerInterop.complete(): the transmit that waits for the screen goes on. */
    static void credentialsComplete() {
        Socket socket = _asking;
        if (socket != null) {
            socket.event("complete");
        }
    }

    private static void write(final Socket socket, final byte[] bytes) {
        StandInCore.onUiThread(new Runnable() {
            @Override
            public void run() {
                socket.write(bytes, bytes.length);
            }
        });
    }

    /** The server the user chose, or else server_name of AgentryClient.properties. */
    private static URI server() {
        String name = StandInCore.serverURL();
        if (name.isEmpty()) {
            name = Values.getInstance(AgentryAndroidClient.getInstance()).getServerName();
        }
        return URI.create(name.contains("://") ? name : "tcp://" + name);
    }

    /**
     * The core's credential manager, made once with its adapter: its view registers with the
     * client, which the socket asks for key managers.
     */
    private static CredentialManagerInterop credentials() {
        if (AgentryAndroidClient.getInstance().getAgentryCredentialManager() == null) {
            _credentials = new CredentialManagerInterop();
            _credentials.createCredentialManagerAdapter();
        }
        return _credentials;
    }

    private static void close(final Socket socket) {
        StandInCore.onUiThread(new Runnable() {
            @Override
            public void run() {
                socket.close();
            }
        });
    }

    private void finish(State state, String status) {
        status(status);
        _state = state;
        stateChanged();
    }

    private void status(final String status) {
        StandInCore.onUiThread(new Runnable() {
            @Override
            public void run() {
                if (_view instanceof TransmitView) {
                    ((TransmitView) _view).updateTransmitStatus(status);
                }
            }
        });
    }

    private void stateChanged() {
        StandInCore.onUiThread(new Runnable() {
            @Override
            public void run() {
                if (_view instanceof TransmitView) {
                    ((TransmitView) _view).notifyTransmitStateChange();
                }
            }
        });
    }
}
