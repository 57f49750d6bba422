/*
 * Callbacks for a handwriting view's owner; onDone fires on a recognised match.
 */
package com.mivavo.writing;

public interface OnHandWriteListener {
    void onButtonClicked(int id);
    void onDone();
}
