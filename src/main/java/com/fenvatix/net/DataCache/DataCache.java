package com.fenvatix.net.DataCache;

import android.support.v4.util.LruCache;

/**
 * Keeps at most maxCount entries, dropping the least recently used; every entry that leaves the
 * cache (evicted or cleared) is passed to the OnRemoveListener.
 */
public class DataCache<K, V> {
	private final LruCache<K, V> cache;
	private OnRemoveListener<K, V> listener;

	public DataCache(int maxCount) {
		cache = new LruCache<K, V>(maxCount) {
			@Override
			protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
				if (listener != null && evicted) {
					listener.onRemove(key, oldValue);
				}
			}
		};
	}

	public V get(K key) {
		return key == null ? null : cache.get(key);
	}

	public void put(K key, V value) {
		if (key != null && value != null) {
			cache.put(key, value);
		}
	}

	public void clear() {
		cache.evictAll();
	}

	public void setOnRemoveListener(OnRemoveListener<K, V> listener) {
		this.listener = listener;
	}

	public interface OnRemoveListener<K, V> {
		void onRemove(K key, V value);
	}
}
