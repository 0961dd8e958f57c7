/*
 * Times each HTTP exchange and writes two debug log lines, one before and one after the rest of
 * the chain runs.
 */
package com.velderia.donotcall.service;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor that logs each request and its response, then passes the response on
 * unchanged.
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "LoggingInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Log.d(TAG, "Sending " + request.method() + " " + request.url());
        // If proceed throws, the exception passes through and no Received line is logged.
        Response response = chain.proceed(request);
        // Elapsed nanoseconds divided by 1,000,000 give whole milliseconds, truncated, so
        // 2,500,000 ns logs as 2 ms.
        Log.d(TAG, "Received " + response.code() + " for " + request.url() + " in "
                + (System.nanoTime() - start) / 1000000 + " ms");
        return response;
    }
}
