// Stand-in for the Maketion card scanner's recognition service (MkxServer). The service can't be had:
// this one accepts sign-in and uploads, in memory, and recognises nothing. A card asked for by uuid
// comes back finished ("100") but unreadable (name "无法识别"); the list by time holds only read
// cards, so it is empty. Callbacks run on the main thread.
package cn.maketion.uploadSdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MkxServer {
	private static MkxServer server;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Long> uploads = new LinkedHashMap<String, Long>();
	private boolean auth;
	private MkxBackUpload uploadListener;

	public static synchronized MkxServer getServer(Context context) {
		if (server == null) {
			server = new MkxServer();
		}
		return server;
	}

	public boolean isAuth() {
		return auth;
	}

	public void auth(String key, String secret, String account, final MkxBackAuth back) {
		auth = true;
		handler.post(new Runnable() {
			public void run() {
				back.onBack(0, "");
			}
		});
	}

	public void setUploadListener(MkxBackUpload listener) {
		uploadListener = listener;
	}

	public void uploadImage(final String uuid) {
		synchronized (uploads) {
			uploads.put(uuid, System.currentTimeMillis());
		}
		final MkxBackUpload l = uploadListener;
		if (l != null) {
			handler.post(new Runnable() {
				public void run() {
					l.onBack(0, "", uuid, 0);
					l.onBack(0, "", uuid, 1);
				}
			});
		}
	}

	public void getDataWithUUID(String[] uuids, final MkxBackCards back) {
		final List<MkxCard> cards = new ArrayList<MkxCard>();
		synchronized (uploads) {
			for (String uuid : uuids) {
				if (uploads.containsKey(uuid)) {
					MkxCard card = new MkxCard();
					card.carduuid = uuid;
					card.name = "无法识别";
					card.fields = "100";
					card.createtime = card.updatetime = uploads.get(uuid);
					cards.add(card);
				}
			}
		}
		handler.post(new Runnable() {
			public void run() {
				back.onBack(0, "", cards.toArray(new MkxCard[cards.size()]));
			}
		});
	}

	public void getDataWithTime(long time, final MkxBackCards back) {
		handler.post(new Runnable() {
			public void run() {
				back.onBack(0, "", new MkxCard[0]);
			}
		});
	}
}
