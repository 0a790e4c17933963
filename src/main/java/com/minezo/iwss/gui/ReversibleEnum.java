/*
 * Enums that expose a value which can be mapped back to a constant.
 */
package com.minezo.iwss.gui;

public interface ReversibleEnum<E,V> {
	E getValue();
	V reverse(E enumValue);
}
