/*
 * Stand-in for the SDK's servers, which can't be had here: the Dorrara API (api.sdk.example,
 * devel-api.sdk.example), the payment lists (payment.sdk.example, payment-test.sdk.example), the web
 * payment (payment.store.example, payment-sandbox.store.example) and the Free4u rewards server
 * (api.rewards.example, devel-api.rewards.example). One small HTTPS server on 127.0.0.1:443 answers
 * all of them by path; each answer is computed from the request. The hosts are pointed at it by the
 * hosts file and key store that the build makes (see pom.xml), and the tests start it.
 */
package com.dorrara.stub;

import android.os.Bundle;

import com.dorrara.android.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {

    /** A request as the server received it. */
    public static class Received {
        public final String path;
        public final Bundle params;

        Received(String path, Bundle params) {
            this.path = path;
            this.params = params;
        }
    }

    private static StandInServer sInstance;

    private final String mSecret;
    private final List<Received> mReceived = new ArrayList<Received>();

    private StandInServer(String secret) {
        mSecret = secret;
    }

    /** Starts the server once; apps sign their payment requests with this secret. */
    public static synchronized StandInServer start(String secret) throws Exception {
        if (sInstance == null) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            sInstance = new StandInServer(secret);
            server.createContext("/", sInstance);
            server.start();
        }
        sInstance.clear();
        return sInstance;
    }

    public synchronized void clear() {
        mReceived.clear();
    }

    /** The requests received so far whose path ends with the suffix. */
    public synchronized List<Received> received(String pathSuffix) {
        List<Received> found = new ArrayList<Received>();
        for (Received r : mReceived) {
            if (r.path.endsWith(pathSuffix)) {
                found.add(r);
            }
        }
        return found;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Bundle params = Util.decodeUrl(exchange.getRequestURI().getRawQuery());
        params.putAll(Util.decodeUrl(new String(readAll(exchange.getRequestBody()), "UTF-8")));
        synchronized (this) {
            mReceived.add(new Received(path, params));
        }
        int status = 200;
        String body;
        try {
            body = answer(path, params);
            if (body == null) {
                status = 400;
                body = "{\"error\":\"bad request\"}";
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String answer(String path, Bundle params) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        if (path.endsWith("sns/refreshtoken") || path.endsWith("sns/refreshToken")) {
            String refreshToken = params.getString("refresh_token");
            if (refreshToken == null || refreshToken.isEmpty()) {
                return null;
            }
            JSONObject result = new JSONObject().put("access_token", Util.md5(refreshToken + UUID.randomUUID()))
                    .put("expires_in", "3600");
            return new JSONObject().put("result", result).toString();
        } else if (path.endsWith("/payment/itemLists")) {
            JSONObject item = new JSONObject().put("id", "gem").put("consumable", 1).put("regions", new JSONArray()
                    .put(region("zh_HK", "mycard", "googlewallet", "paypal"))
                    .put(region("ja_JP", "googlewallet")));
            return new JSONObject().put("receive_ts", now).put("lang", params.getString("lang"))
                    .put("items", new JSONArray().put(item)).toString();
        } else if (path.endsWith("/payment/productDetail")) {
            JSONObject item = new JSONObject().put("productId", "gem").put("name", "Gems")
                    .put("price", "30").put("currency", "HKD");
            return new JSONObject().put("receive_ts", now).put("lang", params.getString("lang"))
                    .put("items", new JSONArray().put(item)).toString();
        } else if (path.endsWith("/googlewallet/prePayment")) {
            return signed(params) == null ? null : "{\"error\":\"false\"}";
        } else if (path.endsWith("/googlewallet/record")) {
            Bundle order = signed(params);
            return order == null ? null : transaction(order.getString("orderId"), params.getString("snid"));
        } else if (path.endsWith("payment/verify")) {
            Bundle order = signed(params);
            return order == null ? null : transaction(order.getString("transactionId"), order.getString("snid"));
        } else if (path.endsWith("/callback/app")) {
            String sig = com.ralteza.free4u.sdk.Util.generateSig(params.getString("platform"), params.getString("user_id"),
                    params.getString("time"), params.getString("device_id"), params.getString("task_id"), params.getString("app_id"));
            for (String key : params.keySet()) {
                if (params.getString(key).isEmpty()) {
                    return "ERROR: empty " + key;
                }
            }
            return sig.equals(params.getString("sig")) ? "OK" : "ERROR: wrong sig";
        }
        // any other API action: the parameters it was sent
        JSONObject result = new JSONObject();
        for (String key : params.keySet()) {
            result.put(key, params.getString(key));
        }
        return new JSONObject().put("action", path).put("result", result).toString();
    }

    private static JSONObject region(String locale, String... channels) throws Exception {
        JSONArray list = new JSONArray();
        for (String channel : channels) {
            list.put(channel);
        }
        return new JSONObject().put("locale", locale).put("channels", list);
    }

    /** The data of the request's signedRequest, or null when it is missing or not signed with the app's secret. */
    private Bundle signed(Bundle params) {
        String signedRequest = params.getString("signedRequest");
        if (signedRequest == null) {
            return null;
        }
        Bundle data = Util.decodeSignedRequest(signedRequest, mSecret);
        return data.isEmpty() ? null : data;
    }

    private String transaction(String transactionId, String snid) throws Exception {
        Bundle answer = new Bundle();
        answer.putString("error", "false");
        answer.putString("payload", new JSONObject().put("transactionId", transactionId).put("snid", snid).toString());
        return Util.generateSignedRequest(answer, mSecret);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
