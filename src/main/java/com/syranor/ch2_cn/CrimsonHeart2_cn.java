/*
 * Hosts the game after the splash, extending GaApp_cn and passing each lifecycle event on to
 * SFOnlineHelper. The constructor clears GaApp's shared AID, server address and port before any
 * lifecycle method runs. onCreate registers with SFNativeAdapter a callback that hands each
 * Runnable to runOnGLThread, so work the adapter queues goes to that thread.
 */
package com.syranor.ch2_cn;

import android.os.Bundle;
import android.util.Log;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaApp_cn;
import com.snowfish.cn.ganga.base.SFActionCallback;
import com.snowfish.cn.ganga.base.SFNativeAdapter;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;

public class CrimsonHeart2_cn extends GaApp_cn {

	private static String TAG = "CrimsonHeart2_cn";
	/**
	 * Fixed at false, so the lifecycle log lines below are off, unlike the splash, which follows
	 * BuildConfig.DEBUG.
	 */
	private static boolean debug_ = false;

    public CrimsonHeart2_cn() {
        Log.i("[Dandelion]", " ###########################################################");
        Log.i("[Dandelion]", " =================== CrimsonHeart2_cn    ===================");
        Log.i("[Dandelion]", " ###########################################################");

        GaApp.AID = "";
        GaApp.BP_IP = "";
        GaApp.BP_Port = 0;
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Called after super.onCreate, so the base activity is set up before the helper sees it.
        SFOnlineHelper.onCreate(this);
        
        if (debug_) Log.i(TAG, "onCreate-- ");
        SFNativeAdapter.init(this, new SFActionCallback() {
            @Override
            public void callback(Runnable r) {
                runOnGLThread(r);
            }
        });
    }
	
    @Override
    public void onDestroy() {
		if (debug_) Log.i(TAG, "onDestroy-- ");
    	// Each hook here calls the superclass first and then the matching SFOnlineHelper method.
    	super.onDestroy();
    	SFOnlineHelper.onDestroy(this);
    }

    @Override
    public void onPause() {
    	if (debug_) Log.i(TAG, "onPause-- ");
        super.onPause();
    	SFOnlineHelper.onPause(this);
    }

    @Override
    public void onRestart() {
        if (debug_) Log.i(TAG, "onRestart-- ");
        super.onRestart();
        SFOnlineHelper.onRestart(this);
    }
    
    @Override
    public void onResume() {
        if (debug_) Log.i(TAG, "onResume-- ");
        super.onResume();
        SFOnlineHelper.onResume(this);
    }

    @Override
    public void onStop() {
        if (debug_) Log.i(TAG, "onStop-- ");
        super.onStop();
        SFOnlineHelper.onStop(this);
    }
}
