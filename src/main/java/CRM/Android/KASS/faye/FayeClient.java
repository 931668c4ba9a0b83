/*
 * Opens a WebSocket and sends a Bayeux handshake when it opens. A successful handshake reply
 * stores the clientId, sends a connect and a subscribe, and tells the listener. Each successful
 * connect reply sends the next connect, which keeps the long poll going; a failed one starts over
 * with a new handshake. Callbacks use the listener without a null check, so setFayeListener must
 * come before connectToServer.
 */
package CRM.Android.KASS.faye;

import CRM.Android.KASS.NEW.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * A Bayeux (Faye) client over a {@link WebSocket}: handshakes, keeps a connect open, subscribes to
 * one channel and hands the data of each message on it to its {@link FayeClientListener}.
 */
public class FayeClient implements WebSocketListener {
	private static final String TAG = "FayeClient";
	private final URI serverUri;
	private final String channel;
	private FayeClientListener listener;
	private WebSocket webSocket;
	/**
	 * Set by a successful handshake and cleared on close; meta() puts it into every meta message.
	 */
	private String clientId;

	public FayeClient(URI serverUri, String channel) {
		this.serverUri = serverUri;
		this.channel = channel;
	}

	public void setFayeListener(FayeClientListener listener) {
		this.listener = listener;
	}

	public void connectToServer() {
		webSocket = new WebSocket(serverUri, this);
		webSocket.connect();
	}

	public void disconnectFromServer() {
		try {
			if (clientId != null && webSocket.isOpen()) {
				send(meta("disconnect"));
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		// Requires connectToServer to have run first, because webSocket is null until then.
		webSocket.close();
	}

	@Override
	public void onOpen(WebSocket webSocket) {
		try {
			JSONObject handshake = new JSONObject();
			handshake.put("channel", "/meta/handshake");
			handshake.put("version", "1.0");
			handshake.put("supportedConnectionTypes", new JSONArray().put("websocket"));
			send(handshake);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void onClose(WebSocket webSocket) {
		clientId = null;
		listener.disconnectedFromServer(this);
	}

	@Override
	public void onMessage(WebSocket webSocket, String data) {
		try {
			// The server may send a batch array or a single object, and both become one array; for
			// example, {"channel":"/x","data":"hi"} becomes a one-element array.
			JSONArray messages = data.trim().startsWith("[") ? new JSONArray(data) : new JSONArray().put(new JSONObject(data));
			for (int i = 0; i < messages.length(); i++) {
				JSONObject message = messages.getJSONObject(i);
				String ch = message.optString("channel");
				boolean successful = message.optBoolean("successful");
				if ("/meta/handshake".equals(ch)) {
					if (successful) {
						clientId = message.getString("clientId");
						send(meta("connect").put("connectionType", "websocket"));
						send(meta("subscribe").put("subscription", channel));
						listener.connectedToServer(this);
					} else {
						Log.e(TAG, "handshake: " + message.optString("error"));
					}
				} else if ("/meta/connect".equals(ch)) {
					// The server holds each connect open; the next goes out when it answers.
					if (successful) {
						send(meta("connect").put("connectionType", "websocket"));
					} else {
						// Handshakes again on the same socket, which replaces clientId.
						onOpen(webSocket);
					}
				} else if (ch.startsWith("/meta/")) {
					Log.i(TAG, message.toString());
				} else if (message.has("data")) {
					listener.messageReceieved(this, message.getString("data"));
				}
			}
		} catch (JSONException e) {
			// One malformed element drops the rest of its batch.
			Log.e(TAG, "bad message: " + data);
		}
	}

	private JSONObject meta(String name) throws JSONException {
		JSONObject message = new JSONObject();
		message.put("channel", "/meta/" + name);
		message.put("clientId", clientId);
		return message;
	}

	private void send(JSONObject message) {
		// Each outgoing message is wrapped in a one-element array.
		webSocket.send(new JSONArray().put(message).toString());
	}
}
