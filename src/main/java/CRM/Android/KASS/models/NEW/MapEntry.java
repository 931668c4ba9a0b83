package CRM.Android.KASS.models.NEW;

import java.util.Map;

/**
 * A key and value pair, for the Map.Entry lists that the card-scanner screens keep.
 */
public class MapEntry<K, V> implements Map.Entry<K, V> {
	private final K key;
	private V value;

	public MapEntry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	public V setValue(V value) {
		V old = this.value;
		this.value = value;
		return old;
	}
}
