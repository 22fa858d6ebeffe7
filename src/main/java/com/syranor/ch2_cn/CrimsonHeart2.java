/*
 * Runs as the launch splash screen: after the splash base class is created it sets shared static
 * fields on GaApp, loads the native libraries, and when the splash ends starts CrimsonHeart2_cn
 * and closes itself. The GaApp fields are process-wide statics, so the values written here stay
 * visible to the activity that follows in the same process. A separate path reads the app's first
 * signing certificate and logs its algorithm, public key, serial number and subject.
 */
package com.syranor.ch2_cn;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.syranor.EngineV4s.GaApp;
import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CrimsonHeart2 extends SFOnlineSplashActivity {

	private static String TAG = "CrimsonHeart2";
	private static boolean debug_ = BuildConfig.DEBUG;

	@Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }
	
	public void getSingInfo() {
		if (debug_) Log.i(TAG, "getSingInfo-- ");
		try {
			// GET_SIGNATURES fills packageinfo.signatures; only index 0 is parsed, so further
			// signers are ignored, and any failure here, including an empty array, is caught and
			// printed.
			PackageInfo packageinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature sig = packageinfo.signatures[0];
			parseSignature(sig.toByteArray());
		}
		catch(Exception e) { e.printStackTrace(); }
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded straight after super.onCreate and before the game library further down.
        System.loadLibrary("gangaOnlineUnityHelper");

        GaApp.checkARM = false;
        GaApp.checkRooting = false;
        GaApp.debug = false;
        
        GaApp.AID = "";
        GaApp.BP_IP = "";
        GaApp.BP_Port = 0;
       
        GaApp.mMarketType = 101;

        GaApp.debug = false;
        if (GaApp.debug) {
        	System.loadLibrary("CrimsonHeart2");
        }
        else {
        	System.loadLibrary("CrimsonHeart2");
        }

    	// Stores this splash activity in the shared GaApp static.
    	GaApp._myActivity = this;
    }
	
	@Override
	public void onSplashStop() {
		if (debug_) Log.i(TAG, "onSplashStop-- ");
		Intent intent = new Intent(this, CrimsonHeart2_cn.class);
		// finish() drops the splash from the back stack, so Back from the game does not return to
		// it.
		startActivity(intent);
		finish();
	}
	
	public void parseSignature(byte[] signature) {
		if (debug_) Log.i(TAG, "parseSignature-- "+signature);
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			// generateCertificate throws CertificateException on bytes that are not a valid
			// certificate; that is caught below, so none of the four values is logged in that
			// case.
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
			String signName = cert.getSigAlgName();
			String pubKey = cert.getPublicKey().toString();
			String signNumber = cert.getSerialNumber().toString();
			Log.v("aaa", "signName:"+signName);
			Log.v("aaa", "pubKey:"+pubKey);
			Log.v("aaa", "signNumber:"+signNumber);
			Log.v("aaa", "subjectDN:"+cert.getSubjectDN().toString());
		}
		catch(CertificateException e) {
			e.printStackTrace();
		}
	}
}
