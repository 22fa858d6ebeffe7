/*
 * Tracks the engine's HTTP requests in a static registry keyed by an integer id, so callers work
 * with plain ids rather than objects. openHTTP creates an entry and addPostDataHTTP adds form or
 * JSON fields. requestHTTP or downloadHTTP then starts the asynchronous call on the UI thread, and
 * its callbacks fill the response fields and set m_done. The caller polls updateHTTP or blocks in
 * requestSyncHTTP, reads the body with getHTTP, and finishes with closeHTTP, which checks an
 * optional MD5, saves the body when a save path is set and removes the entry. httpProtocol is a
 * separate blocking form POST that does not touch the registry.
 */
package com.syranor.EngineV4s.utils;

import android.util.Log;

import com.syranor.EngineV4s.GaApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GaHTTP
{
   /**
    * Request kinds read by requestHTTP and addPostDataHTTP: NORMAL sends form fields (GET with
    * none, POST otherwise), while WCF sends one JSON body as application/json.
    */
   public final static int HTTP_TYPE__NORMAL = 0;
   public final static int HTTP_TYPE__WCF = 1;

   public int m_type = HTTP_TYPE__NORMAL;
   public AsyncHttpClient m_client = null;
   public boolean m_started = false;
   // Set on the UI thread and polled by requestSyncHTTP on the caller's thread.
   public volatile boolean m_done = false;
   /**
    * Set true only by downloadHTTP's failure callback and by requestHTTP's exception path; while
    * it is true, getHTTP returns null and closeHTTP leaves the entry registered.
    */
   public boolean m_failed = false;
   /**
    * Starts as the empty string from openHTTP and is replaced by the callback's text, including
    * the error body on failure.
    */
   public String m_response = "";
   /**
    * Binary body from downloadHTTP; when non-null it takes priority over m_response in both
    * getHTTP and closeHTTP.
    */
   public byte[] m_responseBin = null;
   /**
    * When GaUtil.isNull reports this unset, closeHTTP writes no file; closeHTTP shows how the path
    * is resolved.
    */
   public String m_savePath = "";
   /**
    * Compared with equals against the digest from getMD5, which is lowercase hex, so an expected
    * value in uppercase never matches; unset skips the check.
    */
   public String m_md5 = "";
   /**
    * Milliseconds, read only by requestSyncHTTP's wait, where 0 means 10 seconds.
    */
   public int m_timeout;
   public String m_url;
   /**
    * Created on the first addPostDataHTTP call for a NORMAL request; while null, requestHTTP sends
    * a GET.
    */
   RequestParams m_params = null;
   /**
    * Created on the first addPostDataHTTP call for a WCF request and sent whole as the JSON body.
    */
   public JSONObject m_paramsJson;
   
   private static String TAG = "GaHTTP";

   /**
    * Registry shared by every request, safe to use from the engine and UI threads at once. An
    * entry stays until closeHTTP succeeds past its failure check, so ids from failed requests
    * remain here.
    */
   public static Map<Integer, GaHTTP> _mHTTPRequestList = new ConcurrentHashMap<Integer, GaHTTP>();

   /**
    * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
    * digits, or null if MD5 is unavailable.
    */
   public static String getMD5(String str)
   {
      String ret = null;
      try
      {
         MessageDigest md5 = MessageDigest.getInstance("MD5");
         md5.update(str.getBytes());
         byte[] b = md5.digest();
         StringBuffer hexString = new StringBuffer();
         for (int i = 0; i < b.length; i++)
         {
            // Adding 0x100 forces a three-digit hex string and substring(1) drops its leading 1,
            // zero-padding each byte: 0x0A gives 266, then "10a", then "0a".
            hexString.append(Integer.toString((b[i] & 0xFF) + 0x100, 16).substring(1));
         }
         ret = hexString.toString();
      }
      catch (NoSuchAlgorithmException e)
      {
         e.printStackTrace();
      }
      return ret;
   }

   /**
    * Same digest and hex format as the String overload, over raw bytes; closeHTTP uses it for
    * binary downloads.
    */
   public static String getMD5(byte[] b)
   {
      String ret = null;
      try
      {
         MessageDigest md5 = MessageDigest.getInstance("MD5");
         md5.update(b);
         byte[] md5Bytes = md5.digest();
         
         StringBuffer hexString = new StringBuffer();
         for (int i = 0; i < md5Bytes.length; ++i)
         {
            hexString.append(Integer.toString((md5Bytes[i] & 0xFF) + 0x100, 16).substring(1));
         }
         ret = hexString.toString();
      }
      catch (NoSuchAlgorithmException e)
      {
         e.printStackTrace();
      }
      return ret;
   }
   
   ////////////////////////////////////////////////////////////
   // HTTP Protocol

   public static int downloadHTTP( final String url, final String savePath, final String md5, final int timeout )
   {
      // Registers a GET whose body is kept as bytes and returns its id, or 0 if no entry was
      // registered. The save path and expected MD5 are stored now but used only when closeHTTP
      // runs.
      final int requestId = openHTTP( url, timeout, HTTP_TYPE__NORMAL );
      final GaHTTP ghttp = _mHTTPRequestList.get( requestId );
      
      if( ghttp == null )
      {
         return 0;
      }
      else
      {
         ghttp.m_savePath = savePath;
         ghttp.m_md5 = md5;
         
         GaApp._myActivity.runOnUiThread(new Runnable()
         {
            @Override
            public void run()
            {
               final GaHTTP HTTPRequest = _mHTTPRequestList.get( requestId );
               // The entry is looked up again by id because it may have been closed between
               // posting and running this.
               if( HTTPRequest != null && HTTPRequest.m_started == false )
               {
                  // The allowed content types are patterns; ".*" takes a download of any type.
                  AsyncHttpResponseHandler cresp = new BinaryHttpResponseHandler( new String[] { ".*" } )
                  {
                     @Override
                     public void onFailure( Throwable e, String response )
                     {
                        // Each callback looks the entry up by id again, so a reply for a request
                        // already closed is dropped.
                        final GaHTTP ghttp = _mHTTPRequestList.get( requestId );
                        Log.e( "downloadHTTP", "downloadHTTP - run : failed !! " + requestId + " / " + ghttp + " / " + ( ghttp != null && ghttp.m_started ) );
                        if( ghttp != null )
                        {
                           ghttp.m_response = response;
                           ghttp.m_failed = true;
                           ghttp.m_done = true;
                        }
                     }

                     @Override
                     public void onSuccess( byte[] binaryData )
                     {
                        final GaHTTP ghttp = _mHTTPRequestList.get( requestId );
                        if( ghttp != null )
                        {
                           ghttp.m_responseBin = binaryData;
                           ghttp.m_failed = false;
                           ghttp.m_done = true;
                        }
                     }
                  };

                  // Even with fields, a download stays a GET; the library sends the fields as
                  // query parameters.
                  if( HTTPRequest.m_params == null )
                     HTTPRequest.m_client.get( HTTPRequest.m_url, cresp );
                  else
                     HTTPRequest.m_client.get( HTTPRequest.m_url, HTTPRequest.m_params, cresp );
               }
            }
         });
         
         return requestId;
      }
   }
   
   /**
    * Returns the binary body if present, otherwise the text in the platform default charset, but
    * only after completion without m_failed; null while pending, after a failure or for an unknown
    * id.
    */
   public static byte[] getHTTP( final int requestId )
   {
      GaHTTP ghttp = _mHTTPRequestList.get( requestId );
      if( ghttp != null )
      {
         if( ghttp.m_done == true && ghttp.m_failed == false )
         {
            if( ghttp.m_responseBin != null )
               return ghttp.m_responseBin;
            else if( ghttp.m_response != null )
               return ghttp.m_response.getBytes();
         }
      }

      return null;
   }
   
   /**
    * Returns 1 on success, 0 for an unknown id or a failed request, -1 on an MD5 mismatch, and -2
    * when there is no body to save or the file cannot be opened or written. A failed request only
    * drops its client and stays registered; every other path removes the entry first, so after a
    * mismatch the data is gone.
    */
   public static int closeHTTP( final int requestId )
   {
      GaHTTP ghttp = _mHTTPRequestList.get( requestId );
      if( ghttp == null )
      {
         return 0;
      }
      else
      {
         if( ghttp.m_failed == true )
         {
            ghttp.m_client = null;
            return 0;
         }
         
         _mHTTPRequestList.remove( requestId );

         if( GaUtil.isNull(ghttp.m_md5) == false )
         {
            String downmd5 = null;
            if( ghttp.m_responseBin != null )
               downmd5 = getMD5( ghttp.m_responseBin );
            else if( GaUtil.isNull(ghttp.m_response) == false )
               downmd5 = getMD5( ghttp.m_response );
            
            if( ghttp.m_md5.equals( downmd5 ) == false )
            {
               Log.i( "closeHTTP", ghttp.m_md5 );
               Log.i( "closeHTTP", "" + downmd5 );

               return -1;
            }
         }
         
         int ret = 1;
         if( GaUtil.isNull(ghttp.m_savePath) == false )
         {
            byte[] data = null;
            if( ghttp.m_responseBin != null )
               data = ghttp.m_responseBin;
            else if( GaUtil.isNull(ghttp.m_response) == false )
               data = ghttp.m_response.getBytes();
            else
               ret = -2;

            // The directory part is everything before the last '/': "maps/area1.bin" gives "maps",
            // and a path without '/' is kept whole.
            String dirpath = ghttp.m_savePath;
            if( dirpath.contains( "/" ) == true )
               dirpath = dirpath.substring( 0, dirpath.lastIndexOf("/") );

            Log.i( "closeHTTP", dirpath );

            String fullpath;
            // Paths starting with GaUtil.strCacheKeyword lose that prefix and go under the
            // external cache when GaUtil reports free external space, else under the internal
            // cache; all others go under the files directory.
            if (dirpath.startsWith(GaUtil.strCacheKeyword))
            {
               dirpath = dirpath.substring(GaUtil.strCacheKeyword.length());
               if(GaUtil.getFreeSpaceExternal() > 0){
                  fullpath = GaApp._myActivity.getExternalCacheDir() + File.separator + dirpath;
               } else {
                  fullpath = GaApp._myActivity.getCacheDir() + File.separator + dirpath;
               }
            }
            else
            {
               fullpath = GaApp._myActivity.getFilesDir() + File.separator + dirpath;
            }
            
            // The file name, with its separator, is appended only when there is a directory part:
            // "maps/area1.bin" becomes filesDir/maps/area1.bin, while "area1.bin" was already
            // whole as dirpath.
            if( ghttp.m_savePath.contains(File.separator) == true )
               fullpath += ghttp.m_savePath.substring( ghttp.m_savePath.lastIndexOf(File.separator) );

            Log.i(TAG, "http download fullpath - " + fullpath);

            if (data != null)
            {
               FileOutputStream out = null;
               try
               {
                  // A leading '!' means the rest of the save path is used as given
                  if (ghttp.m_savePath.startsWith("!"))
                  {
                     out = new FileOutputStream(ghttp.m_savePath.substring(1));
                  }
                  else
                  {
                     File newFile = new File(fullpath);
                     // Missing parent directories and the file are created first; a failure here
                     // is only logged, and opening the stream below decides the result.
                     if (newFile != null && !newFile.exists())
                     {
                        try 
                        {
                           if (!newFile.getParentFile().exists())
                           {
                              newFile.getParentFile().mkdirs();
                           }
                           newFile.createNewFile();
                        }
                        catch (IOException e)
                        {
                           e.printStackTrace();
                        }
                     }

                     out = new FileOutputStream(newFile);
                  }
               }
               catch (FileNotFoundException e)
               {
                  Log.e(TAG, "http download open failed !! - " + ghttp.m_savePath + " from : " + ghttp.m_url);
                  e.printStackTrace();
                  ret = -2;
               }
               
               try 
               {
                  if (out != null)
                  {
                     out.write(data);
                  }
               }
               catch (IOException e) 
               {
                  Log.e(TAG, "http download write failed !! - " + ghttp.m_savePath + " from : " + ghttp.m_url);
                  e.printStackTrace();
                  ret = -2;
               }
               
               if(out != null)
               {
                  try {
                     out.close();
                     out.flush();
                  } 
                  catch (IOException e) 
                  {
                     Log.e(TAG, "http download close failed !! - " + ghttp.m_savePath + " from : " + ghttp.m_url);
                     e.printStackTrace();
                  }
               }
            }
         }
         
         ghttp.m_client = null;

         return ret; 
      }
   }
   
   /**
    * Sends sendData as the data field of a blocking form POST, with connect and read timeouts both
    * set to timeout milliseconds, and returns the response lines joined without line breaks. The
    * data is decoded with the platform default charset and is not URL-encoded. An I/O failure
    * returns the bytes of "FALSE". The calling thread waits for the reply or the timeout.
    */
   public static byte[] httpProtocol( String _url, byte[] sendData, int timeout )
   {
     String data = new String(sendData);
     String results = "FALSE";
     
     URL urlReq = null;
     try{
         urlReq = new URL(_url);
     }catch (MalformedURLException e1) {
         e1.printStackTrace();
     }
     
     HttpURLConnection httpConnection = null;
     
     try{
         httpConnection = (HttpURLConnection)urlReq.openConnection();
     }catch (IOException e1) {
         e1.printStackTrace();
     }
     try{
         httpConnection.setConnectTimeout(timeout);
         httpConnection.setReadTimeout(timeout);
         httpConnection.setDefaultUseCaches(false);
         httpConnection.setDoInput(true);
         httpConnection.setDoOutput(true);
         httpConnection.setRequestMethod("POST");
         httpConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
         
         OutputStreamWriter oStream = new OutputStreamWriter(httpConnection.getOutputStream(), "UTF-8");
         PrintWriter out = new PrintWriter(oStream);
         
         StringBuilder params = new StringBuilder();
         
         // '+' is sent as '!' and swapped back in the response
         params.append("data="+(data.replace('+', '!')));
         params.append("&encoding_type=1");
         params.append("&security_type=1");
         
         out.write(params.toString());
         out.flush();
         
         InputStreamReader isr = new InputStreamReader(httpConnection.getInputStream(), "UTF-8");
         BufferedReader in = new BufferedReader(isr);
         
         StringBuilder str = new StringBuilder();
         String line;
         while((line = in.readLine())!=null){
            str.append(line);
         }
         results = str.toString();
         
         // Reverses the substitution made when sending, so every '!' in the reply, even a literal
         // one, becomes '+'.
         results = results.replace('!', '+');
     } catch (MalformedURLException e) {
         e.printStackTrace();
     } catch (IOException e) {
         e.printStackTrace();
     } finally{
           httpConnection.disconnect();
     }
     return results.getBytes();
  }
   
   /**
    * Issues a registered request on the UI thread and returns at once. Both callbacks store the
    * text body and set m_done, so updateHTTP reports completion for HTTP errors too, and only the
    * exception path below sets m_failed.
    */
   public static void requestHTTP( final int requestId )
   {
      GaApp._myActivity.runOnUiThread(new Runnable()
      {
         public void run()
         {
            final GaHTTP ghttp = _mHTTPRequestList.get( requestId );
            if( ghttp != null && ghttp.m_started == false )
            {
               AsyncHttpResponseHandler cresp = new AsyncHttpResponseHandler()
               {

                  @Override
                  public void onFailure( Throwable e, String response )
                  {
                     final GaHTTP ghttp = _mHTTPRequestList.get( requestId );
                     if( ghttp != null )
                     {
                        ghttp.m_response = response;
                        ghttp.m_done = true;
                     }
                  }

                  @Override
                  public void onSuccess( String response )
                  {
                     final GaHTTP ghttp = _mHTTPRequestList.get( requestId );
                     if( ghttp != null )
                     {
                        ghttp.m_response = response;
                        ghttp.m_done = true;
                     }
                  }
               };

               try
               {
                  switch( ghttp.m_type )
                  {
                  case HTTP_TYPE__NORMAL:
                     if( ghttp.m_params == null )
                        ghttp.m_client.get( ghttp.m_url, cresp );
                     else
                        ghttp.m_client.post( ghttp.m_url, ghttp.m_params, cresp );
                     break;
                  case HTTP_TYPE__WCF:
                     StringEntity entity = null;
                     try
                     {
                        entity = new StringEntity(ghttp.m_paramsJson.toString());
                        ghttp.m_client.post( null, ghttp.m_url, entity, "application/json", cresp );
                     }
                     catch (UnsupportedEncodingException e)
                     {
                        e.printStackTrace();
                     }
                     break;
                  }
               }
               catch( Exception e )
               {
                  // Marking the request finished and failed when issuing it throws keeps
                  // updateHTTP and requestSyncHTTP from waiting for a callback that never comes.
                  e.printStackTrace();
                  ghttp.m_done = true;
                  ghttp.m_failed = true;
               }
            }
         }
      });
   }
   
   /**
    * Starts the request and blocks the caller, checking m_done every 100 ms until it is set or the
    * budget runs out; a timeout is only logged. With m_timeout 250 the budget goes 250, 150, 50,
    * then below 0, so about 300 ms pass. The callbacks run on the UI thread, so calling this from
    * that thread holds them off until the wait ends.
    */
   public static void requestSyncHTTP( final int requestId )
   {
      GaHTTP ghttp = _mHTTPRequestList.get( requestId );
      if( ghttp != null )
      {
         requestHTTP( requestId );
         
         int retry = ghttp.m_timeout;
         if( retry == 0 )
            retry = 10 * 1000;
         while( ghttp.m_done == false && retry > 0 )
         {
            try{ Thread.sleep( 100 ); }catch( InterruptedException e ){ e.printStackTrace(); }
            retry -= 100;
         }
         
         if( ghttp.m_done == false )
            Log.e( TAG, "requestSyncHTTP - time out !!" );
      }
   }

   /**
    * 0 for an unknown or closed id, 1 while waiting, and 2 once m_done is set, whether the request
    * succeeded or not.
    */
   public static int updateHTTP( final int requestId )
   {
      GaHTTP ghttp = _mHTTPRequestList.get( requestId );
      if( ghttp == null )
         return 0;
      else if( ghttp.m_done == false )
         return 1;
      else
         return 2;
   }
   
   /**
    * Adds one field before the request is issued, decoding the bytes with the platform default
    * charset; an unknown id is ignored. WCF values are also URL-encoded as UTF-8, so "a b&c" is
    * stored as "a+b%26c", and a repeated WCF key replaces its earlier value.
    */
   public static void addPostDataHTTP( final int requestId, final String key, final byte[] data )
   {
      GaHTTP ghttp = _mHTTPRequestList.get( requestId );
      if( ghttp != null )
      {
         switch( ghttp.m_type )
         {
         case HTTP_TYPE__NORMAL:
            if( ghttp.m_params == null )
               ghttp.m_params = new RequestParams();
             
             ghttp.m_params.put( key, new String( data ) );
             break;
          case HTTP_TYPE__WCF:
             if(ghttp.m_paramsJson == null)
                ghttp.m_paramsJson = new JSONObject();
             
             try
             {
               ghttp.m_paramsJson.put( key, URLEncoder.encode( new String( data ), "UTF-8" ));
            } 
          catch( UnsupportedEncodingException e )
          {
             e.printStackTrace();
          }
             catch( JSONException e ){
               e.printStackTrace();
             }
             break;
          }
         }
   }
   
   /**
    * Creates and registers a request without sending anything and returns the new client's
    * hashCode as its id; an entry already under that id is replaced by this put.
    */
   public static int openHTTP( final String url, final int timeout, final int httpType )
   {
      GaHTTP ghttp = new GaHTTP();
      ghttp.m_type = httpType;
      ghttp.m_client = new AsyncHttpClient();
      ghttp.m_started = false;
      ghttp.m_done = false;
      ghttp.m_response = "";
      ghttp.m_url = url;
      ghttp.m_timeout = timeout;
         
      ghttp.m_params = null;

      int requestId = ghttp.m_client.hashCode();
      _mHTTPRequestList.put( requestId, ghttp );
      return requestId;
   }
}
