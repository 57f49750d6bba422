package com.mivavo.learningjapan.fragment.test;

import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import butterknife.Unbinder;

/**
 * What the test screens share: playing asset sounds, the answer sounds and the view bindings.
 */
public class BaseFragment extends Fragment {
	private MediaPlayer mp;
	private Unbinder unbinder;

	protected void setUnBinder(Unbinder unbinder) {
		this.unbinder = unbinder;
	}

	/**
	 * Plays an asset such as "mp3/a.m4a"; a missing file plays nothing.
	 */
	protected void playSound(String assetPath) {
		try {
			if (mp != null) {
				mp.reset();
			} else {
				mp = new MediaPlayer();
			}
			AssetFileDescriptor descriptor = getActivity().getAssets().openFd(assetPath);
			try {
				mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			} finally {
				descriptor.close();
			}
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			mp.release();
			mp = null;
		}
	}

	protected void playCorrect() {
		playSound("correct.mp3");
	}

	protected void playincorrect() {
		playSound("incorrect.mp3");
	}

	/**
	 * Screens that show stars override this.
	 */
	public void updateStar(int star) {
	}

	@Override
	public void onDestroyView() {
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
		super.onDetach();
	}
}
