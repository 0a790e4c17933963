/*
 * Maps each enum constant's getValue() result back to the constant; a duplicate value keeps the
 * later constant, and an unknown key gives null.
 */
package com.minezo.iwss.gui;

import java.util.HashMap;
import java.util.Map;

public class ReverseEnumMap<K, V extends ReversibleEnum<K, V>> {
	private final Map<K, V> mReverseMap = new HashMap<K, V>();

	public ReverseEnumMap(Class<V> valueType) {
		for (V v : valueType.getEnumConstants()) {
			mReverseMap.put(v.getValue(), v);
		}
	}

	public V get(K enumValue) {
		return mReverseMap.get(enumValue);
	}
}
