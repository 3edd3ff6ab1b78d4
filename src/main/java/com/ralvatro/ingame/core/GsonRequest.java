package com.ralvatro.ingame.core;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.ralvatro.ingame.common.models.Session;

import java.util.Map;

public class GsonRequest<T> extends BaseGsonRequest<T> {
    public static String HEADER_AUTHORIZATION = "Authorization";

    /**
     * Creates an new gson request using the BaseGsonRequest instance.
     *
     * @param method The request method.
     * @param url The URL to send the request to as a string.
     * @param clss The data model to populate the response with.
     * @param listener The listener to use for a completed request.
     * @param errorListener The error listener to handle request errors.
     */
    public GsonRequest(int method, String url, Class<T> clss, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Same as the full constructor with no parse listener.
        this(method, url, clss, null, listener, errorListener);
    }

    /**
     * The retry policy set below replaces Volley's default one.
     */
    public GsonRequest(int method, String url, Class<T> clss, ParseListener parseListener, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, clss, parseListener, listener, errorListener);


        //override default Volley retry policy
        setRetryPolicy(new RequestRetryPolicy(this));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the shared headers map, so values added by setAuthHeader are sent with the
        // request.
        return headers;
    }

    public void setAuthHeader(Session session) {
        // A null session leaves the headers unchanged.
        if(session == null) {
            return;
        }

        // Replaces any earlier Authorization value; a token "abc" becomes "Bearer abc".
        headers.put(HEADER_AUTHORIZATION, String.format("Bearer %s", session.getToken()));
    }
}
