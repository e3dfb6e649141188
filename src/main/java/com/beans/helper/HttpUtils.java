/*
 * Runs each download as one task on a shared pool of daemon threads and relays every stage to a
 * RequestCallBack through a Handler on the main looper. download posts onStart first. A worker
 * thread then opens the connection and checks for status 200. It streams the body into the target
 * file, posting onLoading after every read, and ends with one posted onSuccess or onFailure. All
 * callbacks go through the same main-thread queue in the order the code reaches them, so onStart
 * comes before any progress and onSuccess after the last progress call.
 */
package com.beans.helper;

import android.os.Handler;
import android.os.Looper;

import com.beans.helper.exception.HttpException;
import com.beans.helper.http.ResponseInfo;
import com.beans.helper.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads over HttpURLConnection on a background thread; the callbacks run on the main thread.
 */
public class HttpUtils {

    /**
     * A cached pool starts a thread for each concurrent download and reuses idle ones; the threads
     * are daemons, so they don't keep the process alive.
     */
    private static final Executor executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * GETs url into the file target (its folders are made as needed) and hands that file to
     * onSuccess. A failed download leaves no file behind. autoResume and autoRename are taken for the
     * callers' sake only: the whole file is always fetched again and written under target's name.
     */
    public void download(final String url, final String target, boolean autoResume, boolean autoRename,
            final RequestCallBack<File> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posted before the task is queued, so onStart sits ahead of every later post in the main
        // queue.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // getResponseCode sends the request and waits for the status line; a 404, say,
                    // fails with "HTTP 404 " plus the server's reason text before any file is
                    // opened.
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        fail(handler, callBack, new HttpException("HTTP " + code + " " + conn.getResponseMessage()));
                        return;
                    }
                    // Is -1 when the reply gives no length, so onLoading may receive total -1.
                    final long total = conn.getContentLength();
                    File dir = file.getParentFile();
                    // If the folders can't be made, the FileOutputStream below throws and the
                    // catch reports the failure.
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        long current = 0;
                        int l;
                        while ((l = in.read(buf)) != -1) {
                            out.write(buf, 0, l);
                            current += l;
                            // A final copy of the running count, because the posted Runnable must
                            // capture a value that later reads don't change.
                            final long now = current;
                            // One post per read: a 1 MB body read in full 8192-byte chunks gives
                            // 128 onLoading calls.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(total, now, false);
                                }
                            });
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (IOException e) {
                    file.delete();
                    fail(handler, callBack, new HttpException(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static void fail(Handler handler, final RequestCallBack<File> callBack, final HttpException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }
}
