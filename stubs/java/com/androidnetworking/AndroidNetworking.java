/*
 * Stand-in for Fast Android Networking (not served by any registry): the calls this app makes,
 * done for real with HttpURLConnection on background threads, callbacks on the main thread.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest download(String url, String dirPath, String fileName) {
        return new ANRequest(url, dirPath, fileName);
    }

    public static ANRequest post(String url) {
        return new ANRequest(url, null, null);
    }

    /** Cancels every request started with this tag; their listeners are not called any more. */
    public static void forceCancel(Object tag) {
        ANRequest.cancel(tag);
    }
}
