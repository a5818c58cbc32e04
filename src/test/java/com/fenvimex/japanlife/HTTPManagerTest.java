package com.fenvimex.japanlife;

import host.Cdn;
import host.Device;
import host.GameServer;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HTTPManagerTest
{
	@Before
	public void launch() throws Exception
	{
		GameServer.start();
		Device.launch();
	}

	private static String text(byte[] body)
	{
		return new String(body, StandardCharsets.UTF_8);
	}

	@Test
	public void postGetAndUploadReachTheServer()
	{
		HTTPManager.SetURL(GameServer.URL + "/save.php");
		HTTPManager.SetParam("user", "たろう");
		HTTPManager.SetParam("item", "1");
		HTTPManager.SetParam("item", "2 & 3");
		HTTPManager.SetMD5ChecksumParam("abc".getBytes(StandardCharsets.US_ASCII));
		// The argument is sent as u_t in hex: 255 becomes ff, and -1 becomes ffffffff as a 32-bit
		// value.
		byte[] post = HTTPManager.DoPost(255);
		assertEquals("POST\napplication/x-www-form-urlencoded\nuser=たろう\nitem=1\nitem=2 & 3\n"
				+ "checksum=900150983cd24fb0d6963f7d28e17f72\nu_t=ff\n", text(post));
		assertEquals(200, HTTPManager.GetErrorCode());
		assertEquals(post.length, HTTPManager.GetBufferSize());

		HTTPManager.SetURL(GameServer.URL + "/load.php");
		HTTPManager.SetParam("id", "42");
		assertEquals("GET\n\nid=42\nu_t=ffffffff\n", text(HTTPManager.DoGet(-1)));

		HTTPManager.SetURL(GameServer.URL + "/upload/42");
		HTTPManager.SetParam("id", "42");
		// The upload returns the HTTP status; a later GET on the same path shows the stored bytes
		// 00 01 fe 0d 0a as hex, under the file name game.dat.
		assertEquals(200, HTTPManager.UploadData(new byte[] { 0, 1, (byte) 0xfe, 13, 10 }));
		HTTPManager.SetURL(GameServer.URL + "/upload/42");
		String kept = text(HTTPManager.DoGet(0));
		assertEquals("id=42\ngame_file=game.dat:0001fe0d0a\n", kept.substring(kept.indexOf('\n', 5) + 1));
	}

	@Test
	public void statusIsTheServersOrZeroWithoutAnswer() throws Exception
	{
		// A path the CDN does not have answers 404, which becomes the error code.
		Cdn.put(Cdn.STAGING, "/none", null);
		HTTPManager.SetURL("http://" + Cdn.STAGING + "/none");
		HTTPManager.DoGet(1);
		assertEquals(404, HTTPManager.GetErrorCode());

		// Nothing answers on port 1: DoPost returns null, and both the code and the buffer size
		// are 0.
		HTTPManager.SetURL("http://localhost:1/save.php");
		HTTPManager.SetParam("id", "1");
		assertNull(HTTPManager.DoPost(1));
		assertEquals(0, HTTPManager.GetErrorCode());
		assertEquals(0, HTTPManager.GetBufferSize());
	}
}
