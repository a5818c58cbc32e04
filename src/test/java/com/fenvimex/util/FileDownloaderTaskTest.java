/*
 * Checks that DownloadFile fetches a URL in the background and writes it to the target path. While
 * it runs it reports running byte totals through UpdateProgress. It ends with
 * FileDownloadCallback(code, id): 0 on success, 1 for a URL it cannot parse, 2 for a missing file
 * or an unknown host.
 */
package com.fenvimex.util;

import host.Cdn;
import host.Device;
import host.EngineLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTaskTest
{
	private static List<EngineLog.Call> awaitCallbacks(int n) throws InterruptedException
	{
		// Polls up to 500 × 20 ms, about 10 s, for n callbacks.
		for (int i = 0; i < 500 && EngineLog.calls("FileDownloadCallback").size() < n; i++)
			Thread.sleep(20);
		return EngineLog.calls("FileDownloadCallback");
	}

	@Test
	public void downloadWritesTheFileAndReportsProgress() throws Exception
	{
		Device.launch();
		byte[] pack = new byte[5000];
		for (int i = 0; i < pack.length; i++)
			pack[i] = (byte) i;
		Cdn.put(Cdn.STAGING, "/data/pack.bin", pack);
		File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pack.bin");

		FileDownloaderTask.DownloadFile("http://" + Cdn.STAGING + "/data/pack.bin", target.getPath(), 7);
		assertEquals("FileDownloadCallback(0, 7)", awaitCallbacks(1).get(0).toString());
		assertArrayEquals(pack, Files.readAllBytes(target.toPath()));
		List<EngineLog.Call> progress = EngineLog.calls("UpdateProgress");
		// Progress must come in more than one step, starting below 5000 and ending at exactly
		// 5000.
		assertTrue(progress.size() > 1 && (Integer) progress.get(0).args[0] < 5000);
		assertEquals(5000, progress.get(progress.size() - 1).args[0]);
	}

	@Test
	public void badUrlGivesOneAndMissingFileOrHostGivesTwo() throws Exception
	{
		Device.launch();
		// A null body removes the file, so this path answers 404.
		Cdn.put(Cdn.STAGING, "/data/none.bin", null);
		String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "x.bin").getPath();
		// A URL with no scheme gives code 1.
		FileDownloaderTask.DownloadFile("cdn-b.example/data/pack.bin", path, 1);
		FileDownloaderTask.DownloadFile("http://" + Cdn.STAGING + "/data/none.bin", path, 2);
		FileDownloaderTask.DownloadFile("http://no-such-host.example/pack.bin", path, 3);
		List<EngineLog.Call> calls = awaitCallbacks(3);
		assertEquals(3, calls.size());
		for (EngineLog.Call c : calls)
			assertEquals((Integer) c.args[1] == 1 ? 1 : 2, c.args[0]);
		// No failed download reports any progress.
		assertTrue(EngineLog.calls("UpdateProgress").isEmpty());
	}
}
