package CRM.Android.KASS.faye;

import CRM.Android.KASS.NEW.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * A WebSocket connection (Java-WebSocket does the framing) that reports to its
 * {@link WebSocketListener}. Callbacks come on the connection's own thread.
 */
public class WebSocket extends WebSocketClient {
	private static final String TAG = "WebSocket";
	private final WebSocketListener listener;

	public WebSocket(URI uri, WebSocketListener listener) {
		super(uri);
		this.listener = listener;
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		listener.onOpen(this);
	}

	@Override
	public void onMessage(String message) {
		listener.onMessage(this, message);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		listener.onClose(this);
	}

	@Override
	public void onError(Exception ex) {
		Log.e(TAG, ex.toString());
	}
}
