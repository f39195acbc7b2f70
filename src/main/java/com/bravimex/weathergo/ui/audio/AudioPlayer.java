/*
 * Plays one raw sound resource at a time through a single MediaPlayer. Callers pick a sound with
 * setResId, then play reloads it with a blocking prepare. onPrepared starts the sound only while
 * startPlay is true, and that flag is set by resume and cleared by stop. Any load failure frees
 * the player for good: later calls become no-ops, isPlaying reports false and isReleased reports
 * true.
 */
package com.bravimex.weathergo.ui.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.bravimex.weathergo.core.service.log.Logger;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnPreparedListener{

	private MediaPlayer player;
	private Context context;
	/**
	 * Negative means no sound chosen; while it stays -1, prepareAudio calls stop instead of
	 * loading anything.
	 */
	private int resId = -1;
	/**
	 * Must be non-zero for prepareAudio to load; nothing shown changes it from 1.
	 */
	private int state = 1;
	/**
	 * Gate read by onPrepared: resume sets it, stop clears it.
	 */
	private boolean startPlay = false;
	/**
	 * Set only by releasePlayer and never reset, so a released instance cannot play again and a
	 * new AudioPlayer is needed.
	 */
	private boolean released = false;

	public AudioPlayer(Context context) {
		this.context = context;
		player = new MediaPlayer();
		player.setLooping(false);
		player.setOnPreparedListener(this);
		released = false;
	}
	
	public void setResId(int resId) {
		this.resId = resId;
	}

	/**
	 * Does not set startPlay, so sound starts only if resume ran earlier and stop has not run
	 * since.
	 */
	public void play() {
		Logger.log("AudioPlayer", "play(), mStartPlay = "+startPlay);
		prepareAudio();
	}

	/**
	 * Re-attaches the listener that stop removes, so resume must run after stop before a prepare
	 * can start sound again; once released, nothing happens.
	 */
	public void resume() {
		Logger.log("AudioPlayer", "resume()");
		if(player != null) {
			player.setOnPreparedListener(this);
			startPlay = true;
		}
	}
	
	/**
	 * Detaches the listener so a later prepare cannot start playback until resume re-attaches it.
	 */
	public void stop() {
		Logger.log("AudioPlayer", "stop()");
		startPlay = false;
		if (player != null ) {
			player.stop();
			player.setOnPreparedListener(null);
		}
	}

	public void release(){
		releasePlayer();		
	}
	
	/**
	 * Every call reloads the resource from scratch, so repeated play calls restart the sound
	 * rather than continuing it.
	 */
	private void prepareAudio() {
		if (resId < 0) {
			stop();
			return;
		}
		
		// The descriptor is opened outside the try, but the finally block closes it on both the
		// success and the error paths.
		AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
		try {
			if (player != null && state != 0) {
				// reset returns the player to its idle state whatever state it was in, which
				// setDataSource needs; looping is set again afterwards.
				player.reset();
				player.setLooping(false);
				if (afd != null) {
					// Offset and length are needed because a raw resource is a slice of the
					// packaged file, not a file of its own.
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					player.prepare();
				}
			}
		} catch (IOException ex) {
			Logger.log("AudioPlayer", "[prepareAudio] Unable to open file; error: " + ex.getMessage(), ex);
			// Failure is final: the player becomes null, so later play, stop and isPlaying calls
			// skip it.
			releasePlayer();
		} catch (IllegalStateException ex) {
			Logger.log("AudioPlayer", "[prepareAudio] Audio player is in illegal state; error: " + ex.getMessage(), ex);
			releasePlayer();
		} finally {
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The null check makes repeated calls harmless; nulling the field is what every other method
	 * tests.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
			released = true;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.log("AudioPlayer", "onPrepared, mStartPlay = "+startPlay);
		if(startPlay) {
			mp.start();
		}
	}

	/**
	 * Only stored for callers; it is never passed to the MediaPlayer.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	private int position;

	public boolean isPlaying (){
		return player != null? player.isPlaying() : false;
	}

	public boolean isReleased() {
		return released;
	}
}
