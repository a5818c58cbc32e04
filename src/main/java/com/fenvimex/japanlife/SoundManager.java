/*
 * Plays a looping background track and one-shot sound effects from raw resources through
 * MediaPlayer objects kept in static arrays indexed by the EMUSIC_ and ESOUND_ constants.
 * initSounds must run first, because it stores the context and creates the players and the Handler
 * that playBgm, stopBgm and playSound post their work to. Missing players are created again on
 * demand, so playback works again after cleanup releases them.
 */
package com.fenvimex.japanlife;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

public class SoundManager {
	
	static {
		nativeInit();
	}
	
	private static native void nativeInit();
	public static final int EMUSIC_BGM = 0;
	public static final int MAX_EMUSIC = EMUSIC_BGM + 1;
	
	/**
	 * Each ESOUND_ value is both the position of its resource in SE_RESOURCEID and its slot in
	 * mSePlayer, and MAX_ESOUND (18) sizes that array. Adding a sound therefore needs a constant,
	 * a table entry in the same position and an updated MAX_ESOUND.
	 */
	public static final int ESOUND_UI_TAP = 0;
	public static final int ESOUND_UI_TRANSITION = 1;
	public static final int ESOUND_GAME_LVLUP = 2;
	public static final int ESOUND_GAME_INFO = 3;
	public static final int ESOUND_GAME_EVENT = 4;
	public static final int ESOUND_GAME_GDJOB = 5;
	public static final int ESOUND_REWARD_COLLECT = 6;
	public static final int ESOUND_REWARD_GOLDBONUS = 7;
	public static final int ESOUND_REWARD_XPBONUS = 8;
	public static final int ESOUND_REWARD_BONUSSWIPE = 9;
	public static final int ESOUND_ATTRACT_NPCHIRED = 10;
	public static final int ESOUND_COMM_FAILURE = 11;
	public static final int ESOUND_ENV_CONSTRUCTION = 12;
	public static final int ESOUND_ENV_BUILDING_PLACED = 13;
	public static final int ESOUND_ENV_TRAIN = 14;
	public static final int ESOUND_ENV_AIRPLANE = 15;
	public static final int ESOUND_WHEEL_SPIN = 16;
	public static final int ESOUND_OMIKUJI_PLAY = 17;
	public static final int MAX_ESOUND = ESOUND_OMIKUJI_PLAY + 1;
	
	static Context sContext;
	
	private static final MediaPlayer mBgmPlayer[] = new MediaPlayer[MAX_EMUSIC];
	private static final MediaPlayer mSePlayer[] = new MediaPlayer[MAX_ESOUND];
	
	static SoundManager sInstance;

	static float fBGMVolume;
	static float fSEVolume;
	static Handler mHandler;
	/**
	 * Set true when playBgm's posted work runs and false when stopBgm's does. onPause leaves it
	 * untouched, so onResume knows whether to restart the music.
	 */
	static boolean bBGMwasPlaying;
		
	final static int[] BGM_RESOURCEID = {
		R.raw.sound_bgm,
	};
	
	final static int[] SE_RESOURCEID = {
		R.raw.sound_ui_tap,
		R.raw.sound_ui_transition,
		R.raw.sound_game_lvlup,
		R.raw.sound_game_info,
		R.raw.sound_game_event,
		R.raw.sound_game_gdjob,
		R.raw.sound_reward_collect,
		R.raw.sound_reward_goldbonus,
		R.raw.sound_reward_xpbonus,
		R.raw.sound_reward_bonusswipe,
		R.raw.sound_attract_npchired,
		R.raw.sound_comm_failure,
		R.raw.sound_env_construction,
		R.raw.sound_env_building_placed,
		R.raw.sound_env_train,
		R.raw.sound_env_plane,
		R.raw.sound_wheel_spin,
		R.raw.sound_omikuji_play
	};
	
	public static void initSounds(Context theContext) {
		
		sContext = theContext;
		
		fSEVolume = 1.0f;
		fBGMVolume = 1.0f;
		
		System.out.println("loading sounds");
		
		for(int i = 0; MAX_EMUSIC > i; i++) {
			mBgmPlayer[i] = MediaPlayer.create(sContext, BGM_RESOURCEID[i]);
			if (mBgmPlayer[i] != null) {
				mBgmPlayer[i].setLooping(true);
			}
		}

		for(int i = 0; MAX_ESOUND > i; i++) {
			mSePlayer[i] = MediaPlayer.create(sContext, SE_RESOURCEID[i]);
		}
		
		// The Handler binds to the Looper of the thread calling initSounds. Every later play or
		// stop request is queued there and runs in call order.
		mHandler = new Handler();
		
		bBGMwasPlaying = false;
	}
	
	public static void playBgm() {
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				if(mBgmPlayer[EMUSIC_BGM] == null) {
					mBgmPlayer[EMUSIC_BGM] = MediaPlayer.create(sContext, BGM_RESOURCEID[EMUSIC_BGM]);
					if (mBgmPlayer[EMUSIC_BGM] != null) {
						mBgmPlayer[EMUSIC_BGM].setLooping(true);
					}

				}
				
				if (mBgmPlayer[EMUSIC_BGM] != null) {
					mBgmPlayer[EMUSIC_BGM].setVolume(fBGMVolume, fBGMVolume);
					mBgmPlayer[EMUSIC_BGM].start();
				}
				
				bBGMwasPlaying = true;
			}
		});
	}
	
	public static void stopBgm() {
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				if(mBgmPlayer[EMUSIC_BGM] != null && mBgmPlayer[EMUSIC_BGM].isPlaying()) {
					mBgmPlayer[EMUSIC_BGM].pause();
				}
				
				bBGMwasPlaying = false;
			}
		});
	}
	
	public static void playSound(final int index) {
		// Out-of-range indexes are logged and dropped before anything is posted, so the posted
		// code can index both arrays directly. For example, 18 equals MAX_ESOUND and is rejected.
		if ((index < 0) || (MAX_ESOUND <= index)) {
			JLogger.i("Fenvimex", "(playsound)error in sound index: " + index);
			return;
		}
		
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				if(mSePlayer[index] == null) {
					mSePlayer[index] = MediaPlayer.create(sContext, SE_RESOURCEID[index]);
				}
				
				if (mSePlayer[index] != null) {
					// The effect volume is read only when a sound starts, so setSEVolume affects
					// the next playSound and not one already playing.
					mSePlayer[index].setVolume(fSEVolume, fSEVolume);
					mSePlayer[index].start();
				}
			}
		});
	}
	
	public static void setBGMVolume(float fVolume) {
		fBGMVolume = fVolume;
		
		// This runs on the caller's thread and changes only an existing player. A player created
		// later still gets fBGMVolume when playBgm starts it.
		if (mBgmPlayer[EMUSIC_BGM] != null) {
			mBgmPlayer[EMUSIC_BGM].setVolume(fVolume, fVolume);
		}
	}
	
	public static void setSEVolume(float fVolume) {
		fSEVolume = fVolume;
	}
	
	public static void onPause() {
		for(int i = 0; MAX_EMUSIC > i; i++) {
			if(mBgmPlayer[i] != null && mBgmPlayer[i].isPlaying()) {
				mBgmPlayer[i].pause();
			}
		}
	}
	
	public static void onResume() {
		if(bBGMwasPlaying == true) {
			playBgm();
		}
	}
	
	public static void cleanup()
	{
		JLogger.i("Fenvimex", "(SoundManager)cleanup");
		for(int i = 0; MAX_EMUSIC > i; i++) {
			if(mBgmPlayer[i] != null) {
				if (mBgmPlayer[i].isPlaying())
				{
					mBgmPlayer[i].stop();
				}
				// Releasing and then nulling each slot lets playBgm and playSound detect the empty
				// slot and create a fresh player.
				mBgmPlayer[i].release();
				mBgmPlayer[i] = null;
			}
		}

		for(int i = 0; MAX_ESOUND > i; i++) {
			if(mSePlayer[i] != null) {
				if (mSePlayer[i].isPlaying())
				{
					mSePlayer[i].stop();
				}
				mSePlayer[i].release();
				mSePlayer[i] = null;
			}

		}
	}
	
	public static int getRawResourceNumber(String szSoundFileName)
	{
		// Returns -1 for null, blank or unrecognised names; only notify.ogg maps to a resource.
		int iResourceNumber = -1;
		if ((szSoundFileName == null) || (szSoundFileName.trim().length() <= 0))
		{
			return iResourceNumber;
		}
				
		//	get rid of whitespaces and get soundfile name in lowercase
		szSoundFileName = szSoundFileName.trim().toLowerCase();
		
		//	get rid of raw file prefix (sound_) to account for cases where the full name is given as parameter
		final String szRawFilePrefix = "sound_";
		// The length check keeps a name such as sound_x whole, because its 7 characters are not
		// more than 6 + 1. For " Sound_Notify.ogg " the trimmed, lowercased text becomes
		// notify.ogg.
		if (szSoundFileName.startsWith(szRawFilePrefix) && (szSoundFileName.length() > (szRawFilePrefix.length() + 1)))
		{
			szSoundFileName = szSoundFileName.substring(szSoundFileName.indexOf(szRawFilePrefix) + szRawFilePrefix.length());
		}
		
		if (szSoundFileName.contentEquals("notify.ogg"))
			iResourceNumber = R.raw.sound_notify;
		
		return iResourceNumber;
	}
	
}
