/*
 * Volley request that sends string parameters either as a form body or in the query string, and
 * turns the response into an object of the given class with Gson. The constructor picks the
 * parameter transport (query string for DELETE, form otherwise) and sets the default Gson. getUrl
 * and getBody then consult that transport, so each parameter goes in one place only.
 * parseNetworkResponse decodes the body with the charset from the headers and lets an optional
 * ParseListener rewrite the text; encoding or JSON syntax failures become ParseError.
 */
package com.ralvatro.ingame.core;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that parses its response with Gson.
 *
 * @param <T> Class
 */
public class BaseGsonRequest<T> extends Request<T> {

  /**
   * QueryString appends params to the URL and sends no body; Form leaves the URL alone and lets
   * Volley encode params as the body.
   */
  public enum ParamTransports {
    QueryString,
    Form
  }

  public static String DefaultDateFormat = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

  /**
   * Receives the decoded response text and returns the text Gson will actually parse.
   */
  public interface ParseListener {
    String onParse(String json);
  }

  /**
   * Builds a new Gson on each call that writes null fields and reads and writes dates with
   * DefaultDateFormat.
   */
  public static Gson getDefaultGson() {
    Gson gson = new GsonBuilder()
            .serializeNulls()
            .setDateFormat(DefaultDateFormat)
            .create();

    return gson;
  }

  /**
   * Get the response body as text.
   *
   * @param response Network Response
   * @return String text
   */
  public static String getResponseText(final NetworkResponse response) {
    String text = null;
    try {
      // parseCharset uses the Content-Type charset or Volley's default; an unsupported charset
      // leaves the result null.
      text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
    } catch (UnsupportedEncodingException e) {
    }
    return text;
  }

  protected Map<String, String> headers;
  protected Map<String, String> params;
  protected final Class<T> classType;
  protected final Response.Listener<T> responseListener;
  protected final ParseListener parseListener;
  protected Gson gson;

  protected ParamTransports paramTransportMethod = ParamTransports.Form;

  /**
   * Basic Gson Request.
   *
   * @param method        Method
   * @param url           URL
   * @param classType     Class type
   * @param listener      Listener
   * @param errorListener Error Listener
   */
  public BaseGsonRequest(final int method, final String url, final Class<T> classType,
                         final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
    this(method, url, classType, null, listener, errorListener);
  }

  /**
   * Gson Request.
   *
   * @param method        Method
   * @param url           URL
   * @param classType     Class Type
   * @param parseListener Parse Listener
   * @param listener      Listener
   * @param errorListener Error Listener
   */
  public BaseGsonRequest(final int method, final String url, final Class<T> classType,
                         final ParseListener parseListener,
                         final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
    super(method, url, errorListener);

    // Example: a DELETE with params {id=5} goes out as the URL plus ?id=5 with no body.
    if (method == Request.Method.DELETE) {
      paramTransportMethod = ParamTransports.QueryString;
    }

    this.classType = classType;
    this.parseListener = parseListener;
    this.responseListener = listener;
    // Start empty; subclasses may fill them, and setHeaders or setParams replace them whole.
    this.headers = new HashMap<String, String>();
    this.params = new HashMap<String, String>();

    this.setGson(getDefaultGson());
  }

  @Override
  protected void deliverResponse(final T response) {
    responseListener.onResponse(response);
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    // Returning null in QueryString mode keeps params from being sent twice, once in the URL and
    // once in the body.
    if (paramTransportMethod == ParamTransports.Form) {
      return super.getBody();
    } else {
      return null;
    }
  }

  public Gson getGson() {
    return gson;
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    return headers;
  }

  public ParamTransports getParamTransportMethod() {
    return paramTransportMethod;
  }

  @Override
  protected Map<String, String> getParams() throws AuthFailureError {
    return params;
  }

  @Override
  public String getUrl() {
    // Built from super.getUrl on each call, so repeated calls do not stack query parameters; with
    // several params, their order follows the params map's iteration order.
    String url = super.getUrl();

    try {
      Uri.Builder builder = Uri.parse(UrlUtil.encode(url)).buildUpon();
      if (paramTransportMethod == ParamTransports.QueryString) {
        for (Map.Entry<String, String> entry : getParams().entrySet()) {
          builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
      }
      url = builder.build().toString();
    } catch (Exception e) {
      // Any failure while encoding or building yields a null URL instead of an exception.
      url = null;
    }

    return url;
  }

  @Override
  protected VolleyError parseNetworkError(VolleyError volleyError) {
    return super.parseNetworkError(volleyError);
  }

  @Override
  protected Response<T> parseNetworkResponse(final NetworkResponse response) {
    try {
      String json;
      String jsonOriginal;
      T t;

      // Return the raw response if the user expects as much
      if (classType.isAssignableFrom(NetworkResponse.class)) {
        // isAssignableFrom also accepts supertypes such as Object, which likewise receive the raw
        // NetworkResponse unparsed.
        t = (T) response;
      }
      // Process the JSON response
      else {
        jsonOriginal = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        if (parseListener != null) {
          json = parseListener.onParse(jsonOriginal);
        } else {
          json = jsonOriginal;
        }
        t = gson.fromJson(json, classType);
      }

      // Cache metadata comes from the response headers whichever branch produced the result.
      return Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      return Response.error(new ParseError(e));
    } catch (JsonSyntaxException e) {
      // Only encoding and JSON syntax errors become ParseError; other runtime exceptions, such as
      // one thrown by the ParseListener, propagate out of this method.
      return Response.error(new ParseError(e));
    }
  }

  public void setGson(Gson gson) {
    this.gson = gson;
  }

  public void setHeaders(Map<String, String> headers) {
    this.headers = headers;
  }

  public void setParamTransportMethod(ParamTransports paramTransportMethod) {
    this.paramTransportMethod = paramTransportMethod;
  }

  public void setParams(Map<String, String> params) {
    this.params = params;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    // Exceptions are swallowed, so the string holds whatever was appended before the failure,
    // possibly just the URL.
    try {
      sb.append(getUrl());

      sb.append(" HEADERS [");
      for (Map.Entry<String, String> v : getHeaders().entrySet()) {
        sb.append(String.format(" %s = %s ", v.getKey(), v.getValue()));
      }
      sb.append("]");

      sb.append(" PARAMS [");
      for (Map.Entry<String, String> v : getParams().entrySet()) {
        sb.append(String.format(" %s = %s ", v.getKey(), v.getValue()));
      }
      sb.append("]");
    } catch (Exception e) {
    }

    return sb.toString();
  }
}
