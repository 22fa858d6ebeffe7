/*
 * Robolectric tests of the GaUtil, GaJNI and GaHTTP helpers and of GaApp's guard checks. Most
 * tests first start the game through AppHost so the helpers can find GaApp._myActivity. Device
 * facts are planted in Robolectric shadows of the system services and then read back through the
 * helpers. Contacts come from a RoboCursor, and images come from a PNG written to the files
 * folder.
 */
package com.syranor.EngineV4s.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;
import com.syranor.ch2_cn.AppHost;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class GaUtilTest {

	@Test
	public void deviceFactsAreWhatTheDeviceReports() {
		Activity game = AppHost.launch().get();
		TelephonyManager phone = game.getSystemService(TelephonyManager.class);
		shadowOf(phone).setDeviceId("350000000000001");
		shadowOf(phone).setSimCountryIso("kr");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:00:00:01");
		shadowOf(game.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");

		// The DUID is expected to stay the same across calls and to be "DUID1.0:" (eight
		// characters) followed by a version 3, name-based UUID. It must change when the IMEI does.
		String duid = GaUtil.getDUID1_0();
		assertEquals(duid, GaUtil.getDUID1_0());
		assertTrue(duid.startsWith("DUID1.0:"));
		assertEquals(3, UUID.fromString(duid.substring(8)).version());
		shadowOf(phone).setDeviceId("350000000000002");
		assertNotEquals(duid, GaUtil.getDUID1_0());

		assertEquals("350000000000002", GaUtil.getIMEI());
		assertEquals("kr", GaUtil.getCountry());
		assertEquals("02:00:00:00:00:01", GaUtil.getMacaddress());
		assertEquals("a1b2", GaUtil.getAndroidID());
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.JAPAN);
		assertEquals("ja", GaUtil.getLanguage());
		assertEquals("JP", GaUtil.getLocale());
		Locale.setDefault(before);

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 123456;
		shadowOf(game.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		assertEquals(123456, GaJNI.getFreeMemory());
		// 3L << 30 is 3221225472 bytes, above Integer.MAX_VALUE (2147483647), so the int result is
		// expected to stop at Integer.MAX_VALUE rather than wrap.
		memory.availMem = 3L << 30;
		shadowOf(game.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		assertEquals(Integer.MAX_VALUE, GaJNI.getFreeMemory());
		// Every machine that runs these tests has more than 2 GB.
		assertEquals(Integer.MAX_VALUE, GaJNI.getTotalMemory());
		// Registered as 100 blocks in all, 20 free and 10 available; the expected value uses the
		// 10 available blocks, not the 20 free ones.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, GaUtil.getFreeSpaceSize());
		assertEquals(game.getResources().getDisplayMetrics().widthPixels, GaUtil.getDisplayWidth());
		game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
		// A level of 50 on a scale of 100 is expected back as 32768, half of 65536.
		assertEquals(32768, GaUtil.getBatteryLevel());
		game.getSystemService(WifiManager.class).setWifiEnabled(true);
		assertTrue(GaUtil.isWifiEnable());

		// With no MAC address, the popup variant returns null and puts up an error dialog instead.
		shadowOf(wifi).setMacAddress(null);
		assertNull(GaUtil.getMacaddressPopup());
		assertEquals("Device error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void phoneBookComesInClampedPagesOfJson() {
		AppHost.launch();
		contacts("Ann", "010-1", "Bob", "010-2", "Cy", "010-3");
		// Offset 1 of 3 contacts asks for 5 rows but only 2 remain, so count is clamped to 2 and
		// the page starts at Bob.
		assertEquals("{\"total\":3,\"offset\":1,\"count\":2,\"phone_book\":[{\"name\":\"Bob\",\"phone\":\"010-2\"},"
				+ "{\"name\":\"Cy\",\"phone\":\"010-3\"}]}", GaUtil.getPhoneBook(1, 5));
		// A fresh cursor is registered before every call, so no call reads a cursor that an
		// earlier call has already moved through.
		contacts("Ann", "010-1", "Bob", "010-2", "Cy", "010-3");
		// An offset equal to the total yields an empty page whose total is also reported as 0.
		assertEquals("{\"total\":0,\"offset\":0,\"count\":0,\"phone_book\":[]}", GaUtil.getPhoneBook(3, 2));
		contacts("Ann", "010-1", "Bob", "010-2");
		assertArrayEquals(new String[] { "Ann", "010-1", "Bob", "010-2" }, GaUtil.getPhoneBookAll());
		contacts("Ann", "010-1", "Bob", "010-2");
		assertEquals(2, GaUtil.getPhoneBookCount());
		contacts();
		// With no contacts at all, the JSON form collapses to "{[]}", and below, the array form
		// becomes null.
		assertEquals("{[]}", GaUtil.getPhoneBook(0, 5));
		contacts();
		assertNull(GaUtil.getPhoneBookAll());
	}

	/**
	 * Lays the arguments out as name and phone pairs in the two columns the phone-book queries
	 * read. An odd trailing argument is dropped by the integer halving. It needs
	 * GaApp._myActivity, so an activity must already be launched.
	 */
	private static void contacts(String... namesAndPhones) {
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.DATA1));
		Object[][] rows = new Object[namesAndPhones.length / 2][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new Object[] { namesAndPhones[2 * i], namesAndPhones[2 * i + 1] };
		}
		cursor.setResults(rows);
		shadowOf(GaApp._myActivity.getContentResolver()).setCursor(Phone.CONTENT_URI, cursor);
	}

	@Test
	public void foldersGoUnderFilesOrCacheAndImagesLoadAsSizeThenRgba() throws Exception {
		Activity game = AppHost.launch().get();
		// A "caches/" prefix sends the folder under the cache directory with the prefix dropped;
		// any other path goes under the files directory.
		assertTrue(GaJNI.createDirectory("caches/images/office"));
		assertTrue(new File(game.getCacheDir(), "images/office").isDirectory());
		assertTrue(GaJNI.createDirectory("save/slot1"));
		assertTrue(new File(game.getFilesDir(), "save/slot1").isDirectory());
		assertTrue(GaUtil.CreateFolder("shots"));
		// A second CreateFolder with the same name returns false because the folder already
		// exists.
		assertFalse(GaUtil.CreateFolder("shots"));

		Bitmap image = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
		image.setPixel(0, 0, 0xff112233);
		image.setPixel(1, 2, 0xff445566);
		FileOutputStream out = new FileOutputStream(new File(game.getFilesDir(), "face.png"));
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		byte[] data = GaUtil.LoadGaImage("face.png", 0, 0);
		// Expected layout: width and height as little-endian 4-byte ints, then R, G, B and A bytes
		// for each pixel, row by row.
		assertEquals(8 + 2 * 3 * 4, data.length);
		assertArrayEquals(new byte[] { 2, 0, 0, 0, 3, 0, 0, 0, 0x11, 0x22, 0x33, (byte) 0xff }, Arrays.copyOf(data, 12));
		// Pixel (1, 2) is pixel 2 * 2 + 1 = 5 in row order, so its bytes start at 8 + 5 * 4 = 28.
		assertArrayEquals(new byte[] { 0x44, 0x55, 0x66, (byte) 0xff }, Arrays.copyOfRange(data, 28, 32));
		// Non-zero sizes replace the file's own 2 by 3, so asking for 4 by 4 returns 4 * 4 pixels
		// after the header.
		assertEquals(8 + 4 * 4 * 4, GaUtil.LoadGaImage("face.png", 4, 4).length);
		assertNull(GaUtil.LoadGaImage("none.png", 0, 0));
	}

	@Test
	public void textHelpers() throws Exception {
		// Round trip: UTF-8 to CP949 must match Java's MS949 encoder, and converting back must
		// restore the text.
		byte[] cp949 = GaUtil.ConvertUTF8toCP949("게임".getBytes("UTF-8"));
		assertArrayEquals("게임".getBytes("MS949"), cp949);
		assertEquals("게임", new String(GaUtil.ConvertCP949toUTF8(cp949), "UTF-8"));
		assertTrue(GaUtil.isNull(null));
		// Whitespace-only text counts as null; text with any other character does not.
		assertTrue(GaUtil.isNull(" \t"));
		assertFalse(GaUtil.isNull(" a "));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", GaHTTP.getMD5("abc"));
		assertEquals(GaHTTP.getMD5("abc"), GaHTTP.getMD5("abc".getBytes()));
		// Line breaks are normalized: each line read, including the last one without a terminator,
		// comes back ending in a single "\n".
		assertEquals("a\nb\n", GaUtil.convertStreamToString(new ByteArrayInputStream("a\r\nb".getBytes())));
	}

	@Test
	public void oneScreenshotAtATimeIsQueuedForTheGlThread() {
		// Only one screenshot request may wait. The second is refused while "shot1" is queued, and
		// no file URI exists yet.
		assertTrue(GaUtil.QuerySaveFrameBuffer("shot1"));
		assertFalse(GaUtil.QuerySaveFrameBuffer("shot2"));
		assertEquals("shot1", GaUtil._screenShotName);
		assertNull(GaUtil.GetSaveFrameBufferURI());
		// The name is static, so it is cleared here for the other tests in the same process.
		GaUtil._screenShotName = null;
	}

	@Test
	public void configReadsTheShippedPropertiesAndALaterKeyWins() throws Exception {
		GaSaxHandler config = new GaSaxHandler();
		config.readConfiguration(AppHost.launch().get());
		// The shipped configuration sets market_type to 101.
		assertEquals("101", config.contents.get("market_type"));
		org.xml.sax.helpers.AttributesImpl property = new org.xml.sax.helpers.AttributesImpl();
		property.addAttribute("", "key", "key", "CDATA", "market_type");
		property.addAttribute("", "value", "value", "CDATA", "7");
		// A property element parsed later with the same key overwrites the earlier value.
		config.startElement("", "property", "property", property);
		assertEquals("7", config.contents.get("market_type"));
	}

	@Test
	public void guardsAlarmForRootAndForAHackingProcess() {
		Activity game = AppHost.launch().get();
		// Root state depends on the machine running the test. The expectation is computed with the
		// same RootTools calls, and the alarm is required only when they report root.
		boolean rooted = com.stericson.RootTools.RootTools.isRootAvailable()
				|| com.stericson.RootTools.RootTools.isAccessGiven();
		new GaApp().CheckRooted();
		AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(rooted, alarm != null
				&& "This device is rooted. The game will close.".equals(shadowOf(alarm).getMessage()));

		ActivityManager.RunningAppProcessInfo hack = new ActivityManager.RunningAppProcessInfo();
		hack.processName = "com.cih.GameCIH";
		ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo();
		self.processName = "com.syranor.ch2_cn";
		// The game's own process plus one whose name the check treats as a hacking tool; the check
		// must find it among the running processes and raise the alarm.
		shadowOf(game.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(self, hack));
		new GaApp().CheckHProcess();
		assertEquals("A hacking tool is running on this device. The game will close.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
