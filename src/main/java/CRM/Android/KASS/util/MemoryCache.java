package CRM.Android.KASS.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The images shown so far, by image name, within an eighth of the memory the app may use.
 */
public class MemoryCache {
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public boolean isCached(String name) {
		return name != null && cache.get(name) != null;
	}

	public Bitmap get(String name) {
		return name == null ? null : cache.get(name);
	}

	public void put(String name, Bitmap bitmap) {
		if (name != null && bitmap != null) {
			cache.put(name, bitmap);
		}
	}
}
