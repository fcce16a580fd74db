/*
 * Provides static helpers for the SDK: debug logging gated by a flag, device identifiers, hashing,
 * URL parameter encoding and parsing, and a blocking HTTP client. It also covers network and
 * installed-app checks, cookie clearing, and creating and checking signed requests. A signed
 * request is a "signature.payload" string: the payload is Base64 JSON, and the signature is the
 * URL-safe Base64 HMAC-SHA256 of the payload text keyed by the app key. generateSignedRequest
 * builds these strings and decodeSignedRequest checks and unpacks them. parseUrl merges query and
 * fragment parameters into one Bundle, which the dialog uses to read callback values.
 */
package com.dorrara.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    /**
     * Off by default, so log stays silent until setDebug(true) is called.
     */
    private static boolean DEBUG = false;

    private static final String HASH_KEY = "";

    /**
     * Set whether log info.
     *
     * @param debug                 flag of set
     */
    public static void setDebug(Boolean debug) {
        // Auto-unboxing means a null Boolean throws NullPointerException here.
        DEBUG = debug;
    }

    /**
     * Get whether log debug.
     *
     * @return                      flag get
     */
    public static boolean getDebug() {
        return DEBUG;
    }

    /**
     * Print log info.
     *
     * @param tag                   tag name of log
     * @param msg                   message need to print
     */
    public final static void log(String tag, String msg) {
        if (DEBUG) {
            // A null message is replaced with "{null}" so Log.d always receives text.
            msg = (msg == null) ? "{null}" : msg;
            Log.d(tag, msg);
        }
    }

    /**
     * Get the Imei code of phone, or the wifi MAC address if it is unavailable.
     *
     * @param activity                 android context
     * @return                      imei string
     */
    public static String getIMEI(Context activity) {
        // Tries the telephony device ID first, then the Wi-Fi MAC address. Returns null when
        // neither permission is granted or both sources give null.
        String imei = null;

        //Android original permission: android.permission.READ_PHONE_STATE
        int check = activity.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
        if (check == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager teleManager = (TelephonyManager) activity
                    .getSystemService(android.content.Context.TELEPHONY_SERVICE);
            // A null device ID leaves imei null, so the Wi-Fi fallback is tried next.
            if (teleManager.getDeviceId() != null)
                imei = teleManager.getDeviceId().toString();
        } else {
            Util.log("TAG", "No read phone status permission");
        }

        if (imei == null
                && activity.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            imei = wm.getConnectionInfo().getMacAddress();
        } else {
            Util.log("TAG", "No access wifi state permission");
        }

        return imei;
    }

    public final static UUID getUUID(Context activity) {
        final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        final boolean readPhoneState = activity.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
        // Without READ_PHONE_STATE, concatenating with "" turns null into the literal string
        // "null". The UUID then still derives from ANDROID_ID plus the hash of "null".
        tmDevice = "" + (readPhoneState ? tm.getDeviceId() : null);
        tmSerial = "" + (readPhoneState ? tm.getSimSerialNumber() : null);
        androidId = "" + Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The most significant 64 bits come from the ANDROID_ID hash. The least significant bits
        // combine the device-ID hash shifted into the upper half with the SIM serial hash, so the
        // same inputs always give the same UUID.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid;

    }

    /**
     * Generate the MD5 hex digest of a source string.
     *
     * @param s                     source string to hash
     * @return                      hex digest string
     */
    public static String md5(String s) {
        MessageDigest digest;
        String result_s = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on it.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // ORing in 0x100 forces three hex digits, and substring(1, 3) keeps the last two
                // with any leading zero. For example, byte 0x0A gives "10a" and then "0a".
                String tmp = Integer.toHexString(0xFF & messageDigest[i] | 0x100).substring(1, 3);
                hexString.append(tmp);
            }
            result_s = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result_s;
    }

    /**
     * Generate signature from a bundle by parameters.
     *
     * @param parameters            parameters in bundle
     * @param secret                secret key
     * @return signature string
     */
    public static String sig(Bundle parameters, String secret) {
        StringBuilder sb = new StringBuilder();
        // Appends key=value pairs with no separator, in the order Bundle.keySet returns them, then
        // the secret, and hashes the result with MD5. For example, {a:1, b:2} with secret s hashes
        // "a=1b=2s". No sorting is done here.
        for (String key : parameters.keySet()) {
            sb.append(key + "=" + parameters.getString(key));
        }
        String sigInfo = sb.toString() + secret;
        String sig = md5(sigInfo);
        return sig;
    }

    /**
     * Parse url string to bundle object.
     *
     * @param url                   url string
     * @return                      bundle object includes all parameters in url
     */
    public static Bundle parseUrl(String url) {
        // hack to prevent MalformedURLException
        url = url.replace("rrconnect", "http");
        url = url.replace("#", "?");
        try {
            URL u = new URL(url);
            Bundle b = decodeUrl(u.getQuery());
            b.putAll(decodeUrl(u.getRef()));
            return b;
        } catch (MalformedURLException e) {
            return new Bundle();
        }
    }

    public static Bundle parseUrl(String url,String scheme) {
    	 // Replaces every occurrence of scheme, not only the prefix, before delegating.
    	 url = url.replace(scheme, "http");
          return parseUrl(url);
    }

    /**
     * Encode url parameters.
     *
     * @param parameters            parameters need to be encoded
     * @return                      encoded url parameters
     */
    public final static String encodeUrl(Bundle parameters) {
        // A null Bundle encodes to "", and a null value encodes as empty. For example, {a:"x y",
        // b:null} gives "a=x+y&b=" in keySet order.
        if (parameters == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            if (first)
                first = false;
            else
                sb.append("&");

            String value = parameters.getString(key);
            if (value == null) {
                value = "";
            }

            try {
                // UTF-8 is always supported in Java, so the catch below does not run in practice.
                sb.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Decode parameters from url.
     *
     * @param s incomming string.
     * @return bundle object decoded
     */
    public final static Bundle decodeUrl(String s) {
        Bundle params = new Bundle();
        if (s != null) {
            // Pairs without '=' are dropped. The split limit of 2 keeps any later '=' in the
            // value, so "a=b=c" gives a → "b=c". The one-argument decode uses the default charset.
            String array[] = s.split("&");
            for (String parameter : array) {
                String v[] = parameter.split("=", 2);
                if (v.length == 2) {
                    params.putString(URLDecoder.decode(v[0]), URLDecoder.decode(v[1]));
                }
            }
        }
        return params;
    }

    /**
     * Open the url connection and get the response data.
     *
     * @param url incomming url.
     * @param method get or post.
     * @param params request pramaters.
     * @return response data from server or oauth server, or null if it is empty.
     * @throws ClientProtocolException
     * @throws IOException
     * @throws HttpException
     */
    public final static String openUrl(String url, Util.Method method, Bundle params)
            throws ClientProtocolException, IOException, HttpException {

        HttpClient client = new DefaultHttpClient();
        HttpResponse response;

        // timeout

        HttpParams httpParams = client.getParams();
        // Blocks up to 30 s to connect and up to 30 s waiting on each socket read.
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);

        //request through get or post
        if (method == Util.Method.get) {
            // For GET, "?" is added even when no parameters are given; an empty or null bundle
            // yields "url?". POST, by contrast, iterates params directly and needs a non-null
            // bundle.
            url += "?" + encodeUrl(params);
            HttpGet get  = new HttpGet(url);
            response = client.execute(get);

        } else {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();


            for (String key : params.keySet()) {
                nvps.add(new BasicNameValuePair(key, params.getString(key)));
            }

            HttpPost post  = new HttpPost(url);
            // The form body is encoded as UTF-8.
            post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            response  = client.execute(post);
        }
        Util.log("openurl", url);
        Util.log("openurl", params + "");
        //if response error throw HttpException
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
            Util.log("openurl", "Request error\n" + "url: " + url);
            throw new HttpException("Request error:" + response.getStatusLine().getStatusCode());
        }

        //get request results data
        InputStream inputStream = response.getEntity().getContent();
        // Reads the body with the default charset in 512-char chunks until end of stream.
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        char[] buffer = new char[512];
        StringBuilder sb = new StringBuilder();
        String s = null;
        while (true) {
            int readSize = inputStreamReader.read(buffer);
            if (readSize == -1)
                break;

            sb.append(buffer, 0, readSize);
        }
        inputStreamReader.close();
        inputStream.close();
        // An empty body returns null rather than "".
        if (sb.length() > 0)
            s = sb.toString();

        Util.log("openUrl", s);
        return s;
    }

    /**
     * Check whether the network is available.
     *
     * @param context
     * @return boolean - true if the network is available
     */
    public static boolean isOnline(Context context) {
        NetworkInfo activeNetInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // Also true while the connection is still being set up, so true does not guarantee a
        // usable connection yet.
        return activeNetInfo != null
                && activeNetInfo.isConnectedOrConnecting();
    }

    //Enum class for request Method, decide to use get or post
    public enum Method {
        get, post
    }

    public static boolean checkApplicationExist(Activity activity,String packageName){
        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // Flag 0 asks for no extra info. NameNotFoundException leaves applicationInfo null, so
            // the method returns false.
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return applicationInfo != null;
    }
    
    public static void clearCookies(Context context) {
    	 /* Remove all the old cookies */
        CookieSyncManager.createInstance(context);
        // Removes every WebView cookie for the app; the sync manager instance is created first.
        CookieManager.getInstance().removeAllCookie();
    }
    
    public static Bundle decodeSignedRequest(String signedRequest, String appKey) {
    	Bundle result = new Bundle();
		Util.log("decodeSignedRequest", "request = " + signedRequest);
		String[] encodedStrArray = signedRequest.split("\\.");
		// Only a string with exactly one '.' is checked; any other shape returns an empty Bundle.
		if (encodedStrArray.length == 2) {
			String encodedSig = encodedStrArray[0].trim();
			String payload = encodedStrArray[1];
			// The signature is recomputed from the payload text and trimmed, because
			// Base64.encodeToString without NO_WRAP appends a newline.
			String sig = Base64.encodeToString(
					Util.hashHmac(appKey, payload), Base64.URL_SAFE).trim();

			// On a mismatch the Bundle stays empty, which MDialog reports as an invalid signed
			// request.
			if (sig.equals(encodedSig)) {

				try {

					JSONObject data = new JSONObject(new String(
							Base64.decode(payload, Base64.DEFAULT)));
					Iterator<String> it = data.keys();
					while (it.hasNext()) {
						String key = it.next();
						// algorithm is dropped so callers see only payload fields; getString
						// stores every other value, numbers included, as a string.
						if (key.equals("algorithm"))
							continue;
						result.putString(key, data.getString(key));
					}
				} catch (JSONException e) {
					// Malformed JSON leaves the result empty.
					e.printStackTrace();
				}

			} else {
				Util.log("decode SingedRequest", "Fail to decode signed request");
			}
		}
		
		return result;
	}
    
    public static boolean isFBShareShow(Bundle mFBShareParams) {
		 // True only when all five share fields are non-null; an empty string counts as present.
		 return (mFBShareParams.getString("link") != null && 
			 mFBShareParams.getString("picture") != null && 
			 mFBShareParams.getString("caption") != null &&
			 mFBShareParams.getString("name") != null &&
			 mFBShareParams.getString("description") != null);
	}
    
    public static String generateSignedRequest(Bundle bundle,
			String appKey) {
    	// Adds algorithm to the caller's own bundle; decodeSignedRequest strips it again.
    	bundle.putString("algorithm", "HMAC-SHA256");
		JSONObject jsonObj = new JSONObject();
		for (String key : bundle.keySet()) {
			try {
				jsonObj.put(key, bundle.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The payload keeps Base64.DEFAULT's line breaks and trailing newline, and the signature
		// covers that exact text. For example, more than 57 input bytes wrap at 76 characters.
		String payload = Base64.encodeToString(jsonObj.toString().getBytes(),
				Base64.DEFAULT);
		String sig = Base64.encodeToString(Util.hashHmac(appKey, payload),
				Base64.URL_SAFE);
		return sig + "." + payload;
		
	}
    
    public final static byte[] hashHmac(String secret, String message) {
        byte[] hash = null;

        try {
            // Returns null if HmacSHA256 is unavailable or the key is rejected. Key and message
            // bytes use the platform default charset.
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            mac.init(secretKey);
            hash = mac.doFinal(message.getBytes());
        } catch (NoSuchAlgorithmException e1) {
            Log.w("hash hmac" ,e1.getMessage());
        } catch (InvalidKeyException e) {
            Log.w("hash hmac" ,e.getMessage());
        }

        return hash;
    }
}
