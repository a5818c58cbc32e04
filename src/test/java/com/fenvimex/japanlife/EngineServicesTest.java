/*
 * Tests the services the game engine calls: PhoneUtil device info, the Resources table,
 * SoundManager playback, JLogger and NPLog gating, the FileManager file API and SharedPref
 * settings. Engine calls are read from EngineLog: arg() takes the first argument of the latest
 * call, and logs() joins Logcat messages from ShadowLog. File reads reach the engine as chunked
 * SetReadData calls, which read() reassembles. Private SoundManager players and the Consts logging
 * flag are reached through ReflectionHelpers.
 */
package com.fenvimex.japanlife;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.fenvimex.japanlife.data.FileManager;
import com.fenvimex.japanlife.data.SharedPref;
import com.fenvimex.japanlife.payment.android.Consts;
import com.fenvimex.platform.NPLog;

import host.Device;
import host.EngineLog;
import host.StartGame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest
{
	/**
	 * Mode codes passed to FileOpen.
	 */
	private static final int READ = 1, WRITE = 2, APPEND = 3;

	private static Object arg(String call)
	{
		List<EngineLog.Call> calls = EngineLog.calls(call);
		// Uses the latest call, so a later PhoneUtil.Initialize overrides what the launch
		// reported.
		return calls.get(calls.size() - 1).args[0];
	}

	private static String logs(String tag)
	{
		// Each message is followed by ";", so exact-string assertions check both order and count.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg + ";").collect(Collectors.joining());
	}

	/** Adds the bytes the engine got through SetReadData to out and gives their chunk sizes, then clears the log. */
	private static String read(ByteArrayOutputStream out)
	{
		String sizes = "";
		for (EngineLog.Call call : EngineLog.calls("SetReadData"))
		{
			// args[0] is the chunk's bytes and args[1] its size.
			out.writeBytes((byte[]) call.args[0]);
			sizes += " " + call.args[1];
		}
		// Clearing lets the next read() see only new chunks.
		EngineLog.clear();
		return sizes.trim();
	}

	@Test
	public void deviceInfoReachesTheEngine() throws Exception
	{
		ActivityController<GameActivity> game = Device.launch();
		assertEquals(Device.DEVICE_ID, arg("SetPhoneUniqueID"));
		assertEquals(Device.DEVICE_ID, arg("SetTelephonyID"));
		assertEquals(Build.MODEL, arg("SetModel"));
		assertEquals("35", arg("SetOSVersion"));
		assertEquals("ja", arg("SetLanguage"));
		assertEquals("GMT+09:00", arg("SetGMT"));
		// The hashed id is the hex SHA-256 of the device id's UTF-8 bytes.
		byte[] sha = MessageDigest.getInstance("SHA-256").digest(Device.DEVICE_ID.getBytes(StandardCharsets.UTF_8));
		assertEquals(HexFormat.of().formatHex(sha), PhoneUtil.GetHashedUniqueID(game.get()));
		// Screen dimensions come from a GL frame that reports the 1280x720 surface.
		StartGame.glFrames(StartGame.renderer(game.get()), 0);
		assertEquals("1280x720", PhoneUtil.GetScreenDimensions());
	}

	@Test
	public void languageGmtAndIdWithoutTelephony() throws Exception
	{
		ActivityController<GameActivity> game = Device.launch();
		Locale locale = Locale.getDefault();
		TimeZone zone = TimeZone.getDefault();
		try
		{
			// Pairs of locale and expected language. Korean, simplified and traditional Chinese
			// and Thai get their own codes, and fr_FR falls back to "en". Each locale string
			// splits into language and country at positions 0-2 and 3, e.g. "zh_TW" gives "zh" and
			// "TW".
			String[] cases = { "ko_KR", "ko", "zh_CN", "zh-Hans", "zh_TW", "zh-Hant", "th_TH", "th", "fr_FR", "en" };
			for (int i = 0; i < cases.length; i += 2)
			{
				Locale.setDefault(new Locale(cases[i].substring(0, 2), cases[i].substring(3)));
				assertEquals(cases[i + 1], PhoneUtil.GetLanguage());
			}
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			assertEquals("GMT-05:00", PhoneUtil.GetGMTDiff());
		}
		finally
		{
			// The JVM-wide locale and zone are restored even if an assertion fails, so later tests
			// are unaffected.
			Locale.setDefault(locale);
			TimeZone.setDefault(zone);
		}
		// Without a telephony device id, the unique id falls back to ANDROID_ID and the telephony
		// id is reported as null.
		shadowOf((TelephonyManager) game.get().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		EngineLog.clear();
		PhoneUtil.Initialize(game.get());
		assertEquals(Device.ANDROID_ID, arg("SetPhoneUniqueID"));
		assertNull(arg("SetTelephonyID"));
	}

	@Test
	public void resourceTable()
	{
		Device.launch();
		Resources table = Resources.getInstance();
		// Indexes 0 to 441 map to raw resource ids, and -1 and 442 are out of range, giving -1.
		assertEquals(R.raw.maptexinfo, table.GetResource(0));
		assertEquals(R.raw.packed0, table.GetResource(236));
		assertEquals(R.raw.movie_omikuji, table.GetResource(323));
		assertEquals(R.raw.uitheme_mapselection_theme, table.GetResource(441));
		assertEquals(-1, table.GetResource(-1));
		assertEquals(-1, table.GetResource(442));
		assertEquals(442, table.Count());
		assertEquals("Mapdata: 234\nPacked: 86\nEffect: 61\nData: 17\nMessages: 25", table.ToString());
	}

	@Test
	public void soundMusicAndEffects()
	{
		ActivityController<GameActivity> game = Device.launch();
		// The players are read by reflection; the clone keeps the effect players for the final END
		// check.
		MediaPlayer bgm = ReflectionHelpers.<MediaPlayer[]>getStaticField(SoundManager.class, "mBgmPlayer")[0];
		MediaPlayer[] effects = ReflectionHelpers.<MediaPlayer[]>getStaticField(SoundManager.class, "mSePlayer").clone();
		assertTrue(bgm.isLooping());
		SoundManager.setBGMVolume(0.5f);
		SoundManager.setSEVolume(0.25f);
		SoundManager.playBgm();
		SoundManager.playSound(3);
		SoundManager.playSound(18);
		// Indexes 18 and -1 are rejected with a log line and play nothing, so only effect 3 is
		// STARTED and every other effect stays PREPARED.
		SoundManager.playSound(-1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.STARTED, shadowOf(bgm).getState());
		assertEquals(0.5f, shadowOf(bgm).getLeftVolume(), 0f);
		for (int i = 0; i < effects.length; i++)
			assertEquals(i == 3 ? State.STARTED : State.PREPARED, shadowOf(effects[i]).getState());
		assertEquals(0.25f, shadowOf(effects[3]).getRightVolume(), 0f);
		assertTrue(logs("Fenvimex").contains("error in sound index: 18;(playsound)error in sound index: -1;"));

		// A pause and resume restarts music that was playing, but after stopBgm it stays paused.
		game.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.STARTED, shadowOf(bgm).getState());
		SoundManager.stopBgm();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.PAUSED, shadowOf(bgm).getState());
		game.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.PAUSED, shadowOf(bgm).getState());

		// Lookup accepts the name with or without the sound_ prefix; unknown, blank or null names
		// give -1.
		assertEquals(R.raw.sound_notify, SoundManager.getRawResourceNumber("notify.ogg"));
		assertEquals(R.raw.sound_notify, SoundManager.getRawResourceNumber("sound_notify.ogg"));
		for (String other : new String[] { "sound_bgm.ogg", " ", null })
			assertEquals(-1, SoundManager.getRawResourceNumber(other));

		// Destroying the activity releases the music player and every effect player (END).
		game.pause().stop().destroy();
		assertEquals(State.END, shadowOf(bgm).getState());
		for (MediaPlayer effect : effects)
			assertEquals(State.END, shadowOf(effect).getState());
	}

	@Test
	public void loggingIsGatedAndNPLogNeverThrows()
	{
		Device.launch();
		JLogger.w("Gated", "on");
		// Consts is shared, so the flag is switched back on in finally; only the message logged
		// while it was on appears.
		ReflectionHelpers.setField(Consts.GetInstance(), "m_bEnableLogging", false);
		try
		{
			JLogger.e("Gated", "off", new Exception());
		}
		finally
		{
			ReflectionHelpers.setField(Consts.GetInstance(), "m_bEnableLogging", true);
		}
		assertEquals("on;", logs("Gated"));
		NPLog.i("NP", "kept");
		// Only "kept;" is logged under NP: neither the error with a null throwable nor the
		// all-null warning adds a line, and none of them throws.
		NPLog.e("NP", "lost", null);
		NPLog.w(null, null, null);
		assertEquals("kept;", logs("NP"));
	}

	@Test
	public void engineFilesWriteAppendReadSeekTouchDelete()
	{
		ActivityController<GameActivity> game = Device.launch();
		FileManager files = FileManager.getInstance();
		String name = "engine.sav";
		byte[] data = new byte[25000];
		// A fixed seed gives the same 25000 bytes every run.
		new Random(3).nextBytes(data);

		int file = files.FileOpen(name, WRITE);
		// The handle is the name's hashCode. Reopening for write returns the same handle and
		// continues after the first 10000 bytes, as the full-data comparison below shows.
		assertEquals(name.hashCode(), file);
		assertTrue(files.FileWrite(data, 10000, file));
		assertEquals(file, files.FileOpen(name, WRITE));
		assertTrue(files.FileWrite(Arrays.copyOfRange(data, 10000, 20000), 10000, file));
		files.FileClose(file);
		assertEquals(file, files.FileOpen(name, APPEND));
		assertTrue(files.FileAppend(Arrays.copyOfRange(data, 20000, 25000), 5000, file));
		files.FileClose(file);

		EngineLog.clear();
		assertEquals(file, files.FileOpen(name, READ));
		assertEquals(25000, files.GetFileSize(file));
		assertEquals(25000, files.FileRead(25000, file));
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		// 25000 bytes arrive in chunks of up to 10240: 10240 + 10240 + 4520.
		assertEquals("10240 10240 4520", read(got));
		assertArrayEquals(data, got.toByteArray());
		files.FileClose(file);
		files.FileOpen(name, READ);
		// Seek returns the new position, and the following 10-byte read yields data[100..109].
		assertEquals(100, files.FileSeek(100, file));
		assertEquals(10, files.FileRead(10, file));
		got.reset();
		read(got);
		assertArrayEquals(Arrays.copyOfRange(data, 100, 110), got.toByteArray());

		File onDisk = new File(game.get().getFilesDir(), name);
		// A fixed modified time lets the test see FileTouch move it later.
		assertTrue(onDisk.setLastModified(1000000000000L));
		assertEquals(1000000000000L, files.GetFileModifiedTime(name));
		assertTrue(files.FileTouch(name));
		assertTrue(files.GetFileModifiedTime(name) > 1000000000000L);
		assertEquals(-1, files.GetFileSize(file));
		assertTrue(files.FileDelete(name));
		assertEquals(-1, files.GetFileModifiedTime(name));
		game.pause().stop().destroy();
	}

	@Test
	public void missingFilesAndUnknownHandles()
	{
		Device.launch();
		FileManager files = FileManager.getInstance();
		// A missing file opens as 0, and its name's hash is then not a handle: reads give 0, seek
		// and size give -1, writes fail, and no data is sent.
		assertEquals(0, files.FileOpen("missing.sav", READ));
		int unknown = "missing.sav".hashCode();
		assertEquals(0, files.FileRead(10, unknown));
		assertEquals(-1, files.FileSeek(10, unknown));
		assertEquals(-1, files.GetFileSize(unknown));
		assertFalse(files.FileWrite(new byte[1], 1, unknown));
		assertFalse(files.FileAppend(new byte[1], 1, unknown));
		assertFalse(files.FileTouch("missing.sav"));
		assertFalse(files.FileDelete("missing.sav"));
		assertTrue(EngineLog.calls("SetReadData").isEmpty());

		int open = files.FileOpen("open.sav", WRITE);
		// After shutdown, a handle opened earlier no longer accepts writes.
		files.shutdown();
		assertFalse(files.FileWrite(new byte[1], 1, open));
	}

	@Test
	public void settingsInDefaultAndNamedPreferences()
	{
		ActivityController<GameActivity> game = Device.launch();
		// Values go to the default preferences until SetPrefName picks a named file; a missing key
		// reads as "".
		SharedPref.SetDefaultKeyValue("level", "12");
		assertEquals("12", PreferenceManager.getDefaultSharedPreferences(game.get()).getString("level", null));
		assertEquals("12", SharedPref.GetDefaultKeyValue("level"));
		assertEquals("", SharedPref.GetDefaultKeyValue("missing"));
		SharedPref.SetPrefName("save");
		try
		{
			SharedPref.SetDefaultKeyValue("level", "3");
			assertEquals("3", game.get().getSharedPreferences("save", Context.MODE_PRIVATE).getString("level", null));
			assertEquals("3", SharedPref.GetDefaultKeyValue("level"));
		}
		finally
		{
			// Null switches back to the default preferences, where the earlier "12" is still
			// stored.
			SharedPref.SetPrefName(null);
		}
		assertEquals("12", SharedPref.GetDefaultKeyValue("level"));
	}
}
