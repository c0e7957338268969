/*
 * Hosts a full-screen game whose work runs in the native library loaded when the class
 * initializes, and passes lifecycle events on to PawAndroid and to the native pause and resume
 * hooks of DemoGLSurfaceView. It also offers static entry points the native side can call to post
 * to a Facebook feed or to report an achievement to a web service, and each of these moves onto
 * the UI thread through PawAndroid.actInstance. Results come back only through the static fields
 * fb_status and error_code, which dialog callbacks and a worker thread overwrite. The native side
 * reads them by calling getFBStatus and getErrorCode. A static Handler keeps reposting message 0,
 * and key releases stop or restart it.
 */
package com.cyrenor.happyfarm;

import android.app.Activity;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.paw.DemoGLSurfaceView;
import android.paw.PawAndroid;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class HappyFarmActivity extends Activity 
{	
	private static GLSurfaceView mGLView;
	/**
	 * Each message 0 it handles queues another message 0, so once one is sent the handler keeps
	 * cycling on the main looper until removeMessages(0) drains the queue.
	 */
	private static Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			sendEmptyMessage(0);
			super.handleMessage(msg);
		}
	};
		
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		//full screen display
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 

    	// Set before PawAndroid.onCreate and before any static Facebook method can run, because
    	// those methods reach the activity only through this field.
    	PawAndroid.actInstance = this;
    	PawAndroid.setPackagePath("/data/data/com.cyrenor.happyfarm");
    	
    	super.onCreate(savedInstanceState);
    	    	    	
    	PawAndroid.onCreate();
    	    	
    	//create glsurfaceview
    	mGLView = new DemoGLSurfaceView(this);
    	setContentView(mGLView);
        
	}
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    int screenWidth;
    int screenHeight;
    
    boolean pause = false;
    
    int directionX = 1;
    int directionY = 1;
    
    /**
     * Every key release flips pause, whatever the key. Going from running to paused removes the
     * queued message 0, which ends the handler's cycle. Going back sends one, which starts it
     * again.
     */
    public boolean onKeyUp (int keyCode, KeyEvent msg)
    {
    	if(pause == false)
    	{
    		handler.removeMessages(0);
    	}
    	else
    	{
    		handler.sendEmptyMessage(0);
    	}
    	
    	pause = (pause==false);
    	return super.onKeyUp(keyCode, msg);
    }
    
    protected void onStart() 
    { 
        super.onStart(); 
        PawAndroid.onStart();
    }
    
    protected void onStop() 
    { 
    	PawAndroid.onStop();
        super.onStop();
    }
    protected void onDestroy()
    {
    	handler.removeMessages(0);
    	PawAndroid.onDestroy();
    	android.os.Process.killProcess(android.os.Process.myPid());
    	super.onDestroy();
    }
    protected void onPause() {
    	// The native side is paused under this activity's lock before the GL view pauses, while
    	// onResume resumes the native side before the view.
    	synchronized (this) {
    	DemoGLSurfaceView.nativePause();
        }
        super.onPause();
        mGLView.onPause();
    }
    
    @Override
    protected void onResume() {
    	DemoGLSurfaceView.nativeResume();
    	super.onResume();
    	mGLView.onResume();
    }
    
    /**
     * Runs once when the class is initialized, so the library is loaded before onCreate or any
     * native method below is used.
     */
    static
    {
    	System.loadLibrary("pawshare");
    }
    
    //fb share related native functions
    static String hf_archieve;
    
    
    static final int FB_STATUS_UNOCCUPIED = 0;
    static final int FB_STATUS_LOGINING = 1;
    static final int FB_STATUS_LOGINED = 2;
    static final int FB_STATUS_UPLOADING = 3;
    static final int FB_STATUS_SHARING = 4;
    
    static final int FB_STATUS_REQUESTING = 5;
    static final int FB_STATUS_RESPONDING = 6;
    static final int FB_STATUS_RESPONDED = 7;

    static final int FB_STATUS_NORESPONDING =10;
    static final int FB_STATUS_END = 11;
    
    
    static Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    
    
    /**
     * Shared by UI-thread dialog callbacks, the upload thread and native polling. It moves from
     * LOGINING to SHARE_SUCCESS, RESPONSE_SUCCESS or RESPONSE_ERROR, and returns to UNOCCUPIED on
     * any cancel or dialog error.
     */
    static int fb_status = FB_STATUS_UNOCCUPIED;
    /**
     * Native code pulls the status by calling this, and the current value is pushed back through
     * setFBStatus rather than returned.
     */
    public static void getFBStatus()
    {
    	setFBStatus(fb_status);
    }
    
    
    static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    private static native void setFBStatus( int status );
    private static native void sendArchieveSucceed();
    private static native void sendArchieveFailed();
    
    /**
     * Holds the server's integer result after a successful achievement upload. It stays 0 until
     * then, and native code reads it via getErrorCode.
     */
    static int error_code = 0;
    
    private static native void setErrorCode( int code );
    public static void getErrorCode()
    {
    	setErrorCode( error_code );
    }
    
    /**
     * RESULT_BEGIN has the same value 8 as RESPONSE_SUCCESS, and SHARE_SUCCESS has the same value
     * 11 as END, so each pair is the same number to native code.
     */
    static final int FB_STATUS_RESPONSE_SUCCESS = 8;
    static final int FB_STATUS_RESPONSE_ERROR = 9;
    static final int FB_STATUS_RESULT_BEGIN = 8;
    static final int FB_STATUS_SHARE_SUCCESS = 11;
    
    /**
     * Reused across calls: facebookDialogWithParam clears and refills it, and the feed dialog is
     * opened with whatever it holds at that moment.
     */
    static Bundle parameters = new Bundle();
    
    /**
     * paras must hold at least four entries, used in order as name, caption, link and picture. A
     * shorter array throws before any dialog opens. Authorization runs first, and only its success
     * opens the feed dialog.
     */
    public static void facebookDialogWithParam(String paras[])
    {
    	fb_status = FB_STATUS_LOGINING;
    	parameters.clear();
    	parameters.putString("name", paras[0]);
	  	parameters.putString("caption", paras[1]);
	  	parameters.putString("link", paras[2]);
	  	parameters.putString("picture", paras[3]);
	  	
	  	PawAndroid.actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
	  	facebook.authorize(PawAndroid.actInstance,new String[] { "read_stream", "publish_stream", "offline_access" }, 
	  	new Facebook.DialogListener() {
		  		@Override
		  		public void onCancel() 
		  		{
		  			fb_status = FB_STATUS_UNOCCUPIED;
		  		}

				@Override
				public void onComplete(Bundle values) 
				{
					facebook.dialog(PawAndroid.actInstance, "feed",
								parameters, new Facebook.DialogListener() {	
														
										@Override
										public void onComplete(Bundle values) {
											// An empty result bundle is counted as nothing posted,
											// so only a non-empty result sets SHARE_SUCCESS.
											if(values.isEmpty())
												fb_status = FB_STATUS_UNOCCUPIED;
											else
												fb_status = FB_STATUS_SHARE_SUCCESS;
											
										}
										
										@Override
										public void onFacebookError(FacebookError e) {
											fb_status = FB_STATUS_UNOCCUPIED;

										}
										
										@Override
										public void onError(DialogError e) {	
											fb_status = FB_STATUS_UNOCCUPIED;
										}
										
										@Override
										public void onCancel() {
											fb_status = FB_STATUS_UNOCCUPIED;
											
										}
									}); 
				  }

				  @Override
				  public void onError(DialogError error) 
				  {
					  fb_status = FB_STATUS_UNOCCUPIED;
				  }

				  @Override
				  public void onFacebookError(FacebookError error) 
				  {
					  fb_status = FB_STATUS_UNOCCUPIED;
				  }

				});
			 }
		});
    }
    
    /**
     * Same login-then-feed flow as facebookDialogWithParam, but with no preset parameters and
     * without setting LOGINING first, so fb_status changes only when a callback fires.
     */
    public static void facebookDialog()
    {
    	PawAndroid.actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
	  	facebook.authorize(PawAndroid.actInstance,new String[] { "read_stream", "publish_stream", "offline_access" }, 
	  	new Facebook.DialogListener() {
		  		@Override
		  		public void onCancel() 
		  		{
		  			fb_status = FB_STATUS_UNOCCUPIED;
		  		}
		  		
				@Override
				public void onComplete(Bundle values) 
				{	
					facebook.dialog(PawAndroid.actInstance, "feed",
								new Facebook.DialogListener() {
										
										@Override
										public void onComplete(Bundle values) 
										{
											if(values.isEmpty())
												fb_status = FB_STATUS_UNOCCUPIED;
											else
												fb_status = FB_STATUS_SHARE_SUCCESS;
											
										}
										
										@Override
										public void onFacebookError(FacebookError e) 
										{
											fb_status = FB_STATUS_UNOCCUPIED;

										}
										
										@Override
										public void onError(DialogError e) 
										{	
											fb_status = FB_STATUS_UNOCCUPIED;
										}
										
										@Override
										public void onCancel() 
										{
											fb_status = FB_STATUS_UNOCCUPIED;
											
										}
									}); 
				  }

				  @Override
				  public void onError(DialogError error) 
				  {
					  fb_status = FB_STATUS_UNOCCUPIED;
				  }

				  @Override
				  public void onFacebookError(FacebookError error) 
				  {
					  fb_status = FB_STATUS_UNOCCUPIED;
				  }

				});
			 }
		});
    }
    
    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, two digits per byte with
     * leading zeros kept. For byte 0x07 the high nibble gives "0" and the low nibble gives "7".
     * For a negative byte such as 0xA7, the masks drop the sign-extended bits, giving "a7".
     */
    public static String generateMD5(String source) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes;
            try {
                bytes = source.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Falls back to the platform default charset, which can give a different hash for
                // text outside ASCII.
                bytes = source.getBytes();
            }
            digest.update(bytes);
            bytes = digest.digest();

            StringBuilder hex = new StringBuilder();

            for (byte b : bytes) {
                hex.append(Integer.toHexString((b & 0xF0) >>> 4));
                hex.append(Integer.toHexString(b & 0xF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }
	  
    /**
     * Stores the achievement text and logs in. On login success, a background thread fetches the
     * user's id, signs and posts the achievement, and sets fb_status from the outcome.
     */
    public static void sendArchieve(String archieve)
    {
    	// Read later on the worker thread, so another sendArchieve call made before that thread
    	// builds its strings changes what is sent.
    	hf_archieve = archieve;
    	fb_status = FB_STATUS_LOGINING;
    	PawAndroid.actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
	  	facebook.authorize(PawAndroid.actInstance,new String[] { "read_stream", "publish_stream", "offline_access" }, 
	  	new Facebook.DialogListener() {
		  		@Override
		  		public void onCancel() 
		  		{
		  			fb_status = FB_STATUS_UNOCCUPIED;
		  		}

				@Override
				public void onComplete(Bundle values) 
				{	
					// the requests below use the network, which the UI thread may not
					new Thread() { public void run() {
					try {
						String me_info = facebook.request("me");
							
						try {
							JSONObject me_obj = new JSONObject(me_info);
							String uuid = me_obj.getString("id");
								
							if(uuid != null)
							{
								//send out the data to server
									
								long currTime = System.currentTimeMillis();  
									
								// The query string and the signature source use the same uuid,
								// hf_archieve and currTime. The sig appended to the URL is the MD5
								// of that source.
								String temp_data = "uid="+uuid+"&achievement="+hf_archieve+"&time="+currTime;
								// signature source: sorted parameters followed by the shared salt
								String temp_sig = "achievement="+hf_archieve+"time="+currTime+"uid="+uuid+"YOUR_SIGNATURE_SALT";
								
								System.out.println(temp_data);
								
								try {
									MessageDigest.getInstance("MD5");
									String sig = generateMD5(temp_sig);
							        String url = "http://farm.example/happyranch/add_mobile_achievement.php?"+temp_data+"&sig="+sig;
									JSONObject re = new JSONObject(Util.openUrl(url, "post", new Bundle()));
									
									if(re == null)
										return;

									// The result field is parsed as an integer and exposed to
									// native code as error_code. A JSON or network failure instead
									// sets RESPONSE_ERROR in the handlers below.
									error_code = Integer.valueOf(re.getString("result"));	
									fb_status = FB_STATUS_RESPONSE_SUCCESS;
								} catch (NoSuchAlgorithmException e1) {
									e1.printStackTrace();
								}
									
							}
						} catch (JSONException e) {
							e.printStackTrace();
							fb_status = FB_STATUS_RESPONSE_ERROR;
						}
	
						} catch (MalformedURLException e) {
								e.printStackTrace();
								fb_status = FB_STATUS_RESPONSE_ERROR;
						} catch (IOException e) {
								e.printStackTrace();
								fb_status = FB_STATUS_RESPONSE_ERROR;
						}
					} }.start();
				  }
						
				  @Override
				  public void onError(DialogError error) 
				  {
					  fb_status = FB_STATUS_UNOCCUPIED;
				  }
	
				  @Override
				  public void onFacebookError(FacebookError error) 
				  {
					  fb_status = FB_STATUS_UNOCCUPIED;
				  }
	
				});
			 }
		});
    }
    
}
