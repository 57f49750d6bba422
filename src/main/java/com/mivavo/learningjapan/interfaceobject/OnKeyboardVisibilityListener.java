/*
 * Callback for the soft keyboard being shown or hidden.
 */
package com.mivavo.learningjapan.interfaceobject;

public interface OnKeyboardVisibilityListener {
	void onVisibilityChanged(boolean visible);
}
