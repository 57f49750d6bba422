/*
 * Stand-in for Fast Android Networking's request and its builders (see AndroidNetworking): one
 * class that is built, then run on a background thread with HttpURLConnection. Listeners are
 * called on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final List<ANRequest> RUNNING = new ArrayList<>();

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Object tag;
    private JSONObject jsonBody;
    private DownloadProgressListener progressListener;
    private volatile boolean cancelled;

    /**
     * Requests are made by calling this constructor with the URL, folder and file name. In the
     * library, requests come from AndroidNetworking's builders, not from a public constructor.
     */
    public ANRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public ANRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Every request runs at once on its own thread, so the priority changes nothing. */
    public ANRequest setPriority(Priority priority) {
        return this;
    }

    public ANRequest addJSONObjectBody(JSONObject body) {
        this.jsonBody = body;
        return this;
    }

    public ANRequest addHeaders(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * Returns the same object, because in this stub the request is its own builder. The library's
     * build() makes a request that is separate from its builder.
     */
    public ANRequest build() {
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    /**
     * Static here, and it only reaches requests whose work has begun and not yet finished, since
     * start adds to RUNNING and its finally block removes. In the library, cancelling by tag goes
     * through AndroidNetworking.cancel.
     */
    public static void cancel(Object tag) {
        synchronized (RUNNING) {
            for (ANRequest request : RUNNING) {
                if (tag != null && tag.equals(request.tag)) {
                    request.cancelled = true;
                }
            }
        }
    }

    /** Saves the answer as dirPath/fileName; a failed download leaves no file behind. */
    public void startDownload(final DownloadListener listener) {
        start(new Runnable() {
            @Override
            public void run() {
                File tmp = new File(dirPath, fileName + ".part");
                try {
                    HttpURLConnection connection = open();
                    final long total = connection.getContentLengthLong();
                    new File(dirPath).mkdirs();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long bytes = done;
                        if (progressListener != null) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    progressListener.onProgress(bytes, total);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                    if (cancelled || !tmp.renameTo(new File(dirPath, fileName))) {
                        tmp.delete();
                        return;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete();
                        }
                    });
                } catch (final ANError error) {
                    tmp.delete();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                } catch (final Exception e) {
                    tmp.delete();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new ANError(0, e.toString(), e));
                        }
                    });
                }
            }
        });
    }

    /** Posts the JSON body and hands the answer on as a JSON array. */
    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        start(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    final JSONArray response = new JSONArray(body.toString("UTF-8"));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (Exception e) {
                    final ANError error = e instanceof ANError ? (ANError) e : new ANError(0, e.toString(), e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
            }
        });
    }

    private void start(final Runnable work) {
        synchronized (RUNNING) {
            RUNNING.add(this);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } finally {
                    synchronized (RUNNING) {
                        RUNNING.remove(ANRequest.this);
                    }
                }
            }
        });
    }

    private HttpURLConnection open() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (jsonBody != null) {
            // The HTTP method depends only on whether addJSONObjectBody was called: with a body it
            // is POST, otherwise the connection's default GET. In the library, the method is fixed
            // by the builder that made the request.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(jsonBody.toString().getBytes("UTF-8"));
            out.close();
        }
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            throw new ANError(code, "HTTP " + code + " for " + url, null);
        }
        return connection;
    }

    private void post(Runnable callback) {
        if (!cancelled) {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }
}
