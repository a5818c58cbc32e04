/*
 * Checks that PromoImageDownloader fetches an image from a URL and saves it under a file name in
 * the game's files directory. It reports onDownloadSucceed or onDownloadFailed to the engine, and
 * GetPromoImageRawdata reads the file back as PNG bytes or null. Cdn.put serves bytes at a path on
 * the staging host, and tearDown clears that path so no later test sees this image. Results come
 * from another thread, so each one is waited for through EngineLog before it is asserted.
 */
package com.fenvimex.japanlife;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import host.Cdn;
import host.Device;
import host.EngineLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PromoImageDownloaderTest
{
	@After
	public void tearDown() throws Exception
	{
		Cdn.put(Cdn.STAGING, "/promo.png", null);
	}

	@Test
	public void downloadSavesImageAndGivesItBackAsPng() throws Exception
	{
		GameActivity game = Device.launch().get();
		Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		image.setPixel(1, 1, Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the red pixel at (1, 1) survives the round trip checked at the end.
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		Cdn.put(Cdn.STAGING, "/promo.png", png.toByteArray());

		PromoImageDownloader.StartDownloading("http://cdn-b.example/promo.png", "promo_saved.png");
		assertNotNull(EngineLog.await("onDownloadSucceed", 10000));
		assertEquals(0, EngineLog.calls("onDownloadFailed").size());
		byte[] saved = Files.readAllBytes(new File(game.getFilesDir(), "promo_saved.png").toPath());
		// Bytes 1 to 3 of every PNG file spell "PNG" after the first signature byte, so this
		// checks the format, not the pixels.
		assertEquals("PNG", new String(saved, 1, 3, "US-ASCII"));

		byte[] raw = PromoImageDownloader.GetPromoImageRawdata("promo_saved.png");
		assertEquals("PNG", new String(raw, 1, 3, "US-ASCII"));
		Bitmap back = BitmapFactory.decodeByteArray(raw, 0, raw.length);
		assertEquals(3, back.getWidth());
		assertEquals(2, back.getHeight());
		assertEquals(Color.RED, back.getPixel(1, 1));
	}

	@Test
	public void notAnImageOrMissingFileFails() throws Exception
	{
		GameActivity game = Device.launch().get();
		// As a phone's decoder does, invalid image data decodes to null (a separate sandbox for native
		// graphics would start a second stand-in server on the same ports).
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Cdn.put(Cdn.STAGING, "/promo.png", "<html>not an image</html>".getBytes("UTF-8"));
		PromoImageDownloader.StartDownloading("http://cdn-b.example/promo.png", "bad.png");
		assertNotNull(EngineLog.await("onDownloadFailed", 10000));

		PromoImageDownloader.StartDownloading("http://cdn-b.example/none.png", "none.png");
		// runUntil waits for the asynchronous failure; the exact count is checked next so that an
		// extra failure call would be caught.
		Device.runUntil(() -> EngineLog.calls("onDownloadFailed").size() >= 2);
		assertEquals(2, EngineLog.calls("onDownloadFailed").size());
		assertEquals(0, EngineLog.calls("onDownloadSucceed").size());
		// A download whose data does not decode leaves no file behind.
		assertFalse(new File(game.getFilesDir(), "bad.png").exists());
		assertNull(PromoImageDownloader.GetPromoImageRawdata("none.png"));
		// A file that exists but holds no image also gives null, just as a missing file does.
		Files.write(new File(game.getFilesDir(), "saved.png").toPath(), "not an image".getBytes("UTF-8"));
		assertNull(PromoImageDownloader.GetPromoImageRawdata("saved.png"));

		// The connection drops in the middle of the body.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			PromoImageDownloader.StartDownloading("http://localhost:" + server.getLocalPort() + "/promo.png", "cut.png");
			try (Socket client = server.accept())
			{
				// The chunk header announces 0x400 = 1024 bytes, but only four follow before the
				// socket closes, so the download ends early and must fail.
				client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n\u0089PNG".getBytes("ISO-8859-1"));
			}
		}
		Device.runUntil(() -> EngineLog.calls("onDownloadFailed").size() >= 3);
		assertEquals(3, EngineLog.calls("onDownloadFailed").size());
	}
}
