package com.syranor.ch2_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.syranor.EngineV4s.GaApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals(101, GaApp.mMarketType);
		assertFalse(GaApp.checkRooting);
		assertFalse(GaApp.checkARM);
	}
}
