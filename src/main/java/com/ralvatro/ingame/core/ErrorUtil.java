package com.ralvatro.ingame.core;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorUtil {
    /**
     * Extract any 'human readable' text from an error.
     *
     * @param error The error to extract message text from.
     *
     * @return The message to be displayed to the user.
     */
    public static String getErrorMessage(Object error) {
        String errorMessage = null;

        // error must be non-null. Only VolleyError itself or a direct subclass is inspected; any
        // other object yields null.
        Class c = error.getClass();
        if (c == VolleyError.class || c.getSuperclass() == VolleyError.class) {
            VolleyError volleyError = (VolleyError) error;

            // Without a response or a body (no connection, for example), the message stays null.
            if (null != volleyError.networkResponse && null != volleyError.networkResponse.data) {

                // A 500 gets a fixed friendly message instead of the server's body.
                if (volleyError.networkResponse.statusCode == 500) {
                    errorMessage = "Oh man, we fumbled this one. Please try again.";
                } else {
                    errorMessage = GsonRequest.getResponseText(volleyError.networkResponse);

                    try {
                        // Keys are tried in order "error", "err", "message"; a JSON object with
                        // none of them yields null.
                        JSONObject value = new JSONObject(errorMessage);
                        if (value.has("error")) {
                            errorMessage = value.getString("error");
                        } else if (value.has("err")) {
                            errorMessage = value.getString("err");
                        } else if (value.has("message")) {
                            errorMessage = value.getString("message");
                        } else {
                            errorMessage = null;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        return errorMessage;
    }

    /**
     * Determines if a user can recover from an error.
     * @param error The exception to determine if the error is user-resolvable.
     * @return if the user can fix this error.
     */
    public static boolean isUserError(Exception error) {
        boolean isUserError = false;
        if (error instanceof  VolleyError) {
            VolleyError volleyError = (VolleyError)error;
            if (null != volleyError.networkResponse) {
                // Only 400, 401 and 409 count as user-resolvable; any other code, or no response
                // at all, gives false.
                switch (volleyError.networkResponse.statusCode) {
                    case 400: // bad request
                    case 401: // Unauthorized
                    case 409: // conflict
                        isUserError = true;
                        break;
                }
            }
        }

        return isUserError;
    }
}
