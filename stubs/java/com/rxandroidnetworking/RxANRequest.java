/*
 * Turns a builder's method, url, headers and body parameters into a cold observable: nothing is
 * sent until subscription, and each subscription opens its own connection and sends the request
 * again. The getter only picks how the answer text becomes the emitted value, so all getters share
 * one send path and one set of failures, unlike the real library, which runs its requests on
 * OkHttp.
 */
package com.rxandroidnetworking;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;

/**
 * Replacement for Fast Android Networking's RxJava request, not the real library. Each
 * observable sends the request synchronously with HttpURLConnection when subscribed (body
 * parameters form-urlencoded) and emits the parsed answer. A status of 400 or more, no answer,
 * or an answer that does not parse fails with ANError.
 */
public class RxANRequest {

    private final Builder<?> request;

    private RxANRequest(Builder<?> request) {
        this.request = request;
    }

    public <T> Observable<T> getParseObservable(TypeToken<T> typeToken) {
        return observable(body -> new Gson().<T>fromJson(body, typeToken.getType()));
    }

    public Observable<JSONObject> getJSONObjectObservable() {
        return observable(JSONObject::new);
    }

    public Observable<JSONArray> getJSONArrayObservable() {
        return observable(JSONArray::new);
    }

    public Observable<String> getStringObservable() {
        return observable(body -> body);
    }

    private <T> Observable<T> observable(Parser<T> parser) {
        return Observable.fromCallable(() -> {
            int status = 0;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(AndroidNetworking.route(request.url)).openConnection();
                connection.setRequestMethod(request.method);
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (!request.bodyParameters.isEmpty()) {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> parameter : request.bodyParameters.entrySet()) {
                        if (form.length() > 0) form.append('&');
                        form.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
                    }
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.toString().getBytes("UTF-8"));
                    }
                }
                status = connection.getResponseCode();
                String body = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
                if (status >= 400) throw new ANError(status, body, null);
                try {
                    return parser.parse(body);
                } catch (Exception e) {
                    throw new ANError(status, body, e);
                }
            } catch (IOException e) {
                throw new ANError(status, null, e);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    private interface Parser<T> {
        T parse(String body) throws Exception;
    }

    /**
     * Collects method, url, headers and body parameters; B is the concrete builder type.
     */
    public static class Builder<B extends Builder<B>> {

        private final String method;
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        @SuppressWarnings("unchecked")
        public B addHeaders(String key, String value) {
            headers.put(key, value);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return (B) this;
        }

        public RxANRequest build() {
            return new RxANRequest(this);
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {
        GetRequestBuilder(String url) {
            super("GET", url);
        }
    }

    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        PostRequestBuilder(String url) {
            super("POST", url);
        }
    }

    public static class PutRequestBuilder extends Builder<PutRequestBuilder> {
        PutRequestBuilder(String url) {
            super("PUT", url);
        }
    }

    public static class DeleteRequestBuilder extends Builder<DeleteRequestBuilder> {
        DeleteRequestBuilder(String url) {
            super("DELETE", url);
        }
    }
}
