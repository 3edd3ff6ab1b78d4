package com.ralvatro.ingame.core;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import timber.log.Timber;

public class RequestRetryPolicy extends DefaultRetryPolicy
{
	/** The default timeout in milliseconds. */
	public static final int DEFAULT_TIMEOUT_MS = 2500;

	/** The default number of retries. */
	public static final int DEFAULT_MAX_RETRIES = 5;

	/** The default backoff multiplier. */
	public static final float DEFAULT_BACKOFF_MULT = 1f;

    private Request<?> request;

	/**
	 * Constructs a new retry policy using the default timeouts.
	 */
	public RequestRetryPolicy(Request<?> request)
	{
		// Volley adds timeout times multiplier on each retry, so a multiplier of 1 doubles the
		// timeout. The attempts run at 2500, 5000, 10000, 20000, 40000 and 80000 ms, about 157 s
		// at worst.
		super(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
        this.request = request;
	}

    @Override
    public void retry(VolleyError error) throws VolleyError
    {
        // Logs before delegating. super.retry throws the error once the five retries are used up,
        // which ends the request.
        Timber.w(String.format("Retrying request %s.", request.toString()));
        super.retry(error);
    }
}
