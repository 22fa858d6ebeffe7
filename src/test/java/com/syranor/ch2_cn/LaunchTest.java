/*
 * Launches the app as its launcher would and checks the splash's white screen, its hand-over to
 * CrimsonHeart2_cn and the static settings GaApp holds afterwards. It then checks how the splash
 * logs the signer's certificate and copes with bytes that are not one.
 */
package com.syranor.ch2_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.syranor.EngineV4s.GaApp;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void whiteSplashSetsTheStoreBuildAndHandsOverToTheGameActivity() {
		Activity game = AppHost.launch().get();
		CrimsonHeart2 splash = AppHost.splash.get();

		ViewGroup content = splash.findViewById(android.R.id.content);
		assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
		assertEquals(CrimsonHeart2_cn.class.getName(), AppHost.started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertSame(game, GaApp._myActivity);
		// Market type 101 comes from the configuration; the root and ARM check flags are false in
		// this build.
		assertEquals(101, GaApp.mMarketType);
		assertFalse(GaApp.checkRooting);
		assertFalse(GaApp.checkARM);
	}

	@Test
	public void signingInfoLogsTheFirstSignersCertificateAndSurvivesBytesThatAreNotOne() throws Exception {
		File store = new File(RuntimeEnvironment.getApplication().getCacheDir(), "signer.p12");
		// Makes a real RSA key pair and self-signed certificate with the JDK's keytool, so the
		// signature below holds a valid X.509 certificate.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "signer",
				"-dname", "CN=Signer", "-keyalg", "RSA").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret".toCharArray());

		CrimsonHeart2 splash = Robolectric.buildActivity(CrimsonHeart2.class).setup().get();
		PackageInfo info = shadowOf(splash.getPackageManager()).getInternalMutablePackageInfo(splash.getPackageName());
		// Replaces the package's signatures with that certificate, since getSingInfo reads them
		// from the package manager.
		info.signatures = new Signature[] { new Signature(keys.getCertificate("signer").getEncoded()) };
		splash.getSingInfo();
		// The fourth line logged under tag "aaa" carries the certificate's subject name.
		assertEquals("subjectDN:CN=Signer", ShadowLog.getLogsForTag("aaa").get(3).msg);
		// Bytes that are not a certificate must neither throw nor add a log line, so the count
		// stays at 4.
		splash.parseSignature(new byte[] { 1, 2, 3 });
		assertEquals(4, ShadowLog.getLogsForTag("aaa").size());
	}
}
