/*
 * Provides the EditText behind the soft keyboard for an engine running on another thread. The
 * engine thread calls IME_OPEN to configure and show the keyboard, polls IME_GETTEXT for new text
 * and IME_UPDATE to learn that input ended, and may call IME_SETTEXT, IME_SetCursor or IME_CLOSE;
 * every change to the view is posted to the UI thread. The volatile flags imeOpen, imeClose and
 * textChanged carry state between the threads, and imeClose is set by the Done action, Back, Enter
 * in multiline mode or IME_CLOSE.
 */
package com.syranor.EngineV4s.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syranor.EngineV4s.GaApp;

public class GaIME extends EditText
{
	/**
	 * Bits combined into the mode passed to IME_OPEN; TEXT is tested before NUMBER, PHONE and
	 * DATETIME, so the first of these that is set picks the keyboard class.
	 */
	public static final int IME_MODE__TEXT = 0x0001;
	public static final int IME_MODE__NUMBER = 0x0002;
	public static final int IME_MODE__PHONE = 0x0004;
	public static final int IME_MODE__DATETIME = 0x0008;
	public static final int IME_MODE__EMAIL = 0x0010;
	public static final int IME_MODE__ASCII = 0x0020;
	public static final int IME_MODE__ENCRYPTION = 0x0040;
	public static final int IME_MODE__MULTILINE = 0x0080;
	public static final int IME_MODE__NO_EXTRACT_UI = 0x20000000;
	public static final int IME_MODE__SYMBOLIC = 0x10000000;

	public int imeMode;
	public volatile boolean imeOpen;
	public volatile boolean imeClose;
	public volatile boolean textChanged;
	// Copied on the UI thread at each change, so the engine thread never reads the Editable.
	private volatile String changedText = "";
	public String defaultText = "";
	public InputMethodManager imm;
	public InputFilter[] filters;
	private static final String TAG = "GaIME";
	public ByteLengthFilter filter;

	public GaIME(Context context)
	{
		super(context);

		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		filter = new ByteLengthFilter();
		filters = new InputFilter[] { filter };
		
		// Done only signals a close; the engine learns of it through IME_UPDATE.
		setOnEditorActionListener(new TextView.OnEditorActionListener()
		{  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{  
				boolean handled = false; 
				if( actionId == EditorInfo.IME_ACTION_DONE )
				{  
					handled = true;  
					imeClose = true;
				}
		
				return handled;  
			}  
		});
		
		// This listener consumes no keys, so every key reaches the normal handling.
		setOnKeyListener(new View.OnKeyListener()
      {
         public boolean onKey(View v, int keyCode, KeyEvent event)
         {
            return false;
         }
      });
	}

	/**
	 * Clamps the position into 0..length() on the UI thread: with 12 characters, 50 becomes 12 and
	 * -3 becomes 0.
	 */
	public void IME_SetCursor( final int cursor )
	{
	   GaApp._myActivity.runOnUiThread(new Runnable()
	   {
	      public void run()
	      {
	         int pos = cursor;
	         if( pos < 0 )
	            pos = 0;
	         else if( length() <= pos )
	            pos = length();

	         setSelection( pos );
	      }
	   });
	}
	
	public int IME_GetCursor()
	{
	   return getSelectionStart();
	}
	
	@Override
   protected void onTextChanged(CharSequence text, int start,
         int lengthBefore, int lengthAfter)
   {
      changedText = text.toString();
      textChanged = true;
      super.onTextChanged(text, start, lengthBefore, lengthAfter);
   }

   /**
    * Returns false both without an InputMethodManager and when setup was just posted; only a call
    * while imeOpen is already true returns true. imeOpen is set only at the end of the UI
    * runnable, so a second call before that runnable runs posts the setup again.
    */
   public boolean IME_OPEN( int mode, byte[] text, int maxbyte )
	{
		if (GaApp.debug)
		   Log.i( TAG, "IME_OPEN mode:" + mode);
		
		if( imm == null )
		{
		   if (GaApp.debug)
		      Log.i( TAG, "IME_OPEN failed" );
			return false;
		}
		else if( imeOpen == true )
		{
		   if (GaApp.debug)
		      Log.i(TAG, "IME_OPEN already");
			return true;
		}
		
		this.imeMode = mode;
		filter.setMaxByte( maxbyte );
		defaultText = new String(text);
		imeClose = false;

		GaApp._myActivity.runOnUiThread(new Runnable()
		{
         public void run()
         {
            if (GaApp.debug)
               Log.i(TAG, "IME_OPEN mGLView.post");

            // With none of TEXT, NUMBER, PHONE or DATETIME set, itype keeps only the
            // no-suggestions flag and no input class.
            int itype = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            int iopt = EditorInfo.IME_ACTION_DONE;
            String priopt = "";

            int textType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

            if( (imeMode & IME_MODE__TEXT) > 0 ) // 1
            {
               textType |= InputType.TYPE_TEXT_VARIATION_NORMAL; // 0x00000000
               if( (imeMode & IME_MODE__EMAIL) > 0 ) // 16
                  textType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS; // 0x00000020

               // Variations are values, not bits: each one replaces the one before, so
               // ENCRYPTION wins over ASCII and EMAIL.
               if( (imeMode & IME_MODE__ASCII) > 0 ) // 32
                  textType = (textType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD; // 0x00000090

               if( (imeMode & IME_MODE__ENCRYPTION) > 0 )
                  textType = (textType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_PASSWORD; // 0x00000080

               if( (imeMode & IME_MODE__MULTILINE) > 0 )
                  textType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
               
               itype = textType;
            }
            else if( (imeMode & IME_MODE__NUMBER) > 0 )
            {
               itype = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            }
            else if( (imeMode & IME_MODE__PHONE) > 0 )
            {
               itype = InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            }
            else if( (imeMode & IME_MODE__DATETIME) > 0)
            {
               itype = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            }

            if( (imeMode & IME_MODE__SYMBOLIC) > 0 )
            {
               priopt += "symbol=true";
            }
            else
            {
               priopt += "symbol=false";
            }
            
            // NO_EXTRACT_UI replaces the Done action instead of being added to it.
            if( (imeMode & IME_MODE__NO_EXTRACT_UI) > 0 )
               iopt = EditorInfo.IME_FLAG_NO_EXTRACT_UI;

            setInputType(itype);
            setImeOptions(iopt);
            setPrivateImeOptions(priopt);
            // Each open resets the field to the default text, puts the cursor at its end, and
            // installs the byte-length filter.
            setText(defaultText);
            setSelection(length());
            setFilters(filters);
            requestFocus();
            imm.showSoftInput(GaApp.mImeEditText, 0);
            imeOpen = true;
         }

      });

		return false;
	}

   /**
    * Returns the text in the platform default charset once per change, and null when nothing
    * changed since the last call; it also passes maxbyte to the filter.
    */
   public byte[] IME_GETTEXT( int maxbyte )
	{
		byte[] str = null;
		if( textChanged == true )
		{
			textChanged = false;
			filter._maxByte = maxbyte;
			str = changedText.getBytes();
		}

		return str;
	}
	
	public void IME_SETTEXT( String text )
	{
	   if (GaApp.debug)
	      Log.i(TAG, "========== IME_SETTEXT ==========");
	   
	   defaultText = text;
	   GaApp._myActivity.runOnUiThread(new Runnable()
	   {
	      public void run()
	      {
	         setText( defaultText );
	      }
	   });
	}

	/**
	 * Returns true once after input ends, clearing imeOpen so a later IME_OPEN sets the field up
	 * again; otherwise returns false.
	 */
	public boolean IME_UPDATE()
	{
		boolean run = true;
		if( imeOpen == true && imeClose == true  )
		{
			imeOpen = false;
			if (GaApp.debug)
			   Log.i( TAG, "========== IME_UPDATE _mImeEditText._mImeClose ==========" );
		}
		else
		{
		   run = false;
		}
		
		return run;
	}
	
	/**
	 * Both flags are set on the UI thread, so after this IME_UPDATE reports nothing, since imeOpen
	 * is already false.
	 */
	public void IME_CLOSE()
	{
		if (GaApp.debug)
		   Log.i( TAG, "IME_CLOSE" );
		
		if( imm == null )
		{
		   if (GaApp.debug)
		      Log.i( TAG, "========== IME_CLOSE FATAL ERROR ==========" );
			return;
		}
		
		GaApp._myActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
			   if (GaApp.debug)
			      Log.i( TAG, "IME_CLOSE run" );
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
				imeClose = true;
				imeOpen = false;
			}
		});
	}
	
	/**
	 * Only key-up events while input is open are handled. Back restores defaultText, discarding
	 * the edit, signals a close and is consumed. Enter in multiline mode signals a close and
	 * passes on to the default handling; otherwise it is consumed without closing.
	 */
	@Override
   public boolean onKeyPreIme( int keyCode, final KeyEvent keyEvent )
   {
      if( imeOpen == true && imeClose == false )
      {
         if( keyEvent.getAction() == KeyEvent.ACTION_UP )
         {
            switch( keyCode )
            {
            case KeyEvent.KEYCODE_BACK:
               setText(defaultText);
               imeClose = true;
               return true;
            case KeyEvent.KEYCODE_ENTER:
               if( (imeMode & IME_MODE__MULTILINE) != 0 )
               {
                  imeClose = true;
                  break;
               }
               
               return true;
            }
         }
      }
      
      return super.onKeyPreIme(keyCode, keyEvent);
   }
}
