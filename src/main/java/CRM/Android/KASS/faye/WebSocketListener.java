package CRM.Android.KASS.faye;

/**
 * Listener notified about the {@link WebSocket} status changes
 */
public interface WebSocketListener {

	/**
	 * Each callback receives the WebSocket that raised it.
	 */
	public void onOpen(WebSocket webSocket);

	public void onClose(WebSocket webSocket);

	public void onMessage(WebSocket webSocket, String data);
}
