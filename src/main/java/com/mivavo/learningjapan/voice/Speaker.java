package com.mivavo.learningjapan.voice;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The mic button: a circle behind it grows with the sound level while listening, and the button
 * rises while listening and comes down after.
 */
public class Speaker {
	private final Activity activity;
	private final FrameLayout frSpeaker;
	private final View levelView;
	private final GradientDrawable circle = new GradientDrawable();
	private boolean voicing;

	public Speaker(Activity activity, View frSpeaker) {
		this.activity = activity;
		this.frSpeaker = (FrameLayout) frSpeaker;
		circle.setShape(GradientDrawable.OVAL);
		levelView = new View(activity);
		levelView.setBackground(circle);
		this.frSpeaker.addView(levelView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setColorDefault(int color) {
		circle.setColor(color);
	}

	public void show() {
		frSpeaker.setVisibility(View.VISIBLE);
	}

	public boolean isVoicing() {
		return voicing;
	}

	public void setVoicing(boolean voicing) {
		this.voicing = voicing;
	}

	/**
	 * Ends listening and shrinks the level circle back.
	 */
	public void stop() {
		voicing = false;
		update(-2.5);
	}

	/**
	 * Sizes the circle for a sound level in dB, about -2.5 for silence to 10 for loud speech.
	 */
	public void update(double level) {
		float scale = 1f + (float) Math.max(0, Math.min(1, (level + 2.5) / 12.5)) * 0.6f;
		levelView.setScaleX(scale);
		levelView.setScaleY(scale);
	}

	public void moveUp(long duration) {
		float rise = 40 * activity.getResources().getDisplayMetrics().density;
		frSpeaker.animate().translationY(-rise).setDuration(duration);
	}

	public void moveDown(long duration) {
		frSpeaker.animate().translationY(0).setDuration(duration);
	}
}
