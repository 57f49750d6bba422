/*
 * Shows one phrase, given as a serialized GeneralEntry argument, with buttons to play the
 * original, record the user and play the recording back. The original is played by the host, which
 * must be a RecorderActivity. Recording writes MPEG-4/AAC through a MediaRecorder into an open
 * RandomAccessFile named after the phrase id, and playback reads the same file with a reused
 * MediaPlayer. The recorder field is the recording state: the record button starts when it is null
 * and stops otherwise. onDetach stops any recording and releases the player.
 */
package com.mivavo.learningjapan.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import at.markushi.ui.CircleButton;

import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.RecorderActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.entry.GeneralEntry;

import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * One phrase to repeat: play the original, record yourself, and play the recording back.
 */
public class RecorderFragment extends Fragment {
	private GeneralEntry phraseEntry;
	/**
	 * Non-null only while recording, so it decides what the record button does.
	 */
	private MediaRecorder recorder;
	/**
	 * The open file whose descriptor the recorder writes to. releaseRecorder closes it together
	 * with the recorder.
	 */
	private RandomAccessFile recordFile;
	/**
	 * Created on the first playback and reset for each later one.
	 */
	private MediaPlayer mp;
	private TextView tvRecord;

	public static RecorderFragment newInstance(GeneralEntry phraseEntry) {
		RecorderFragment fragment = new RecorderFragment();
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set by newInstance, so a fragment made any other way has no arguments.
		phraseEntry = (GeneralEntry) getArguments().getSerializable("EXTRA_PHRASE_ENTRY");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_recorder, container, false);
		((TextView) fragment.findViewById(R.id.tvenglish)).setText(phraseEntry.getTitle());
		((TextView) fragment.findViewById(R.id.tvyinpin)).setText(phraseEntry.getPinyin());
		((TextView) fragment.findViewById(R.id.tvtranslate)).setText(phraseEntry.getTranslate());
		tvRecord = fragment.findViewById(R.id.tv_record);
		((CircleButton) fragment.findViewById(R.id.ic_speak)).setOnClickListener(
				v -> ((RecorderActivity) getActivity()).playSoundPhrase());
		tvRecord.setOnClickListener(v -> {
			if (recorder == null)
				startRecord();
			else
				stopRecord();
		});
		fragment.findViewById(R.id.tv_play_record).setOnClickListener(v -> playRecord());
		return fragment;
	}

	/**
	 * The recording of this phrase, in the storage folder recorder.
	 */
	private File getRecordFile() {
		// Passes 1024 * 1024 bytes (1 MiB) as the free-space bound. A null result means no folder
		// was found, and both callers then do nothing.
		File dir = UtilStorage.getStorageDirByMinFreeSpace(getActivity(),
				Def.SDCARD_FOLDER + File.separator + Def.SDCARD_RECORD_FOLDER_NAME, 1024 * 1024, true);
		// The name is the phrase id plus TYPE_MP3_NAME, for example id 42 gives "42" followed by
		// that suffix. That makes one recording per phrase, replaced on each new take.
		return dir == null ? null : new File(dir, phraseEntry.getId() + Def.TYPE_MP3_NAME);
	}

	private void startRecord() {
		// Without the permission only the request is sent, with code 10. Nothing here resumes
		// afterwards, so the user taps record again once it is granted.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 10);
			return;
		}
		File file = getRecordFile();
		if (file == null)
			return;
		try {
			// The old file is deleted first, because opening with "rw" keeps an existing file's
			// bytes past the end of a shorter new take.
			file.delete();
			recordFile = new RandomAccessFile(file, "rw");
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: source, format, encoder, output, prepare and then
			// start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(recordFile.getFD());
			recorder.prepare();
			recorder.start();
			tvRecord.setText(R.string.stop_record);
		} catch (Exception e) {
			// On any failure the recorder and file are released. recorder goes back to null and
			// the label stays on record, so the next tap tries again.
			releaseRecorder();
		}
	}

	private void stopRecord() {
		try {
			// stop() throws when no audio was captured, for example when stopped right after
			// start. The error is swallowed so the release below still runs.
			recorder.stop();
		} catch (Exception e) {
		}
		releaseRecorder();
		tvRecord.setText(R.string.record);
	}

	/**
	 * Safe to call in any state: both resources are released only if present, and both fields end
	 * up null.
	 */
	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		try {
			if (recordFile != null)
				recordFile.close();
		} catch (Exception e) {
		}
		recordFile = null;
	}

	private void playRecord() {
		File file = getRecordFile();
		if (file == null || !file.exists())
			return;
		try {
			// reset() returns the existing player to its idle state so it can take a new data
			// source.
			if (mp != null)
				mp.reset();
			else
				mp = new MediaPlayer();
			mp.setDataSource(file.getAbsolutePath());
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			// A failed load or start releases the player, and the next playback creates a new one.
			mp.release();
			mp = null;
		}
	}

	@Override
	public void onDetach() {
		// A recording in progress is stopped here, so the recorder and file are not left open when
		// the fragment leaves.
		if (recorder != null)
			stopRecord();
		if (mp != null)
			mp.release();
		super.onDetach();
	}
}
