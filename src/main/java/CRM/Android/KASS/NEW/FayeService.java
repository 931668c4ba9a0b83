package CRM.Android.KASS.NEW;

import CRM.Android.KASS.faye.FayeClient;
import CRM.Android.KASS.faye.FayeClientListener;
import CRM.Android.KASS.models.NEW.Account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.net.URI;

/**
 * Push service, started once the device is bound: keeps a Faye connection subscribed to the
 * signed-in user's channel, and each message pushed there raises the team alert that the menu
 * shows.
 */
public class FayeService extends Service implements FayeClientListener {
	private static final String TAG = "FayeService";
	private static final String PUSH_URL = "ws://push.crm-service.example:9292/faye";
	private FayeClient faye;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started again on every bind of the device; one connection is kept.
		if (faye == null) {
			Account account = ((MyApp) getApplication()).getAccount();
			if (account == null) {
				stopSelf();
				return START_NOT_STICKY;
			}
			faye = new FayeClient(URI.create(PUSH_URL), "/users/" + account.user.id);
			faye.setFayeListener(this);
			faye.connectToServer();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (faye != null) {
			faye.disconnectFromServer();
		}
		super.onDestroy();
	}

	@Override
	public void connectedToServer(FayeClient client) {
		Log.i(TAG, "connected");
	}

	@Override
	public void disconnectedFromServer(FayeClient client) {
		Log.i(TAG, "disconnected");
		if (client == faye) {
			faye = null;
		}
	}

	@Override
	public void messageReceieved(FayeClient client, String message) {
		Log.i(TAG, "message: " + message);
		((MyApp) getApplication()).setteam_alteraddone();
	}
}
