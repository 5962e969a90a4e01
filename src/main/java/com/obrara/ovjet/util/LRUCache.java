package com.obrara.ovjet.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map that keeps at most init()'s capacity entries, dropping the least recently used. */
public class LRUCache<K, V> {
	private LinkedHashMap<K, V> mMap;

	public synchronized void init(final int capacity) {
		mMap = new LinkedHashMap<K, V>(capacity, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > capacity;
			}
		};
	}

	public synchronized void put(K key, V value) {
		mMap.put(key, value);
	}

	public synchronized V get(K key) {
		return mMap.get(key);
	}

	public synchronized void clear() {
		mMap.clear();
	}
}
