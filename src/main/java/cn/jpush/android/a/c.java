/*
 * Holds one push message and carries it from server JSON to the screen. b(Context, JSONObject)
 * fills the public fields, including any resource URLs in t. a(Context, c) downloads those URLs
 * into the message's directory and records the local paths in P. b(Context, c) then starts an
 * activity or sends a broadcast that carries the message. The helpers a(String, ...) and
 * cacheFiles run the same download-and-save step for one file or a list of names, isInside keeps
 * every written path under the message directory, and all keys and intent names are read from the
 * table R built at class load.
 */
package cn.jpush.android.a;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.a_2;
import cn.jpush.android.message.UrlUtils;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.ui.PushActivity;
import cn.jpush.android.util.FileUtils;
import cn.jpush.android.util.HttpHelper;
import cn.jpush.android.util.PathUtils;
import cn.jpush.android.util.ReportUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing Serializable is what lets b(Context, c) put the whole message into an Intent extra,
 * so every field, including the lists t and P, travels with it.
 */
public abstract class c implements Serializable {
    /**
     * Filled once by the static initializer with 32 entries whose positions are fixed; every R[n]
     * below depends on that order, so inserting or reordering a literal shifts the meaning of
     * every index.
     */
    private static final String[] R;
    public List A;
    public int C;
    public int D;
    public String E;
    public String F;
    public int G;
    public int H;
    public int I;
    public String O;
    public int b_3;
    public String c;
    public boolean d_2;
    public int e_2;
    public boolean f_2;
    public String g;
    public String h_2;
    public String i;
    public String j;
    public String k_2;
    public String l;
    /**
     * Selects the subtype view: 1 and 3 make a() true and d, e and f cast to g, while 2 makes b()
     * true and they cast to aa.
     */
    public int m;
    public int n;
    public boolean o;
    public String p;
    public String r_2;
    public boolean u;
    public int v;
    public String w;
    public int x;
    public String y;
    public String z;
    public boolean q = false;
    public boolean s = false;
    /**
     * Filled by b(Context, JSONObject) from the resources array and read by a(Context, c); null or
     * empty makes a(Context, c) drop the message.
     */
    public List t = null;
    /**
     * Set from the options object with -1 when absent, so only an explicit 2 takes the
     * PushActivity branch of b(Context, c).
     */
    public int B = -1;
    public boolean J = false;
    public boolean K = false;
    public boolean L = false;
    public boolean M = false;
    public int N = -1;
    /**
     * Local file paths written by a(Context, c); a non-empty list makes b(Context, c) broadcast
     * instead of starting an activity.
     */
    public ArrayList P = null;
    public String Q = "";

    // Decodes the string table with a rotating five-byte XOR key.
    static {
        // The array length must equal the number of literals decoded below, because the last
        // switch case stores at index 31 and publishes the array.
        String[] table = new String[32];
        int index = 0;
        String encoded = "IS|\030&_N:\\7DY \035?N\0231\023\"OZ=\000/\004p\027!\005kz\027"; // cn.jpush.android.category.MESSAGE
        // Starting at -1 routes the first decoded literal to the default case, which stores it at
        // index 0 and queues the next literal.
        int next = -1;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int ready;
            // A literal longer than one char starts with ready set, so the loop first checks
            // whether decoding is finished before XORing char 0.
            if (length <= 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // The key depends only on the char position modulo 5, so positions 0, 5,
                        // 10 and so on share one key.
                        switch (keyPos % 5) {
                            case 0:
                                key = 42;
                                break;
                            case 1:
                                key = 61;
                                break;
                            case 2:
                                key = 82;
                                break;
                            case 3:
                                key = 114;
                                break;
                            default:
                                key = 86;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyPos + 1;
                        // With a non-empty literal this exits after a single char, so each pass of
                        // the outer loop decodes exactly one position.
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    ready = 1;
                    continue;
                }
                // Once pos reaches the length every char has been XORed exactly once and the
                // buffer holds the finished string.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // The value of next names the slot just finished; each case stores the string,
                    // sets the next index and literal, and restarts decode.
                    switch (next) {
                        case 0:
                            table[index] = value;
                            index = 2;
                            encoded = "HR6\013"; // body
                            next = 1;
                            continue decode;
                        case 1:
                            table[index] = value;
                            index = 3;
                            encoded = "LO=\037\011ZH!\032"; // from_push
                            next = 2;
                            continue decode;
                        case 2:
                            table[index] = value;
                            index = 4;
                            encoded = "NR%\034:E\\6R0KT>\0272\020\035"; // download failed: 
                            next = 3;
                            continue decode;
                        case 3:
                            table[index] = value;
                            index = 5;
                            encoded = "Y\\$\0272\012I=Hv"; // saved to: 
                            next = 4;
                            continue decode;
                        case 4:
                            table[index] = value;
                            index = 6;
                            encoded = "NR%\034:E\\6Hv"; // download: 
                            next = 5;
                            continue decode;
                        case 5:
                            table[index] = value;
                            index = 7;
                            encoded = "I\\1\0323\012[;\0363Y\0354\0009G\007r"; // cache files from: 
                            next = 6;
                            continue decode;
                        case 6:
                            table[index] = value;
                            index = 8;
                            encoded = "EK7\000$CY7-;YZ\015\0332"; // override_msg_id
                            next = 7;
                            continue decode;
                        case 7:
                            table[index] = value;
                            index = 9;
                            encoded = "YI+\0363"; // style
                            next = 8;
                            continue decode;
                        case 8:
                            table[index] = value;
                            index = 10;
                            encoded = "I\\1\0323"; // cache
                            next = 9;
                            continue decode;
                        case 9:
                            table[index] = value;
                            index = 11;
                            encoded = "ZO;\035$CI+"; // priority
                            next = 10;
                            continue decode;
                        case 10:
                            table[index] = value;
                            index = 12;
                            encoded = "EM&\0339DN"; // options
                            next = 11;
                            continue decode;
                        case 11:
                            table[index] = value;
                            index = 13;
                            encoded = "_O;"; // uri
                            next = 12;
                            continue decode;
                        case 12:
                            table[index] = value;
                            index = 14;
                            encoded = "_O>\001"; // urls
                            next = 13;
                            continue decode;
                        case 13:
                            table[index] = value;
                            index = 15;
                            encoded = "YU=\005\011GR6\027"; // show_mode
                            next = 14;
                            continue decode;
                        case 14:
                            table[index] = value;
                            index = 16;
                            encoded = "YU=\005\011^D\"\027"; // show_type
                            next = 15;
                            continue decode;
                        case 15:
                            table[index] = value;
                            index = 17;
                            encoded = "KY\015\0332"; // ad_id
                            next = 16;
                            continue decode;
                        case 16:
                            table[index] = value;
                            index = 18;
                            encoded = "DR&\0330Sb&\013&O"; // notify_type
                            next = 17;
                            continue decode;
                        case 17:
                            table[index] = value;
                            index = 19;
                            encoded = "\\T0\0007^X"; // vibrate
                            next = 18;
                            continue decode;
                        case 18:
                            table[index] = value;
                            index = 20;
                            encoded = "HH;\0362OO\015\0332"; // builder_id
                            next = 19;
                            continue decode;
                        case 19:
                            table[index] = value;
                            index = 21;
                            encoded = "OE&\0007Y"; // extras
                            next = 20;
                            continue decode;
                        case 20:
                            table[index] = value;
                            index = 22;
                            encoded = "ZH!\032\011CYo"; // push_id=
                            next = 21;
                            continue decode;
                        case 21:
                            table[index] = value;
                            index = 23;
                            encoded = "ZH!\032\011CYo)\010\014`x"; // push_id=[^&]*
                            next = 22;
                            continue decode;
                        case 22:
                            table[index] = value;
                            index = 24;
                            encoded = "YR'\0342"; // sound
                            next = 23;
                            continue decode;
                        case 23:
                            table[index] = value;
                            index = 25;
                            encoded = "^\\5"; // tag
                            next = 24;
                            continue decode;
                        case 24:
                            table[index] = value;
                            index = 26;
                            encoded = "^T&\0363"; // title
                            next = 25;
                            continue decode;
                        case 25:
                            table[index] = value;
                            index = 27;
                            encoded = "C^=\034"; // icon
                            next = 26;
                            continue decode;
                        case 26:
                            table[index] = value;
                            index = 28;
                            encoded = "XX!\035#X^7\001"; // resources
                            next = 27;
                            continue decode;
                        case 27:
                            table[index] = value;
                            index = 29;
                            encoded = "LH>\036\011Y^ \0273D"; // full_screen
                            next = 28;
                            continue decode;
                        case 28:
                            table[index] = value;
                            index = 30;
                            encoded = "GN5-5ES&\0278^"; // msg_content
                            next = 29;
                            continue decode;
                        case 29:
                            table[index] = value;
                            index = 31;
                            encoded = "IR<\0063DI"; // content
                            next = 30;
                            continue decode;
                        case 30:
                            table[index] = value;
                            // Only this last case assigns R and leaves the loop, so R is never
                            // visible partly filled.
                            R = table;
                            break decode;
                        default:
                            table[index] = value;
                            index = 1;
                            encoded = "IS|\030&_N:\\7DY \035?N\023;\034\"OS&\\\005br\005-\033on\0013\021o"; // cn.jpush.android.intent.SHOW_MESSAGE
                            next = 0;
                            continue decode;
                    }
                }
                ready = 0;
            }
        }
    }

    // Downloads every resource of the message; on any failure the message is dropped.
    public static c a(Context context, c message) {
        // cached becomes true only after the loop writes every URL; an empty URL, a failed
        // download, a rejected path, a failed write or an IOException ends the loop with false. A
        // message whose t is null or empty is also marked false and therefore dropped.
        boolean cached;
        download:
        {
            if (message.t != null && message.t.size() > 0) {
                // P is replaced on every call, so paths from an earlier call are discarded; after
                // a failure the partly filled list stays on the message object, but null is
                // returned.
                message.P = new ArrayList<>();
                for (String url : (List<String>) message.t) {
                    if (TextUtils.isEmpty(url)) {
                        cached = false;
                        break download;
                    }
                    byte[] data = HttpHelper.download(url, 5, 5000L, 4);
                    if (data == null) {
                        // A failed download is reported here with status 1020 and again below with
                        // 1014, so it produces two reports.
                        ServiceInterface.reportStatusDetail(message.c, 1020, ReportUtils.getDetail(context, url), context);
                        cached = false;
                        break download;
                    }
                    try {
                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                        String dir = PathUtils.getDirectory(context, message.c);
                        String path = dir + fileName;
                        if (!isInside(dir, path)) {
                            cached = false;
                            break download;
                        }
                        if (!FileUtils.writeFile(path, data, context)) {
                            cached = false;
                            break download;
                        }
                        message.P.add(path);
                    } catch (IOException e) {
                        cached = false;
                        break download;
                    }
                }
                cached = true;
            } else {
                cached = false;
            }
        }
        // Every failure path reaches this one report and returns null instead of the message.
        if (!cached) {
            ServiceInterface.reportStatus(message.c, 1014, context);
            message = null;
        }
        return message;
    }

    /**
     * Returns the saved path, or "" on any failure. Only a failed download is reported (1020); an
     * invalid URL, a null context or an empty msgId or file name returns "" with no report.
     */
    static String a(String url, String msgId, String fileName, Context context) {
        if (UrlUtils.isValidUrl(url) && context != null && !TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(fileName)) {
            byte[] data = HttpHelper.download(url, 5, 5000L, 4);
            if (data != null) {
                try {
                    String dir = PathUtils.getDirectory(context, msgId);
                    String path = dir + fileName;
                    // The short-circuit means nothing is written when the resolved path leaves the
                    // message directory.
                    if (!isInside(dir, path) || !FileUtils.writeFile(path, data, context)) {
                        return "";
                    }
                    return path;
                } catch (IOException e) {
                    return "";
                }
            }
            ServiceInterface.reportStatusDetail(msgId, 1020, ReportUtils.getDetail(context, url), context);
        }
        return "";
    }

    /**
     * Unlike a(Context, c), this keeps going after a failed file and only clears allSaved, so the
     * other files are still saved. When the guard fails, for example with an empty list, nothing
     * is downloaded and true is returned.
     */
    public static boolean cacheFiles(ArrayList fileNames, Context context, String baseUrl, String msgId) {
        boolean allSaved = true;
        if (UrlUtils.isValidUrl(baseUrl) && context != null && fileNames.size() > 0 && !TextUtils.isEmpty(msgId)) {
            allSaved = true;
            for (String fileName : (ArrayList<String>) fileNames) {
                String url = baseUrl + fileName;
                byte[] data = HttpHelper.download(url, 5, 5000L, 4);
                if (data != null) {
                    try {
                        String dir = PathUtils.getDirectory(context, msgId);
                        String path = dir + fileName;
                        // A name such as "../x" resolves outside the directory, so it is rejected
                        // here and counts as a failure.
                        if (!isInside(dir, path) || !FileUtils.writeFile(path, data, context)) {
                            allSaved = false;
                        }
                    } catch (IOException e) {
                        allSaved = false;
                    }
                } else {
                    ServiceInterface.reportStatusDetail(msgId, 1020, ReportUtils.getDetail(context, url), context);
                    allSaved = false;
                }
            }
        }
        return allSaved;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing, and any IOException counts
     * as outside.
     */
    private static boolean isInside(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The appended separator stops sibling prefixes from matching: for base "/d/msg",
            // "/d/msg2/a" fails because it does not start with "/d/msg/", and "/d/msg" itself also
            // fails.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Chooses between three outcomes: start PushActivity directly, broadcast the message once its
     * resources are downloaded, or start the activity built by cn.jpush.android.c.a.a.
     */
    public static void b(Context context, c message) {
        boolean startActivity = false;
        // This branch ignores P and the n/Q check below, so such a message always starts
        // PushActivity. FLAG_ACTIVITY_NEW_TASK is needed because the context need not be an
        // activity.
        if (message.B == 2) {
            Intent intent = new Intent();
            intent.putExtra(R[2], message);
            intent.putExtra(R[3], true);
            intent.setClass(context, PushActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent;
            // Resources were downloaded, so the message goes out as a broadcast with action R[1]
            // and category R[0] rather than opening a screen.
            if (message.P != null && message.P.size() > 0) {
                intent = new Intent();
                intent.putExtra(R[2], message);
                intent.setAction(R[1]);
                intent.addCategory(R[0]);
            } else {
                intent = cn.jpush.android.c.a.a(context, message, false);
                startActivity = true;
            }
            // For an instance of n whose Q is non-empty, the intent is built but neither started
            // nor sent.
            if (!(message instanceof n) || ((n) message).Q.length() <= 0) {
                if (startActivity) {
                    context.startActivity(intent);
                } else {
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    public abstract void display(Context context);

    /**
     * d, e and f rely on this test before casting to g.
     */
    public final boolean a() {
        return m == 3 || m == 1;
    }

    public abstract boolean parseExtras(Context context, JSONObject json);

    public final boolean b() {
        return m == 2;
    }

    /**
     * Returns true only when the required fields are present and parseExtras accepts the extras,
     * or when f_2 and d_2 are both set. Each early false return first reports status 996 under the
     * message id c, so c should be set before calling.
     */
    public final boolean b(Context context, JSONObject object) {
        boolean parsed = false;
        // n defaults to 3, x to 0 and v to 1 when their keys are missing; o is true only for a
        // positive value.
        n = object.optInt(R[16], 3);
        o = object.optInt(R[29], 0) > 0;
        x = object.optInt(R[18], 0);
        v = object.optInt(R[20], 1);
        w = object.optString(R[17], "");
        y = object.optString(R[26], "");
        this.z = object.optString(R[31], "");
        // Unlike its neighbours, this optString call has no default argument.
        p = object.optString(R[8]);
        Q = object.optString(R[25], "");
        j = object.optString(R[30], "");
        JSONObject options = object.optJSONObject(R[12]);
        if (options != null) {
            B = options.optInt(R[15], -1);
            C = options.optInt(R[11], -1);
            D = options.optInt(R[24], -1);
            E = options.optString(R[13]);
            G = options.optInt(R[9]);
            // The default Integer.MIN_VALUE lets an absent key be told apart from any value the
            // server sends, including 0.
            H = options.optInt(R[27], Integer.MIN_VALUE);
            I = options.optInt(R[19], 0);
        }
        // When Q is non-empty, every match of the regular expression R[23] in z is replaced by
        // R[22] followed by ServiceInterface.h(context). This runs before the emptiness check on
        // z.
        if (!TextUtils.isEmpty(Q)) {
            this.z = this.z.replaceAll(R[23], new StringBuilder(R[22]).append(ServiceInterface.h(context)).toString());
        }
        JSONObject resources = object.optJSONObject(R[28]);
        if (resources != null) {
            try {
                // The raw resources JSON is kept in r_2 before the URL array is read, so r_2 is
                // set even if that read fails.
                r_2 = resources.toString();
                // getJSONArray throws when the key is missing or not an array, so a resources
                // object without it fails the whole parse with 996.
                JSONArray urls = resources.getJSONArray(R[14]);
                int length = urls.length();
                t = new LinkedList<>();
                for (int index = 0; index < length; index++) {
                    t.add(urls.getString(index));
                }
                // cache defaults to 1, so u is true unless the server sends 0 or less.
                u = resources.optInt(R[10], 1) > 0;
            } catch (Exception e) {
                ServiceInterface.reportStatus(c, 996, context);
                return parsed;
            }
        }
        // An empty z, checked after the replacement above, fails the parse.
        if (TextUtils.isEmpty(this.z)) {
            ServiceInterface.reportStatus(c, 996, context);
            return parsed;
        }
        // An empty y is accepted only when f_2 is set, in which case it falls back to a_2.c.
        if (TextUtils.isEmpty(y)) {
            if (!f_2) {
                ServiceInterface.reportStatus(c, 996, context);
                return parsed;
            }
            y = a_2.c;
        }
        // f_2 and d_2 are read but not set here, so their values must be in place before the call;
        // when both are true, the extras step is skipped.
        if (f_2 && d_2) {
            return true;
        }
        // If k.a returns null, parsed stays false and the message is rejected even though every
        // other field parsed.
        JSONObject extras = k.a(context, c, object, R[21]);
        if (extras != null) {
            parsed = parseExtras(context, extras);
        }
        return parsed;
    }

    public final boolean c() {
        return m == 3;
    }

    /**
     * m must agree with the runtime class: m of 1 or 3 casts to g and 2 casts to aa, and a
     * mismatch throws ClassCastException. Any other m gives "".
     */
    public final String d() {
        return a() ? ((g) this).X : b() ? ((aa) this).R : "";
    }

    /**
     * Uses the same m-based choice as d, reading ac from g or V from aa.
     */
    public final String e() {
        return a() ? ((g) this).ac : b() ? ((aa) this).V : "";
    }

    /**
     * Returns a trimmed value, null when the chosen subtype field is null or empty, and "" when m
     * matches neither subtype, so callers can see both null and "".
     */
    public final String f() {
        String result = null;
        if (a()) {
            String value = ((g) this).Z;
            if (value != null && !"".equals(value)) {
                result = value.trim();
            }
        } else if (b()) {
            String value = ((aa) this).U;
            if (value != null && !"".equals(value)) {
                result = value.trim();
            }
        } else {
            result = "";
        }
        return result;
    }
}
