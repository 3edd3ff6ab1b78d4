package com.rxandroidnetworking;

/**
 * Replacement for Fast Android Networking's RxJava entry point, not the real library: starts
 * request builders for plain HTTP requests (see RxANRequest).
 */
public class RxAndroidNetworking {

    public static RxANRequest.GetRequestBuilder get(String url) {
        return new RxANRequest.GetRequestBuilder(url);
    }

    public static RxANRequest.PostRequestBuilder post(String url) {
        return new RxANRequest.PostRequestBuilder(url);
    }

    public static RxANRequest.PutRequestBuilder put(String url) {
        return new RxANRequest.PutRequestBuilder(url);
    }

    public static RxANRequest.DeleteRequestBuilder delete(String url) {
        return new RxANRequest.DeleteRequestBuilder(url);
    }
}
