package com.syranor.EngineV4s.utils;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;

import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's view. Its renderer drives the native engine on the GL thread, touches are queued to
 * that thread, and while paused the engine may keep rendering in the background.
 */
public class GaGLSurfaceView extends GLSurfaceView {

	/** Runs the engine while the view is paused; null when no background run is going on. */
	public static Thread mBackgroundThread = null;
	/** Milliseconds to sleep after each frame; 0 or less for none. */
	public static int mSleepTime = 0;

	public GaGLSurfaceView(Context context) {
		super(context);
		setRenderer(new Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				Context c = getContext();
				TimeZone tz = TimeZone.getDefault();
				GaJNI.nativeInit(GaApp.AID, c.getApplicationInfo().sourceDir, c.getFilesDir().getAbsolutePath(), "",
						tz.getID(), tz.getDisplayName(false, TimeZone.SHORT), GaApp.mMarketType, getWidth(), getHeight());
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				GaJNI.nativeResize(width, height, 0);
			}

			public void onDrawFrame(GL10 gl) {
				GaJNI.nativeRender(false);
				// A screenshot asked for by QuerySaveFrameBuffer is read here, on the GL thread.
				if (GaUtil._screenShotName != null) GaUtil.saveFrameBuffer(gl);
				if (mSleepTime > 0) {
					try { Thread.sleep(mSleepTime); } catch (InterruptedException e) { }
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		for (int i = 0; i < event.getPointerCount(); i++) {
			// A move reports every pointer; other actions only the pointer they concern.
			if (action != MotionEvent.ACTION_MOVE && i != event.getActionIndex()) continue;
			final int pointer = event.getPointerId(i);
			final float x = event.getX(i);
			final float y = event.getY(i);
			queueEvent(new Runnable() {
				public void run() {
					GaJNI.nativeTouch(action, pointer, x, y);
				}
			});
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!GaJNI.isBackgroundRun()) return;
		final long end = System.currentTimeMillis() + GaJNI.getBackgroundRunTimeout();
		final long frameMillis = 1000 / Math.max(1, GaJNI.getBackgroundRunFrameRate());
		mBackgroundThread = new Thread() {
			public void run() {
				try {
					while (mBackgroundThread == this && System.currentTimeMillis() < end) {
						GaJNI.nativeRender(true);
						sleep(frameMillis);
					}
				} catch (InterruptedException e) {
				}
				if (mBackgroundThread == this) mBackgroundThread = null;
			}
		};
		mBackgroundThread.start();
	}

	@Override
	public void onResume() {
		stopBackground();
		super.onResume();
	}

	public void stopBackground() {
		Thread thread = mBackgroundThread;
		mBackgroundThread = null;
		if (thread != null) thread.interrupt();
	}
}
