/*
 * Runs API requests off the UI thread through an AsyncTask. Each public request overload records
 * the listener and starts a new RequestTask. The task prefixes the path with "sns" when absent,
 * calls Dorrara.request in the background and reports the response to the listener on the UI
 * thread. For the token refresh path the task also parses the new access token and expiry, stores
 * them on the Dorrara instance and in its shared preferences, and only then notifies the listener.
 * refreshToken reads the stored refresh token from those same preferences; if none is stored, the
 * bundle carries a null value.
 */
package com.dorrara.android;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class DorraraGraphRequest {
	private Dorrara mDorrara;
	/**
	 * Holds the last listener passed to any request overload. Each task keeps its own copy, so
	 * overwriting this does not redirect callbacks of tasks already started.
	 */
	private DorraraGraphRequestListener mListener;
	private static final String TAG = "AsyncDorraraRequest";

	public interface DorraraGraphRequestListener {
		/**
		 * Called when a request completes with the given response.
		 * 
		 * @param response
		 *            the servers response, or null if the request failed
		 */
		public void onRequestComplete(String mGraphPath, String response);

		/**
		 * Called when an error occurs while processing the request.
		 * 
		 * Executed by a background thread: do not update the UI in this method.
		 * 
		 * @param e
		 *            the exception that was thrown.
		 */
		public void onRequestError(Exception e);
	}

	/**
	 * One-shot background request whose AsyncTask result is the raw response string, or null when
	 * the request threw.
	 */
	private class RequestTask extends AsyncTask<Void, Void, String> {

		private String mGraphPath;
		private Util.Method mMethod;
		private Bundle mBundle;
		private DorraraGraphRequestListener mListener;

		public RequestTask(String graphPath, Util.Method method, Bundle bundle, DorraraGraphRequestListener listener) {
			mGraphPath = graphPath;
			mMethod = method;
			mBundle = bundle;
			mListener = listener;
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				// A path not containing "sns" gets it prepended with no slash, so "/refreshToken"
				// becomes "sns/refreshToken". A path that already contains "sns" anywhere is left
				// unchanged.
				if (!mGraphPath.contains("sns")) {
					String sns = "sns";
					mGraphPath = sns.concat(mGraphPath);
				}
				String resp = mDorrara.request(mGraphPath, mBundle, mMethod);
				return resp;
			} catch (Exception e) {
				e.printStackTrace();
				// The error callback runs here on the background thread. onPostExecute still runs
				// afterwards and calls onRequestComplete with a null result.
				if (mListener != null) {
					mListener.onRequestError(e);
				}
			}

			return null;
		}

		/*
		 * Processing the containing of response
		 */
		@Override
		protected void onPostExecute(String result) {
			// the path has been prefixed with "sns" in doInBackground
			if (result != null && "sns/refreshToken".equals(mGraphPath)){
				try {
					JSONObject json = new JSONObject(result);
					JSONObject jobj = json.getJSONObject("result");
					String token = jobj.getString("access_token");
					Integer expires = Integer.valueOf(jobj.getString("expires_in"));
					// Seconds become an absolute epoch-millisecond deadline. For example,
					// expires_in "3600" gives now + 3,600,000 ms; the 1000L keeps the
					// multiplication in long arithmetic.
					Long expiresIn = System.currentTimeMillis() + expires * 1000L;
					
					mDorrara.setAccessToken(token);
					mDorrara.setAccessExpires(expiresIn);
					
					// commit writes synchronously on the UI thread, so the stored token is in
					// place before the listener is notified.
					SharedPreferences.Editor editor = mDorrara.getSharedPref()
							.edit();
					editor.putString("access_token",token);
					editor.putLong("expires_in", expiresIn);
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			if (mListener != null) {
				// Receives the prefixed path, so a listener comparing paths must use the "sns"
				// form.
				mListener.onRequestComplete(mGraphPath, result);
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Util.log(TAG, "requesting...");
		}

	}

	public DorraraGraphRequest(Dorrara Dorrara) {
		mDorrara = Dorrara;
	}

	public void refreshToken(DorraraGraphRequestListener listener) {
		mListener = listener;
		SharedPreferences sharedpreferences = mDorrara.getSharedPref();
		String refreshTok = sharedpreferences.getString("refresh_token", null);
		Bundle bundle = new Bundle();
		bundle.putString("refresh_token", refreshTok);
		
		// Passes the path without the prefix. RequestTask turns it into "sns/refreshToken", the
		// exact value onPostExecute checks before saving the new token.
		request("/refreshToken", bundle, mListener, Util.Method.get);
	}

	/**
	 * Defaults to GET.
	 */
	public void request(String graphPath, Bundle bundle, DorraraGraphRequestListener listener) {
		mListener = listener;
		request(graphPath, bundle, mListener, Util.Method.get);
	}

	public void request(String graphPath, Bundle bundle, DorraraGraphRequestListener listener, Util.Method method) {
		mListener = listener;
		RequestTask task = new RequestTask(graphPath, method, bundle, listener);
		task.execute();
	}

	/**
	 * Defaults to GET with an empty bundle.
	 */
	public void request(String graphPath, DorraraGraphRequestListener listener) {
		mListener = listener;
		request(graphPath, new Bundle(), mListener, Util.Method.get);
	}
}
