package cn.jpush.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ReportUtils {

    // The detail reported for a url that could not be had: the url and the network it was tried on.
    public static String getDetail(Context context, String url) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return url + " network=" + (info == null ? "none" : info.getTypeName());
    }
}
