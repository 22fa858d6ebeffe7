package com.syranor.EngineV4s.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.syranor.EngineV4s.GaApp;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide player that uses one MediaPlayer for a single streamed track and a SoundPool for
 * short effects. Effects are addressed by their SoundPool sample ID, and the track by
 * BGM_STREAM_ID.
 */
@SuppressLint("UseSparseArrays") 
public class GaSoundManager {
	private static final String TAG = "GaSoundManager";
	
	private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;
	private static final float SOUND_RATE = 1.0f;
	private static final int SOUND_QUALITY = 5;
	/**
	 * Returned by bindSound when the file opens from neither the assets nor the files directory,
	 * or when the track can't be prepared.
	 */
	private static final int INVALID_STREAM_ID = -1;
	
	private static MediaPlayer mMediaPlayer;
	private static SoundPool mSoundPool;
	// Set by pause when it paused a playing track, so that resume starts only that track again.
	private static boolean mMusicPaused = false;

	/**
	 * play, setVolume and stop compare against this value, so it must never equal an effect's
	 * sample ID.
	 */
	private static final int BGM_STREAM_ID = 0x1000;
	
	private static List<SoundInfo> mSoundInfo = new ArrayList<SoundInfo>();

	class SoundInfo {
		// Sample ID returned by SoundPool.load
		Integer channel;
		/**
		 * ID of the most recent play of this sample. It stays null until the first play, and
		 * setVolume and stop skip entries while it is null.
		 */
		Integer streamID;
		// The asset path of the sound file
		String soundname;
		Integer volume;
		boolean loaded;
	}

	/*
	 * Singleton pattern - Code below here !!!
	 */
	private static GaSoundManager _instance;

	/**
	 * GaSoundManager() Constructor
	 */
	private GaSoundManager() {

		// Create the media player
		mMediaPlayer = new MediaPlayer();
		// Create the sound pool
		/*
		 * @param	max streams 	the maximum number of simultaneous streams for this SoundPool object
		 * @param       streamType
		 * @param       srcQuality 	the sample-rate converter quality
		 */
		mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
		
		mSoundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						Log.i(TAG, "onLoadComplete status:" + status
								+ ", sampleId:" + sampleId);
					}
				});
	}

	/**
	 * @return A unique instance of sound manager
	 */
	public static GaSoundManager getInstance() {
		// Lazy creation under the class lock, so concurrent first calls still share one instance.
		synchronized (GaSoundManager.class) {
			if (_instance == null) {
				_instance = new GaSoundManager();
			}
			return _instance;
		}
	}

	// Singleton code up there ^^^
	public int bindSound(final String soundname, 
							long fileOffset,
							long fileLength,
							final boolean bStream) {
		// Open the sound from the assets, falling back to the app's files directory
		AssetFileDescriptor afd = null;
		// fileOffset and fileLength are used only for the files-directory fallback. Assets use the
		// descriptor's own offset and length.
		FileInputStream fis = null;
		FileDescriptor fd = null;
		try {
			afd = GaApp._myActivity.getAssets().openFd(soundname);
			fd = afd.getFileDescriptor();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				fis = new FileInputStream(GaApp._myActivity.getFilesDir().getAbsolutePath()+"/"+soundname);
				fd = fis.getFD();
			} catch (IOException e1) {
				e1.printStackTrace();
				
				return INVALID_STREAM_ID;
			}
		}
		
		/* SoundInfo
		 * 지금까지 로드된 사운드파일(Effect) 목록 관리
		 * 이름, 채널번호, 로딩여부, 볼륨값
		 */
		SoundInfo soundInfo = null;
		// Stays false when the track's data source or prepare fails, and bindSound then returns
		// INVALID_STREAM_ID.
		boolean prepared = false;

		if (bStream) {
			Log.i(TAG, "bindSound bBGM");
			if (afd != null) {
				try {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(fd,afd.getStartOffset(),afd.getLength());
					mMediaPlayer.prepare();
					prepared = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fis != null) {
				try {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(fd,fileOffset,fileLength);
					mMediaPlayer.prepare();
					prepared = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {

			// Effects are deduplicated by name, so binding the same name again returns the
			// existing sample ID without loading it again.
			for (SoundInfo info : mSoundInfo) {
		    	if(info.soundname.equals(soundname)) 
		    		soundInfo = info;
		    }
			
			if (soundInfo == null) {
				soundInfo = new SoundInfo();
				soundInfo.soundname = soundname;
				soundInfo.loaded = false;
				soundInfo.volume = 0;
				
				if (afd != null) {
					soundInfo.channel = mSoundPool.load(fd,
							afd.getStartOffset(), afd.getLength(), 1);
				} else if (fis != null) {
					soundInfo.channel = mSoundPool.load(fd, fileOffset, fileLength,
							1);
				}
				mSoundInfo.add(soundInfo);
			}
		}

		// Only the source that was actually opened is closed.
		if (afd != null) {
			try {
				afd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bStream ? (prepared ? BGM_STREAM_ID : INVALID_STREAM_ID) : soundInfo.channel;
	}

	/**
	 * Releases both players without recreating them, while getInstance keeps returning this
	 * instance.
	 */
	public void cleanup() {
		mMediaPlayer.release();
		mSoundPool.release();
	}

	public void pause() {
		// Pauses every active effect stream, and autoResume in resume restarts them.
		mSoundPool.autoPause();
		mMusicPaused = mMediaPlayer.isPlaying();
		if (mMusicPaused) {
			mMediaPlayer.pause();
		}
	}

	public void play(int channel, float volume, boolean bLoop) {
		if (channel == BGM_STREAM_ID) {
			AudioManager audioManager = (AudioManager) GaApp._myActivity
					.getSystemService(Context.AUDIO_SERVICE);
			// Scales the requested volume by the system music level. For example, a level of 6 of
			// 15 with volume 0.5 gives 0.4 × 0.5 = 0.2.
			float streamVolume = (float) audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			streamVolume = streamVolume * volume;
			// A track that is already playing restarts from the beginning.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.seekTo(0);
			}
			// A result of 0 or less, from a muted system level or a requested volume of 0, plays
			// at full 1.0.
			if (streamVolume <= 0.0f) {
				streamVolume = 1.0f;
			}
			mMediaPlayer.setVolume(streamVolume, streamVolume);
			mMediaPlayer.setLooping(bLoop);
			mMediaPlayer.start();
		}else{
			for (SoundInfo info : mSoundInfo) {
				if (info.channel.equals(channel)) {
					// A loop value of -1 repeats until stopped, and 0 plays once. Only the newest
					// stream ID is kept for each sample.
					info.streamID = mSoundPool.play(channel, volume, volume, 0,bLoop ? -1 : 0, SOUND_RATE);
				}
			}
		}
	}

	/**
	 * Discards every loaded effect and creates a fresh pool. Sample IDs returned earlier no longer
	 * apply, so effects must be bound again.
	 */
	public void releaseFx() {
		mSoundPool.release();
		mSoundInfo.clear();
		mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT,
				AudioManager.STREAM_MUSIC, SOUND_QUALITY);
		
		mSoundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						Log.i(TAG, "onLoadComplete status:" + status
								+ ", sampleId:" + sampleId);
					}
				});
	}

	public void resume() {
		mSoundPool.autoResume();
		// A track that was stopped, never started or never bound stays as it is.
		if (mMusicPaused && !mMediaPlayer.isPlaying()) {
			int seek = mMediaPlayer.getCurrentPosition();
			// Rewinds 59 ms from the paused position before starting again.
			mMediaPlayer.seekTo(seek - 59);
			mMediaPlayer.start();
		}
		mMusicPaused = false;
	}

	public void setVolume(int channel, float volume) {
		if (channel == BGM_STREAM_ID) {
			mMediaPlayer.setVolume(volume, volume);
		}else{
			for (SoundInfo info : mSoundInfo) {
				if ((info.channel.equals(channel)) && (info.streamID != null)) {
					mSoundPool.setVolume(info.streamID, volume, volume);
				}
			}
		}
	}

	public void stop(int channel) {
		if (channel == BGM_STREAM_ID) {
			mMediaPlayer.stop();
			// A stopped player must be prepared again before play can start it. A player that holds
			// no track can't be prepared and stays as it was.
			try {
				mMediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			for (SoundInfo info : mSoundInfo) {
				if ((info.channel.equals(channel)) && (info.streamID != null)) {
					mSoundPool.stop(info.streamID);
				}
			}
		}
	}
	
	
}
