/*
 * Acts as the central client object of an SDK: it holds the app credentials and the logged-in
 * session, builds locale-prefixed API URLs, and opens web dialogs for login, sharing, app requests
 * and account settings. Session state (token, absolute expiry, player id, user type, sig) lives in
 * fields and is mirrored in a SharedPreferences file; saveSessionValue writes it,
 * resumeSessionIfPossible reads it back and refreshes an expired token, and logout wipes it. Every
 * server call combines getApiUrl with getBaseParams. Payment catalogue JSON is fetched at
 * construction and cached for a day in a separate preference file. Most dialog methods store the
 * caller's listener in one shared field, which their wrapper listeners and handleActivityResult
 * report through.
 */
package com.dorrara.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dorrara.android.ad.InterstitialAd;
import com.dorrara.android.ad.MoreApp;
import com.dorrara.android.closegame.CloseGameAds;
import com.dorrara.android.language.MText;
import com.dorrara.android.payment.GooglePlayInAppBillingHelper;
import com.dorrara.android.payment.Payment;
import com.dorrara.android.payment.chooser.PaymentOption;
import com.dorrara.android.push.DorraraPush;
import com.dorrara.android.push.ServerUtilities;
import com.dorrara.android.rating.RatingAlert;
import com.dorrara.android.share.ShareList;
import com.dorrara.android.share.ShareListString;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class Dorrara {

	/**
	 * Sent as sdk_version with every request, because getBaseParams always adds it.
	 */
	static final String SDK_VERSION = "3";
	
	static final int REQUEST_CODE_AUTHORIZE                 = 100;
	/**
	 * handleActivityResult forwards a result to the billing helper only when it carries this
	 * request code.
	 */
	public static final int REQUEST_CODE_GOOGLE_BILLING     = 10001;
	/**
	 * Separate preference file for the cached payment JSON. logout clears only the session file,
	 * so these caches survive a logout.
	 */
	public static final String PAYMENT_SHAREDPREF_KEY       = "ITEM_PAYMENT_METHOD";
	/**
	 * Preference file for the session values; logout clears every key in it.
	 */
	public static final String SHAREDPREF_KEY               = "DORRARA_SHAREDPREF_KEY";
	/**
	 * Key inside the payment preference file for the product-detail JSON, which is also checked
	 * against the current locale.
	 */
	public static final String KEY_ITEM_NAME_JSON           = "PAYMENT_ITEM_NAME_JSON";
	/**
	 * Key inside the payment preference file for the item-list JSON, which is checked only for
	 * age.
	 */
	public static final String KEY_JSON                     = "PAYMENT_JSON";
	public static final String KEY_USER_TYPE                = "user_type";
	public static final String KEY_ACCESS_TOKEN             = "access_token";
	
    /**
     * These keys name fields both in login response bundles and in the session preference file.
     * KEY_EXPIRES holds a string of seconds in a response but an absolute millisecond timestamp in
     * the preferences.
     */
    static final String KEY_PLAYER_ID                       = "player_id";
    static final String KEY_REFRESH_TOKEN                   = "refresh_token";
    static final String KEY_EXPIRES                         = "expires_in";
    static final String KEY_SIG                             = "sig";
    static final String KEY_APP_ID                          = "app_id";
    static final String KEY_GAME_ID                         = "game_id";
    static final String KEY_SDK_VERSION                     = "sdk_version";
    static final String KEY_APP_VERSION                     = "app_version";
    
	/**
	 * Parameter names added to dialog URLs by feedDialog and appRequestsDialog.
	 */
	static final String KEY_DIALOG_TYPE                     = "dialog_type";
    static final String KEY_SNS_TYPE                        = "sns_type";
    static final String KEY_LOGIN_TYPE                      = "login_type";
    static final String KEY_CLEAR_COOKIE                    = "clear_cookie";
    
	/**
	 * User types are compared as strings with equals. USER_TYPE_FB unlocks DIALOG_URL for feed and
	 * request dialogs, and USER_TYPE_GUEST adds a data-loss warning to logout and makes isGuest
	 * true.
	 */
	static final String USER_TYPE_GUEST                     = "0";
	static final String USER_TYPE_NO_SNS                    = "1";
	static final String USER_TYPE_FB                        = "2";
	static final String USER_TYPE_OTHER_SNS                 = "3";
    
    /**
     * Values written under KEY_DIALOG_TYPE by feedDialog and appRequestsDialog, replacing any
     * value the caller passed.
     */
    public static final String FB_DIALOG_FEED               = "feed";
    public static final String FB_DIALOG_APPREQUESTS        = "apprequests";
    
    /**
     * Bundle key under which handleActivityResult reports the name of the share target that
     * returned a result.
     */
    public static final String SHARING_FEEDBACK_TYPE        = "sharingType";
    
	private String mAppId;
	private String mAppKey;
	private String mSecretKey;
	private String mPlayerId;
	private String mUserType;
	private String mSig;
	private String mAppVersion;
	
	/**
	 * Together with mAccessExpires this is the live session that isSessionValid tests, and
	 * getBaseParams attaches it to every request while it is non-null.
	 */
	private String mAccessToken;
	/**
	 * Absolute wall-clock time in milliseconds, not a duration. Each place that sets it adds the
	 * server's seconds times 1000 to the current time.
	 */
	private long mAccessExpires;
	
	/**
	 * Locale text such as "en_US", inserted as a path segment by getApiUrl. It stays null for an
	 * instance built with the Service constructor, and then URLs carry no locale segment.
	 */
	private String mLocale;
	private String mBase64PublicKey;
	
	/**
	 * Only one of these is set, depending on which constructor ran. getSharedPref and
	 * getIntertitialAd use the activity first and the service otherwise.
	 */
	private Activity mActivity;
	private Service mService;
	
	/**
	 * One listener shared by authorize, dialogs, settings, mShare and handleActivityResult. The
	 * wrapper listeners read this field when they fire, so a newer call redirects the callbacks of
	 * a dialog that is still open.
	 */
	private DialogListener mDialogListener;
	/**
	 * Read when the product-detail response arrives, so setting it before the fetch finishes is
	 * enough to be notified.
	 */
	private OnPaymentItemInfoLoadedListener mOnPaymentItemInfoLoadedListener;
	
	
	/**
	 * Reassigned from getSharedPref by several methods before use. It is null when neither the
	 * activity nor the service is set.
	 */
	private SharedPreferences mPrefs;
	
	/**
	 * getBaseUrl picks one of these two bases according to the static sandBox flag.
	 */
	public static final String BASE_URL                     = "https://api.sdk.example/";
	public static final String BASE_URL_SANDBOX             = "https://devel-api.sdk.example/";
	
	/**
	 * Relative paths that getApiUrl appends after the base and locale. MORE_APP_URL is absolute
	 * and is passed to MoreApp unchanged.
	 */
	public static final String PROFILE_URL                  = "sns/me";
	public static final String REFRESH_TOKEN_URL            = "sns/refreshtoken";
	public static final String AUTHORIZE_URL                = "sns/login";
    public static final String DIALOG_URL                   = "sns/dialog";
    public static final String DIALOG_ONLY_URL              = "sns/dialogOnly";
    public static final String DEVICE_UPLOAD_URL            = "devices/upload";
    public static final String BACKENDFEED_URL              = "sns/backendFeed";
    public static final String FRIEND_URL                   = "sns/friends";
    public static final String SETTINGS_URL                 = "account/setting";
    public static final String AD_INTERSITIAL_URL           = "ad/lrec";
    public static final String AD_BANNER_URL                = "ad/index";
    public static final String AD_EXITGAME_URL              = "ad/closeGameAd";
    public static final String MORE_APP_URL                 = "http://mobile.sdk.example/promo/index";
    public static final String ORDER_RECORD_URL             = "orders/record";
    
    /**
     * Built by both constructors with auto-show and cancel disabled, so it appears only when
     * popUpAd calls showAd.
     */
    private InterstitialAd initInterstitialAd; 
    /**
     * Static, so each Activity constructor replaces the instance that exitDialogShow uses for
     * every Dorrara object.
     */
    private static CloseGameAds exitGameDialog;          // only one ad at a time
    
    /**
     * Disposed when it is replaced and in onDestory. It is used only for results with
     * REQUEST_CODE_GOOGLE_BILLING.
     */
    private GooglePlayInAppBillingHelper mGooglePlayInAppBillingHelper;
    
    public static final String WEIBO_COMPLETE_URL = "http://service.weibo.com/share/msuccess.php";
    public static final String TWITTER_COMPLETE_URL = "tweet/complete?";    

    public static final String REDIRECT_URL                 = "http://sdk.example/callback";
    
    public static final String FB_SCHEMA                    = "fb";
    
	/**
	 * Both flags are static and so shared by every instance. Each Activity constructor overwrites
	 * paymentSandBox with its argument.
	 */
	private static boolean sandBox                          = false;
	public static boolean paymentSandBox                    = false;
	
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, so a cached payment JSON stays valid for one day after its
	 * receive_ts.
	 */
	private static final long jsonExpireInterval            = 24 * 3600 * 1000;
	
	private static final String TAG = "Dorrara";
	
	/**
	 * Uses the device default locale and no app version.
	 */
	public Dorrara(Activity activity, String appId, String appKey, String secretKey, boolean paymentSandBox){
		this(activity, appId, appKey, secretKey, paymentSandBox, Locale.getDefault());
	}
	
	/**
	 * Passes a null app version, so getBaseParams omits app_version.
	 */
	public Dorrara(Activity activity, String appId, String appKey, String secretKey, boolean paymentSandBox, Locale locale){
		this(activity, appId, appKey, secretKey, paymentSandBox, locale, null);
	}
	
	/**
	 * Constructor for Activity
	 * 
	 * @param appId
	 *            - lnternal app id.
	 *            
	 * @param appKey
	 *            - Main app key
	 */
	public Dorrara(Activity activity, String appId, String appKey, String secretKey, boolean paymentSandBox, Locale locale, String appVer){
		// Locale is stored before MText and the payment fetches run, because both read mLocale.
		mActivity = activity;
		
		mAppId = appId;
		mAppKey = appKey;
		mSecretKey = secretKey;
		mLocale = locale.toString();
		mAppVersion = appVer;
		Dorrara.paymentSandBox = paymentSandBox;
		
		// Applies the chosen locale to a copy of the activity's configuration and pushes it into
		// the activity resources, so localized resources follow the SDK locale.
		Configuration config = new Configuration(mActivity.getResources().getConfiguration());
		config.locale = locale;
		mActivity.getResources().updateConfiguration(config, mActivity.getResources().getDisplayMetrics());
		
		MText.setLocaleStr(mLocale);
		// Both calls return at once. They start background fetches only when the matching cache is
		// missing, stale or unreadable and the device is online.
		getPaymentInfo();
		getPaymentItemInfo();
		// init ad popup dialog
		initInterstitialAd = getIntertitialAd();
		initInterstitialAd.setAutoShow(false);
		initInterstitialAd.setCancelable(false);
		// Replaces the static close-game ad that every instance shares.
		initCloseGameAds();
	}
	
	/**
	 * Constructor for Service
	 * 
	 * @param appId
	 *            - lnternal app id.
	 */
	public Dorrara(Service service, String appId, String appKey){
		// The Service variant sets no locale, secret or app version, starts no payment fetch and
		// builds no close-game ad. Its ad URL therefore has no locale segment.
		mService = service;
		
		mAppId = appId;
		mAppKey = appKey;
		
        initInterstitialAd = getIntertitialAd();
        initInterstitialAd.setAutoShow(false);
        initInterstitialAd.setCancelable(false);
	}
	
	public static String getBaseUrl(){
		return sandBox ? BASE_URL_SANDBOX : BASE_URL;
	}
	
	/**
	 * Rebuilds the session from preferences. Missing strings become null and a missing expiry
	 * becomes 0. If no context is set, an empty Bundle comes back. KEY_EXPIRES here is the stored
	 * absolute millisecond time.
	 */
	private Bundle getSessionValue(){
		mPrefs = getSharedPref();
		Bundle b;
        if (mPrefs != null) {
            b = new Bundle();
            b.putString(KEY_ACCESS_TOKEN, mPrefs.getString(KEY_ACCESS_TOKEN, null));
            b.putString(KEY_REFRESH_TOKEN, mPrefs.getString(KEY_REFRESH_TOKEN, null));
            b.putLong(KEY_EXPIRES, mPrefs.getLong(KEY_EXPIRES, 0));
            b.putString(KEY_PLAYER_ID, mPrefs.getString(KEY_PLAYER_ID, null));
            b.putString(KEY_USER_TYPE, mPrefs.getString(KEY_USER_TYPE, null));
            b.putString(KEY_SIG, mPrefs.getString(KEY_SIG, null));
        } else {
            b = new Bundle();
        }
        return b;
	}
	
    /**
     * The context must be a ContextWrapper, or the cast fails. The locale also becomes the JVM
     * default, so later Locale.getDefault calls, including the default Activity constructor, pick
     * it up.
     */
    public static void onConfigurationChanged(Configuration config, Context context, Locale locale){
    	config.locale = locale;
    	Locale.setDefault(locale);
    	((ContextWrapper) context).getBaseContext().getResources().updateConfiguration(config, ((ContextWrapper) context).getBaseContext().getResources().getDisplayMetrics());
    }
    
    /**
     * Both this method and parseSingedRequest hand the same arguments to Util.decodeSignedRequest.
     */
    public static Bundle parseSignedRequest(String signedRequest, String secret) {
    	return Util.decodeSignedRequest(signedRequest, secret);
    }
    
    public static Bundle parseSingedRequest(String signedRequest, String secret) {
    	return Util.decodeSignedRequest(signedRequest, secret);
    }
 
    /**
     * Turn on or turn off the sand box
     * @param newSandBox
     */
    public static void setSandBox(Boolean newSandBox){
    	// Changes the API base for all instances. URLs already built, such as those of the ads
    	// made in the constructors, keep the old base.
    	sandBox = newSandBox;
    }
	
	// Set Single value
	private void setToSharedPref(String key, String value){
		// commit writes synchronously, so the value is on disk when this returns.
		mPrefs = getSharedPref();
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Opens the app-request web dialog. The caller's listener receives the outcome through the
	 * shared mDialogListener field.
	 */
	public void appRequestsDialog(Bundle parameters, DialogListener listener){
	    String endPoint = null;  
        // A valid session of a Facebook user gets DIALOG_URL. Anyone else gets DIALOG_ONLY_URL,
        // from which dialog strips the access token.
        if(isSessionValid() && mUserType.equals(USER_TYPE_FB)){
            endPoint  = DIALOG_URL;
        }else{
            endPoint  = DIALOG_ONLY_URL;
        }
		if (!endPoint.equals("")) {
            // Overwrites any dialog_type the caller put in the bundle, and the caller's bundle is
            // changed in place.
            parameters.putString(KEY_DIALOG_TYPE, FB_DIALOG_APPREQUESTS);
            mDialogListener = listener;
            dialog(mActivity, endPoint, parameters, new DialogListener() {
                
                @Override
                public void onError(DorraraError e) {
                    Util.log(TAG + "-dialog", "Login failed: " + e.getErrorType());
                    mDialogListener.onError(e);
                }
                
                @Override
                public void onComplete(Bundle values) {
                    Util.log(TAG + "-dialog", values + "");
                    mDialogListener.onComplete(values);
                }
                
                @Override
                public void onCancel() {
                    Util.log(TAG + "-dialog", "Login canceled");
                    mDialogListener.onCancel();
                }
            });
        } else {
            Util.log(TAG + "-dialog", "Error in FB dialog");
        }    
	}
	
	/**
	 * Logs in through the web dialog unless a valid session exists, in which case the stored
	 * session is returned at once without a dialog.
	 */
	public void authorize(final DialogListener listener){
		
		// Cookies are cleared on every call, including when the stored session is reused.
		Util.clearCookies(mActivity);
		mDialogListener = listener;
	    if(!isSessionValid()){
	        Bundle param = new Bundle();
	        // Device identifiers are signed with the app key and sent only as the single login_sig
	        // parameter.
	        param.putString("device_id", DataCollection.getUUID(mActivity).toString());
	        param.putString("device_mac", DataCollection.getMacAddress(mActivity));
            param.putString("device_imei", DataCollection.getIMEI(mActivity));
            
            Bundle loginSigBundle = new Bundle();
            String loginSig = Util.generateSignedRequest(param, mAppKey);
            loginSigBundle.putString("login_sig", loginSig);
            
	    	// Login to Dorrara
            dialog(mActivity, AUTHORIZE_URL, loginSigBundle, new DialogListener() {
                
                @Override
                public void onError(DorraraError e) {
                    Util.log(TAG + "-authorize", "Login failed: " + e.getErrorType());
                    mDialogListener.onError(e);
                }
                
                @Override
                public void onComplete(
                        final Bundle values ) {
                    // An empty result neither saves a session nor calls the listener, so the
                    // caller hears nothing in that case.
                    if (!values.isEmpty()) {
                        saveSessionValue(values);
                        mDialogListener.onComplete(values);
                    }
                    // Push binding runs in the background whenever a push registration id exists,
                    // separately from the check for empty values above.
                    if (DorraraPush.getRegisterId(getActivity()) != null){
                        AsyncTask<Void, Void, Void> mBindUser = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                ServerUtilities.bindUser(mActivity, values.getString("access_token"));
                                return null;
                            }
    
    
                        };
                        mBindUser.execute();
                    }
                }
                
                @Override
                public void onCancel() {
                    Util.log(TAG + "-authorize", "Login canceled");
                    mDialogListener.onCancel();
                }
            });
        }else{
            // Answered from preferences synchronously. Unlike a fresh login result, expires_in
            // here is the stored absolute millisecond time, not seconds.
            Bundle values = getSessionValue();
            mDialogListener.onComplete(values);
        }
	}
	
	public void dialog(Context context, String action, DialogListener listener) {
        // Uses a new empty Bundle, so only the base parameters are sent.
        dialog(context, action, new Bundle(), listener);
    }
	
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        // The endpoint gets the locale segment, for example the base followed by
        // "en_US/sns/dialog" for DIALOG_URL with locale en_US.
        String endpoint = getApiUrl(getBaseUrl(), action);
        
        // The base parameters are copied in after the caller's, so sdk_version, game_id,
        // access_token and app_version overwrite caller values with the same keys.
        parameters.putAll(getBaseParams());
        // DIALOG_ONLY_URL requests never carry the access token, even when a session is valid.
        if(action.equals(DIALOG_ONLY_URL)){
            parameters.remove(KEY_ACCESS_TOKEN);
        }        
		
        String url = endpoint + "?" + Util.encodeUrl(parameters);
        // Only the endpoint is logged, not the query string that holds the tokens.
        Util.log("encodedUrl", "url is " + endpoint);
        // Without the INTERNET permission no dialog opens and the listener is never called.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            new MDialog(this, url, listener).show();
        }
    }
	
    public void exitDialogShow(Activity activity, DialogListener listener){
    	// Uses the static CloseGameAds built by the most recent Activity constructor.
    	exitGameDialog.show(activity, listener);
    }
    
	public void feedDialog(Bundle parameters, DialogListener listener) {
	    // Defaults the sns_type to "facebook".
	    this.feedDialog(parameters, "facebook", listener);
	}
	
	/**
	 * Same endpoint choice and listener forwarding as appRequestsDialog, with type stored as
	 * sns_type.
	 */
	public void feedDialog(Bundle parameters, String type, DialogListener listener) {
	    String endPoint = null;	    
	    if(isSessionValid() && mUserType.equals(USER_TYPE_FB)){
	        endPoint  = DIALOG_URL;
	    }else{
	        endPoint  = DIALOG_ONLY_URL;
	    }
		if (!endPoint.equals("")) {
            parameters.putString(KEY_SNS_TYPE, type);
            parameters.putString(KEY_DIALOG_TYPE, FB_DIALOG_FEED);
            mDialogListener = listener;
            dialog(mActivity, endPoint, parameters, new DialogListener() {
                
                @Override
                public void onError(DorraraError e) {
                    Util.log(TAG + "-dialog", "Login failed: " + e.getErrorType());
                    mDialogListener.onError(e);
                }
                
                @Override
                public void onComplete(Bundle values) {
                    Util.log(TAG + "-dialog", values + "");
                    mDialogListener.onComplete(values);
                }
                
                @Override
                public void onCancel() {
                    Util.log(TAG + "-dialog", "Login canceled");
                    mDialogListener.onCancel();
                }
            });
        } else {
            Util.log(TAG + "-dialog", "Error in FB dialog");
        }    
	}
	
	public long getAccessExpires() {
		return mAccessExpires;
	}
	
	public String getAccessToken() {
		return  mAccessToken;
	}
	
	public Activity getActivity() {
		return mActivity;
	}
	
	/**
	 * With locale "en_US" and PROFILE_URL, the result is the base followed by "en_US/sns/me". With
	 * a null locale it is the base followed by "sns/me". The base must end with a slash, because
	 * none is added before the locale.
	 */
	public String getApiUrl(String baseUrl, String apiUrl){
        String apiUrlAll = "";
		if(mLocale != null){
		    apiUrlAll  = baseUrl + mLocale + "/" + apiUrl;        		    
		}else{
		    apiUrlAll  = baseUrl + apiUrl;        
		}
		return apiUrlAll;
	}
	
	public String getAppId() {
		return mAppId;
	}
	
	public String getAppKey() {
		return mAppKey;
	}
	
	public String getBase64PublicKey(){
		return mBase64PublicKey;
	}

	/**
	 * Only sdk_version is always present. game_id, access_token and app_version are added only
	 * when non-null, so before login no token is sent.
	 */
	public Bundle getBaseParams(){
		Bundle baseBundel = new Bundle();
		baseBundel.putString(KEY_SDK_VERSION, SDK_VERSION);
		if(mAppId != null){
		    baseBundel.putString(KEY_GAME_ID, mAppId);
		}
		if(mAccessToken != null){
		    baseBundel.putString(KEY_ACCESS_TOKEN, mAccessToken);
		}
		if(mAppVersion != null){
		    baseBundel.putString(KEY_APP_VERSION, mAppVersion);
		}
		return baseBundel;
	}
	
	public InterstitialAd getIntertitialAd(){
		// Uses the activity as context when one is set, otherwise the service.
		return new InterstitialAd(mActivity != null ? mActivity : mService, getApiUrl(getBaseUrl(), AD_INTERSITIAL_URL), mAppId);
	}
	
	public String getLocale(){
		return mLocale;
	}
	
	public MoreApp getMoreApp(){
		// Passes the absolute promo URL with the locale, without going through getApiUrl.
		return new MoreApp(mActivity, mLocale, MORE_APP_URL);
	}
	
    public void getPaymentInfo(){
    	// Fetches without a callback, as the constructor does.
    	this.getPaymentInfo(false, null);
    }
    
	/**
	 * Refreshes the item-list cache. The network is used only when isPaymentInfoSharePrefSet is
	 * false and Util.isOnline is true, so a valid cache or being offline leaves everything
	 * unchanged.
	 */
	public void getPaymentInfo(final boolean needCallback, final PaymentOption option) {
        Util.log(TAG, "get Payment Info");
        if(!isPaymentInfoSharePrefSet()){
        	if(Util.isOnline(mActivity)){
			    // The payment sandbox flag chooses between the live and test payment hosts. The
			    // app id becomes a path segment, for example the host followed by
			    // "<appId>/payment/itemLists".
			    final String base_url = !paymentSandBox ? "https://payment.sdk.example/" : "https://payment-test.sdk.example/";
				final String url = base_url + mAppId + "/payment/itemLists";
				Bundle bundle = new Bundle();
				bundle.putString("lang", mLocale);
				AsyncRequest request = new AsyncRequest(url, Util.Method.get, bundle) {
					
					@Override
					protected void onPostExecute(String result) {
						// The raw response is stored unchecked. Its receive_ts is validated only
						// on the next isPaymentInfoSharePrefSet call, and unparsable text simply
						// counts as not cached.
						SharedPreferences mPrefs = mActivity.getSharedPreferences(PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.putString(KEY_JSON, result);
						editor.commit();
						// The option is used only when needCallback is true, so callers passing
						// true must supply a non-null option.
						if(needCallback){
							option.showDialog();
						}
						Util.log(TAG, "SharePref Set");
					}
					
				};
				request.execute();
        	}else{
        		Util.log(TAG, "apps offline now");
        	}
        }else{
        	Util.log(TAG, "Share pref exist");
        }
	}
    
    /**
     * Same fetch-and-cache flow as getPaymentInfo, but for the product-detail JSON. The listener
     * is notified after the write.
     */
    public void getPaymentItemInfo() {
        if(!isPaymentItemInfoSharePrefSet()){
            if(Util.isOnline(mActivity)){
                final String base_url = !paymentSandBox ? "https://payment.sdk.example/" : "https://payment-test.sdk.example/";
                final String url = base_url + mAppId + "/payment/productDetail";
                Bundle bundle = new Bundle();
                bundle.putString("lang", mLocale);
                AsyncRequest request = new AsyncRequest(url, Util.Method.get, bundle) {
                    
                    @Override
                    protected void onPostExecute(String result) {
                        SharedPreferences mPrefs = mActivity.getSharedPreferences(PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putString(KEY_ITEM_NAME_JSON, result);
                        editor.commit();
                        Util.log(TAG, "getPaymentItemInfo - SharePref Set");
                        if(mOnPaymentItemInfoLoadedListener != null){
                        	mOnPaymentItemInfoLoadedListener.onComplete();
                        }
                    }
                    
                };
                request.execute();
            }else{
                Util.log(TAG, "getPaymentItemInfo - apps offline now");
            }
        }else{
            Util.log(TAG, "getPaymentItemInfo - Share pref exist");
        }
    }
	
	public String getPlayerId() {
		return mPlayerId;
	}
	
	public String getSecretKey() {
		return mSecretKey;
	}
	
	public String getSharePrefKey(){
		return SHAREDPREF_KEY;
	}
	
	/**
	 * Returns null when neither an activity nor a service is set. Callers that call edit() on the
	 * result need one of them.
	 */
	public SharedPreferences getSharedPref(){
		SharedPreferences mPrefs = null;
		if(mActivity != null){
			mPrefs = mActivity.getSharedPreferences(SHAREDPREF_KEY, Context.MODE_PRIVATE);
        }else if(mService != null){
        	mPrefs = mService.getSharedPreferences(SHAREDPREF_KEY, Context.MODE_PRIVATE);
        }
		return mPrefs;
	}
	
	public String getSig() {
		return mSig;
	}
	
	public String getUserType() {
		return mUserType;
	}
	
    /**
     * Requests with the billing code go to the billing helper if one is set. The share check below
     * runs regardless, so a code that matches both is handled twice.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
    	// Pass on the activity result to the helper for handling
        if (requestCode == REQUEST_CODE_GOOGLE_BILLING) {
            if(mGooglePlayInAppBillingHelper != null){
            	mGooglePlayInAppBillingHelper.handleActivityResult(requestCode, resultCode, data);
            }
            
        } 
        
		// Share results are reported to whatever listener mShare or another call last stored, as a
		// bundle holding only the share target name.
		if (ShareListString.getNameByKey(requestCode) != null) {
			String name = ShareListString.getNameByKey(requestCode);
			Bundle bundle = new Bundle();
			
			bundle.putString(SHARING_FEEDBACK_TYPE, name);
			
			mDialogListener.onComplete(bundle);
		}
    }
    
	public void initCloseGameAds(){
		// Built with the current base URL and locale. Later calls to setSandBox or setLocale do
		// not change it.
		exitGameDialog = new CloseGameAds(this, mActivity, getApiUrl(getBaseUrl(), AD_EXITGAME_URL), mAppId);
	}
	
	public boolean isGuest(){
		// A null user type, as before any login or resume, counts as guest.
		return mUserType != null ? mUserType.equals(USER_TYPE_GUEST) : true;
	}
	
	/**
	 * True only when the item-list JSON exists, parses, has a numeric receive_ts and is under a
	 * day old. For example, receive_ts 1000 gives 1,000,000 ms, so it stays valid until 87,400,000
	 * ms. A JSON error leaves the result false.
	 */
	public boolean isPaymentInfoSharePrefSet(){
		SharedPreferences mPrefs = mActivity.getSharedPreferences(PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE);
		String json = mPrefs.getString(KEY_JSON, null);
		boolean isValid = false;
		if(json != null){
			try {
				JSONObject obj = new JSONObject(json);
			    // receive_ts is in seconds, and multiplying by 1000 converts it to the millisecond
			    // clock.
			    long receive_time = 1000 * obj.getLong("receive_ts");
			    if (System.currentTimeMillis() > (receive_time + jsonExpireInterval) ){
			    	isValid = false;
			    }else{
			    	isValid = true;
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isValid;
	}
	
    /**
     * Same freshness test as isPaymentInfoSharePrefSet, plus the cached lang must equal the
     * current locale. A missing lang throws JSONException and yields false.
     */
    public boolean isPaymentItemInfoSharePrefSet(){
        boolean isValid = false;
        SharedPreferences mPrefs = mActivity.getSharedPreferences(PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE);
        String json = mPrefs.getString(KEY_ITEM_NAME_JSON, null);
        if(json != null){
            try {
                JSONObject obj = new JSONObject(json);
                long receive_time = 1000 * obj.getLong("receive_ts");
                if (System.currentTimeMillis() > (receive_time + jsonExpireInterval) ){
                    isValid = false;
                }else{
                	String jsonLang = obj.getString("lang");
                	// A cache tagged zh_TW is treated as zh_HK, so it matches locale "zh_HK" and
                	// never matches "zh_TW".
                	if(jsonLang.equals("zh_TW")){
                		jsonLang = "zh_HK";
                	}
                    boolean langIsTheSame = jsonLang.equals(getLocale());
                    if(langIsTheSame){
                    	isValid  = true;
                    } else {
                    	isValid = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isValid;
    }
	
	public boolean isSessionValid() {
		// A session needs both a token and an expiry later than now. A resumed but expired token
		// therefore counts as not logged in.
		return (mAccessToken != null) && mAccessExpires > System.currentTimeMillis();
	}
	
	/** Logout from Dorrara. */
	public void logout(final DialogListener listener) {
		// Without a valid session nothing is shown and the listener is never called.
		if(isSessionValid()){
            String alertMessage = MText.getText("Are you sure to logout?");
            // Guests get an extra warning because their data is tied to this session.
            if(mUserType.equals(USER_TYPE_GUEST)){
                alertMessage +=  "\n" + MText.getText("All the data may be earse after logout!");
            }
		    
			new AlertDialog.Builder(mActivity)
			.setTitle(MText.getText("Caution"))
			.setMessage(alertMessage)
			.setPositiveButton(MText.getText("Confirm"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears every key in the session preference file. The payment caches in their
					// own file are kept.
					mPrefs = getSharedPref();
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.clear();
					editor.commit();		
					Util.clearCookies(mActivity);
					mPlayerId = null;
					mAccessToken = null;
					mAccessExpires = 0;
					// User type becomes guest rather than null, so isGuest stays true afterwards.
					mUserType = USER_TYPE_GUEST;
					mSig = null;
                    // The listener receives null, not an empty Bundle.
                    listener.onComplete(null);
				}
			})
			.setNegativeButton(MText.getText("Cancel"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    listener.onCancel();
				}
			})
			.setCancelable(false)
			.show();
        }else{
            Util.log(TAG, "User didn't login!");
        }
	}
	
	/**
	 * The count condition is passed to RatingAlert unchanged.
	 */
	public void mRating(String appTitleString, int ratingCountCondition) {
        Util.log("Dorrara mRating", "mRating clicked");
        RatingAlert ra = new RatingAlert(mActivity, appTitleString, ratingCountCondition);
        ra.check();
	}
	
	public void mShare( Bundle parameter, final DialogListener listener){
        Util.log("Dorrara mShare", "mShare clicked");
		// Stored so that handleActivityResult can report which share target returned.
		mDialogListener = listener;
		ShareList sL = new ShareList(this.getActivity(), this, parameter, listener);
		sL.showDialog();
	}
	
    /**
     * Releases the billing helper and drops the reference, so a later call does nothing.
     */
    public void onDestory() {
    	if(mGooglePlayInAppBillingHelper != null){
    		mGooglePlayInAppBillingHelper.dispose();
    		mGooglePlayInAppBillingHelper = null;
    	}
    }
    
	public void payment(String defaultPaymentItem, String gameIAPItemKey, String sellPrice, final DialogListener listener){
	    // Reads the static payment sandbox flag at call time.
	    boolean isTest = paymentSandBox;
		Payment pay = new Payment(this, defaultPaymentItem);
		
		pay.setIsSandBox(isTest);
		pay.showPayDialog("0", gameIAPItemKey, sellPrice, new Payment.Callback() {

			@Override
			public void onCancel() {
				listener.onCancel();
			}

			@Override
			public void onComplete(Bundle values) {				
				listener.onComplete(values);
			}

			// The error text and JSON from Payment are dropped, and the listener gets a new, empty
			// DorraraError.
			@Override
			public void onError(String err, String jsonResult) {
				listener.onError(new DorraraError());
			}
		});
	}
	
	public void popUpAd(){
		// Shows the ad built in the constructor, with its URL fixed at that time.
		initInterstitialAd.showAd(true);
	}
	
	/**
	 * Same sandbox and callback mapping as payment, but opens the code-entry dialog.
	 */
	public void redeemCode(String defaultPaymentItem, final DialogListener listener){
		boolean isTest = paymentSandBox;
		Payment pay = new Payment(this, defaultPaymentItem);
		pay.setIsSandBox(isTest);
		pay.showEnterCodeDialog(new Payment.Callback() {
			
			@Override
			public void onCancel() {
				listener.onCancel();
			}

			@Override
			public void onComplete(Bundle values) {
				listener.onComplete(values);
			}

			@Override
			public void onError(String err, String jsonResult) {
				listener.onError(new DorraraError());
			}
		});
	}
	
	/**
	 * Calls the server synchronously on the calling thread. The new token and expiry land only in
	 * the fields, not in preferences. On a null response or malformed JSON, an empty Bundle is
	 * returned and the fields are unchanged.
	 */
	public Bundle refreshToken(String refresh_token) throws ClientProtocolException, IOException, HttpException{
        Bundle returnBundle = new Bundle();
        Bundle params = new Bundle();
        
        params.putString("refresh_token", refresh_token); 
        params.putString("game_id", mAppId);        

        Util.log(TAG, params.keySet().toString());
        String url = getApiUrl(getBaseUrl(), REFRESH_TOKEN_URL);
        // Network and HTTP failures propagate as the declared exceptions, and the fields stay
        // untouched.
        String response = Util.openUrl(url, Util.Method.get, params);
        
        if(response != null){
            try {
                JSONObject resJson = new JSONObject(response);
                resJson = resJson.getJSONObject("result");
                String accessToken = resJson.getString("access_token");
                // set expire time, then the token: a body without both changes neither
                mAccessExpires = Integer.valueOf(resJson.getString("expires_in")) * 1000L + System.currentTimeMillis();
                mAccessToken = accessToken;
                returnBundle.putString("access_token", mAccessToken);
                // The returned expires_in is the absolute millisecond time, not the server's
                // seconds. For example, "3600" becomes now + 3,600,000.
                returnBundle.putLong("expires_in", mAccessExpires);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnBundle;
	}
	
	public String request(String action) throws ClientProtocolException, IOException, HttpException {
        return request(action, getBaseParams(), Util.Method.get);
    }

    public String request(String action, Bundle parameters) throws ClientProtocolException, IOException, HttpException {
        return request(action, parameters, Util.Method.get);
    }

    public String request(String action, Bundle parameters, Util.Method method) throws ClientProtocolException, IOException, HttpException {
        // The caller's bundle is changed in place, and base parameters overwrite caller keys with
        // the same names.
        parameters.putAll(getBaseParams());
        String url = getApiUrl(getBaseUrl(), action);
        String resp = Util.openUrl(url, method, parameters);
        return resp;
    }
    
    /**
     * Restores player id, user type and sig at once. The token is restored directly if still
     * valid; otherwise it is refreshed asynchronously, and until that callback runs, the token
     * fields keep their previous values.
     */
    public void resumeSessionIfPossible() {
        Util.log(TAG, "ResumeSession run");
        mPrefs = getSharedPref();
        if (mPrefs != null) {
            String player_id = mPrefs.getString(Dorrara.KEY_PLAYER_ID, null);
            if (player_id != null) {
                setPlayerId(player_id);
            }
            String user_type = mPrefs.getString(Dorrara.KEY_USER_TYPE, null);
            if (user_type != null) {
                setUserType(user_type);
            }
            String sig = mPrefs.getString(Dorrara.KEY_SIG, null);
            if (sig != null) {
                setSig(sig);
            }
            final String access_token = mPrefs.getString(Dorrara.KEY_ACCESS_TOKEN, null);
            // A missing expiry reads as 0, so a stored token without one is always treated as
            // expired.
            final Long expires_in = mPrefs.getLong(Dorrara.KEY_EXPIRES, 0);
            if (access_token != null) {
                if (System.currentTimeMillis() > expires_in) {
                    // token expired, just get a new token!
                	Util.log(TAG, "ResumeSession Start to get a new token");
                    // Refreshing uses DorraraGraphRequest. Its result is written to both
                    // preferences and fields only on success.
                    new DorraraGraphRequest(this).refreshToken(new DorraraGraphRequest.DorraraGraphRequestListener() {
                        
                        @Override
                        public void onRequestError(Exception e) {
                            // On failure the expired token is restored, so getAccessToken returns
                            // it while isSessionValid stays false.
                            setAccessToken(access_token);
                            setAccessExpires(expires_in);
                        }
                        
                        @Override
                        public void onRequestComplete(String aUrl, String response) {
                            if (response == null) return; // failed: onRequestError kept the old token
                            try {
                            	Util.log(TAG, "ResumeSession new Token Set!");
                                JSONObject resJson = new JSONObject(response);
                                resJson = resJson.getJSONObject("result");
                                String newAccessToken = resJson.getString("access_token");
                                
                                // Seconds become an absolute time. For example, "7200" gives now +
                                // 7,200,000 ms, which is stored as a long under KEY_EXPIRES.
                                Long newExpires = Integer.valueOf(resJson.getString("expires_in")) * 1000L + System.currentTimeMillis();
                                SharedPreferences mPrefs = getSharedPref();
                                SharedPreferences.Editor editor = mPrefs.edit();
                                editor.putString(Dorrara.KEY_ACCESS_TOKEN, newAccessToken);
                                editor.putLong(Dorrara.KEY_EXPIRES, newExpires);
                                editor.commit();
                                setAccessToken(newAccessToken);
                                setAccessExpires(newExpires);
                                
                            } catch (JSONException e) {
                                e.printStackTrace();
                             // failed to refresh token, but keep using the old one
                                setAccessToken(access_token);
                                setAccessExpires(expires_in);
                            }
                            
                            
                        }
                    });
                } else {
                	Util.log(TAG, "ResumeSession token valid, no need refresh");
                    // token valid, carry on
                    setAccessToken(access_token);
                    setAccessExpires(expires_in);
                }
            }
            // When a refresh is pending, this logs the expiry from before the callback has run.
            Util.log(TAG, "ResumeSession done! {'player_id'=" + mPlayerId + ", 'expired_in'=" + mAccessExpires + ", 'user_type'=" + mUserType
                    + "}");
        }
    }
    
	/**
	 * Takes a login result bundle in which expires_in is a string of seconds. An empty bundle
	 * changes nothing.
	 */
	public void saveSessionValue(Bundle values){
		Util.log(TAG, values.keySet().toString());
		if(!values.isEmpty()){
			mAccessToken = values.getString(KEY_ACCESS_TOKEN);
			// refresh token
			String refresToken = values.getString(KEY_REFRESH_TOKEN);
			// set expire time
			mAccessExpires = Integer.valueOf(values.getString(KEY_EXPIRES)) * 1000L + System.currentTimeMillis();
			// set player id
			mPlayerId = values.getString(KEY_PLAYER_ID);
			// set user type
			mUserType = values.getString(KEY_USER_TYPE);
			// set Sig
			mSig = values.getString(KEY_SIG);
						
			mPrefs = getSharedPref();
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(KEY_ACCESS_TOKEN, mAccessToken);
			editor.putString(KEY_REFRESH_TOKEN, refresToken);
			editor.putString(KEY_PLAYER_ID, mPlayerId);
			editor.putLong(KEY_EXPIRES, mAccessExpires);
			editor.putString(KEY_USER_TYPE, mUserType);
			editor.putString(KEY_SIG, mSig);
			editor.commit();
			// Data collection runs after every non-empty save, using the new player id.
			DataCollection dc = new DataCollection(mActivity, mAppId, mPlayerId);
			dc.collection();
		}
	}
	
	public void setAccessExpires(long accessExpires) {
		mAccessExpires = accessExpires;
	}
	
	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}
	
	public void setActivity(Activity activity) {
		mActivity = activity;
	}
	
	public void setBase64PublicKey(String base64pkey){
		mBase64PublicKey = base64pkey;
	}
	
	/**
	 * The previous helper is disposed before the new one is stored, so at most one stays active.
	 */
	public void setGooglePlayInAppBillingHelper(
			GooglePlayInAppBillingHelper googlePlayInAppBillingHelper) {
		if(this.mGooglePlayInAppBillingHelper != null){
			this.mGooglePlayInAppBillingHelper.dispose();
		}
		this.mGooglePlayInAppBillingHelper = googlePlayInAppBillingHelper;
	}

	/**
	 * Updates only MText and the URL locale. Unlike the constructor, it does not change the
	 * activity's resource configuration, and ads built earlier keep their old URL.
	 */
	public String setLocale(String locale) {
		MText.setLocaleStr(locale);
		this.mLocale = locale;
		return locale;
	}

	public String setLocale(Locale locale) {
		// Stores Locale.toString(), for example "en_US", the same form the constructor uses.
		MText.setLocaleStr(locale.toString());
		this.mLocale = locale.toString();
		return locale.toString();
	}
	
	public void setOnPaymentItemInfoLoadedListener(
			OnPaymentItemInfoLoadedListener listener) {
		mOnPaymentItemInfoLoadedListener = listener;
	}

	public void setPaymentSandBox(Boolean newSandBox){
		// Static, so it changes the payment hosts for every instance until another constructor
		// overwrites it.
		paymentSandBox = newSandBox;
	}
	
	public void setPlayerId(String playerId) {
		mPlayerId = playerId;
	}
	
	public void setSig(String sig) {
		mSig = sig;
	}
	
	public void setUserType(String userType) {
		mUserType = userType;
	}
	
	/**
	 * Opens the account settings dialog only for a valid session. Otherwise it only logs, and the
	 * listener is never called.
	 */
	public void settings(final DialogListener listener){
	    if(isSessionValid()){
            mDialogListener = listener;
            Bundle params = new Bundle();
            dialog(mActivity, SETTINGS_URL, params, new DialogListener() {
                @Override
                public void onError(DorraraError e) {
                    Util.log(TAG + "-settings", "settings failed: " + e.getErrorType());
                    mDialogListener.onError(e);
                }
                
                @Override
                public void onComplete(final Bundle values){
                    // A user type returned by the dialog updates both the field and the session
                    // preferences, so a later resume sees it. The listener is called even for an
                    // empty result.
                    if (!values.isEmpty()) {
                        // set user type
                        String userType = values.getString(KEY_USER_TYPE);
                        if(userType != null) {
                            setUserType(userType);
                            setToSharedPref(KEY_USER_TYPE, userType);
                        }
                    }
                    mDialogListener.onComplete(values);
                }
                
                @Override
                public void onCancel() {
                    Util.log(TAG + "-settings", "settings canceled");
                    mDialogListener.onCancel();
                }
            });
            
	        
	    } else {
	        Util.log(TAG, "User didn't login!");
	    }
        
	}
	
	/**
	 * With a valid session the given player id is replaced by the logged-in one. The payment host
	 * follows the payment sandbox flag.
	 */
	public void verifyTransaction(String playerId, String paymentResult){
		if(isSessionValid()){
			playerId = getPlayerId();
		}
		String base_url = !paymentSandBox ? "https://payment.sdk.example/" : "https://payment-test.sdk.example/";
		Payment.verifyTransaction(mAppId, mSecretKey, playerId, base_url, paymentResult);
	}
	
	/**
	 * Callback set used by every dialog, login, payment and share flow here. Which method is
	 * called depends on how the flow ends.
	 */
	public interface DialogListener {
		
		/** Called when a dialog completes. */
		public void onComplete(Bundle values);
		
		/** Called when dialog failed to load. */
		public void onError(DorraraError e);
		
		/** Called when a dialog is canceled by the user. */
		public void onCancel();
	}
	
	/**
	 * Notified only after the product-detail JSON has been fetched and written to preferences, not
	 * when a valid cache is already present.
	 */
	public interface OnPaymentItemInfoLoadedListener{
		/** Called when Payment Item Info Loaded Sucessfully. */
		public void onComplete();
	}

}
