package com.mivavo.learningjapan.interfaceobject;

/**
 * Lets a phrase list hand the taps on its rows' sound buttons to the screen that shows it.
 */
public interface OnClickPhrase {
	void playSound(String uriFileMp3);

	void playSoundPhrase(int pos);
}
