/*
 * Shows a dimmed, dialog-style activity whose title and percent-decoded message come from the
 * launching intent. "Show" starts the app's launch activity and then finishes this one, while
 * "Close" or cancelling just finishes it. onNewIntent swaps in the new intent and shows another
 * dialog, so an instance that is already running can present later messages.
 */
package com.syranor.EngineV4s.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

public class MessageDialogActivity extends Activity{

    private static String TAG = "MessageDialogActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The dialog is built before super.onCreate, and the window is set to dim what lies behind
        // it.
        showMessages();
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Without setIntent, showMessages would read the extras of the intent that first created
        // the activity.
        setIntent(intent);
        showMessages();
    }

    private void showMessages(){
        Log.d(TAG, "showMessages");
        // The intent must carry a "messageBundle" extra holding "msg" and a "title" string.
        // Without the bundle, bundle is null and the next getString call throws.
        Bundle bundle = this.getIntent().getBundleExtra("messageBundle");

        String title = this.getIntent().getStringExtra("title");
        // Percent escapes are decoded, so "Hi%20there" becomes "Hi there".
        String msg = Uri.decode(bundle.getString("msg"));
        Log.d(TAG, "showMessages title:" + title + ", message:" + msg);

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        MessageDialogActivity.this.finish();
                    }
                })
                .setPositiveButton("Show", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The package's own launch intent brings the app's entry activity forward
                        // before this dialog activity ends.
                        Intent intent = getApplicationContext()
                                .getPackageManager()
                                .getLaunchIntentForPackage(
                                        getPackageName() );
                        startActivity( intent );
                        MessageDialogActivity.this.finish();
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        MessageDialogActivity.this.finish();
                    }
                })
                .setOnKeyListener(new  DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        // Menu, search and back presses are consumed, so back does not cancel the
                        // dialog. It ends through its buttons or another cancel.
                        if (keyCode==KeyEvent.KEYCODE_MENU ||
                                keyCode == KeyEvent.KEYCODE_SEARCH ||
                                keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                })
                .show();
    }
}
