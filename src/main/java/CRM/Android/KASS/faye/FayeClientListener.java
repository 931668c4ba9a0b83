package CRM.Android.KASS.faye;

/**
 * Listener notified about the {@link FayeClient} status changes
 */
public interface FayeClientListener {

	/**
	 * Called when the {@link FayeClient} is connected to the server
	 * @param client Initiating client
	 */
	public void connectedToServer(FayeClient client);

	/**
	 * Called when the {@link FayeClient} is disconnected from the server
	 * @param client Initiating client
	 */
	public void disconnectedFromServer(FayeClient client);

	/**
	 * Called when the {@link FayeClient} receives a message
	 * @param client Initiating client
	 * @param message Text message received
	 */
	public void messageReceieved(FayeClient client, String message);
}
