/*
 * Covers ExternalStorageManager on the SD card. Screenshot writes take numbered names and are
 * handed to the media scanner. App folders are made under Android/data for the package. The test
 * also checks copy, rename, delete, modified times, and free space from StatFs. A second test
 * sends mount and unmount broadcasts and checks that each mount state reaches the engine through
 * SetMounted and that file calls fail while the card is unmounted.
 */
package com.fenvimex.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import host.Device;
import host.EngineLog;
import host.MediaScanner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import static com.fenvimex.util.ExternalStorageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExternalStorageManagerTest
{
	@Test
	public void screenshotsAndFilesOnTheSdCard() throws Exception
	{
		// Registers MediaScanner under the MediaStore authority so that the manager's scan
		// requests are recorded in MediaScanner.scanned.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Activity game = Device.launch().get();
		File sd = Environment.getExternalStorageDirectory();
		// What the engine makes of GameRenderer.GetRenderSurface's bitmap (that needs EGL, absent here).
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Each write takes the next free number: the first gives JAPANLIFE1.PNG, the second
		// JAPANLIFE2.PNG, and GetCurrentScreenShot returns the latest.
		assertTrue(WritePublicFile(game, "Pictures/JapanLife", png.toByteArray()));
		assertTrue(WritePublicFile(game, "Pictures/JapanLife", png.toByteArray()));
		File second = new File(sd, "Pictures/JapanLife/JAPANLIFE2.PNG");
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(sd, "Pictures/JapanLife/JAPANLIFE1.PNG").toPath()));
		assertEquals(second, GetCurrentScreenShot());
		// The scan ends off the test thread, so this polls up to 250 × 20 ms, about 5 s.
		for (int i = 0; i < 250 && !MediaScanner.scanned.contains(second.getPath()); i++)
			Thread.sleep(20);
		assertTrue(MediaScanner.scanned.contains(second.getPath()));

		String saves = CheckCreateDirectory("saves/slot1", true);
		// Relative paths resolve under Android/data/com.fenvimex.japanlife.mg on the card.
		assertEquals(new File(sd, "Android/data/com.fenvimex.japanlife.mg/saves/slot1").getPath(), saves);
		assertTrue(new File(saves).isDirectory());
		// With false, the path is returned but the folder is not created.
		assertFalse(new File(CheckCreateDirectory("later", false)).exists());
		File save = new File(saves, "a.dat");
		Files.write(save.toPath(), new byte[] { 1, 2, 3 });
		// A fixed modified time lets the lookup be compared exactly. The lookup takes the same
		// path relative to the app folder, and a missing file gives -1.
		save.setLastModified(1700000000000L);
		assertTrue(CopyFile(save.getPath(), saves + "/b.dat"));
		assertTrue(RenameFile(saves + "/b.dat", saves + "/c.dat"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(saves, "c.dat").toPath()));
		assertFalse(new File(saves, "b.dat").exists());
		assertEquals(1700000000000L, GetFileModifiedTimeExternal("saves/slot1/a.dat"));
		assertEquals(-1L, GetFileModifiedTimeExternal("saves/slot1/none.dat"));
		assertFalse(CopyFile(saves + "/none.dat", saves + "/d.dat"));
		// Deleting the folder must remove its files but leave the folder itself, empty.
		assertTrue(DeletePublicFile(saves));
		assertEquals(0, new File(saves).list().length);

		ShadowStatFs.registerStats(sd, 2000000, 1000000, 1000000);
		// 1,000,000 blocks × 4096 bytes (the block size Robolectric's ShadowStatFs reports) =
		// 4,096,000,000. The free and available counts are equal here, so this does not tell which
		// one is used.
		assertEquals(4096000000L, GetFreeSpace());
	}

	@Test
	public void mountStateReachesTheEngine()
	{
		// Resets the manager's first-report flag so that this launch reports the mount state as a
		// fresh start would.
		ReflectionHelpers.setStaticField(ExternalStorageManager.class, "initiallyWriteableNotYetSet", true);
		Activity game = Device.launch().get();
		File sd = Environment.getExternalStorageDirectory();
		assertEquals("[SetMounted(true)]", EngineLog.calls("SetMounted").toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		game.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(sd)));
		// Broadcasts are delivered only when the main looper runs, so it is idled after each one.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[SetMounted(true), SetMounted(false)]", EngineLog.calls("SetMounted").toString());
		// While unmounted, writes fail, folder lookups give null and modified times give -1.
		assertFalse(WritePublicFile(game, "Pictures/JapanLife", new byte[] { 1 }));
		assertNull(CheckCreateDirectory("saves", true));
		assertEquals(-1L, GetFileModifiedTimeExternal("saves/a.dat"));

		// The card comes back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[SetMounted(true), SetMounted(false), SetMounted(true)]", EngineLog.calls("SetMounted").toString());
	}
}
