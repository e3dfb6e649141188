/*
 * Sends form and multipart POSTs through one shared pool of daemon threads and reports back on the
 * main looper. HttpPostParms encodes and optionally signs the form on the caller's thread and runs
 * only the network part in the pool. UploadFile builds its MultipartEntity in the pool as well.
 * Both end in post, which sends the bytes with a fixed length, reads the reply body from the
 * normal or error stream, and hands it to reply. reply drops the result when the listener is null.
 */
package encounter.util;

import android.os.Handler;
import android.os.Looper;

import com.beans.helper.http.client.multipart.HttpMultipartMode;
import com.beans.helper.http.client.multipart.MIME;
import com.beans.helper.http.client.multipart.MultipartEntity;
import com.beans.helper.http.client.multipart.content.FileBody;
import com.beans.helper.http.client.multipart.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求：在后台线程发出 POST，结果在主线程回调 HttpStatusListener（可为 null）。
 * HTTP 200 -> success(回复正文)，其他状态或 IO 异常 -> failed(说明)。
 */
public class HttpHelper {

	private static final String SIGN_KEY = "YOUR_SIGN_KEY";

	private static final Executor executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpHelper");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * 表单 POST：keysAndValues 为 键,值,键,值...，按顺序 UTF-8 URL编码，null 值作空串。
	 * sign 为 true 时最后追加 sign = MD5(各值顺序相连 + 签名密钥)。
	 */
	public static void HttpPostParms(final String url, boolean sign, final HttpStatusListener listener,
			String... keysAndValues) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final byte[] body;
		try {
			StringBuilder form = new StringBuilder();
			StringBuilder values = new StringBuilder();
			// Pairs are read two at a time; an odd last key without a value is dropped, so
			// ("a","1","b") sends only a=1.
			for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
				String key = keysAndValues[i];
				String value = keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1];
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
				// Raw values are joined in order with no separator or keys, so values "1","23" and
				// "12","3" sign the same.
				values.append(value);
			}
			if (sign) {
				if (form.length() > 0) {
					form.append('&');
				}
				// When signing, the sign pair comes after all the caller's pairs.
				form.append("sign=").append(MD5(values.toString() + SIGN_KEY));
			}
			body = form.toString().getBytes("UTF-8");
		} catch (IOException e) {
			reply(handler, listener, false, String.valueOf(e));
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				post(handler, listener, url, "application/x-www-form-urlencoded; charset=UTF-8", body);
			}
		});
	}

	/**
	 * 上传文件：multipart/form-data，先按顺序每个键一个文本段，最后是名为 "file" 的文件段。不签名。
	 */
	public static void UploadFile(final String url, final File file, final HttpStatusListener listener,
			final String... keysAndValues) {
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
					String value = keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1];
					entity.addPart(keysAndValues[i], new StringBody(value, MIME.DEFAULT_CHARSET));
				}
				entity.addPart("file", new FileBody(file));
				// The whole body, file included, is built in memory so its byte length is known
				// for post's fixed-length mode.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					entity.writeTo(out);
				} catch (IOException e) {
					reply(handler, listener, false, String.valueOf(e));
					return;
				}
				post(handler, listener, url, entity.getContentType(), out.toByteArray());
			}
		});
	}

	/**
	 * MD5 摘要（UTF-8 字节），32 位小写十六进制
	 */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives 0-255, and %02x pads to two digits: byte 10 becomes "0a", byte -1
				// "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// 在后台线程执行：发出请求，读回状态和正文
	private static void post(Handler handler, HttpStatusListener listener, String url, String contentType,
			byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// Sets Content-Length to the body size and streams the body without the connection
			// buffering a copy.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			int code = conn.getResponseCode();
			// For 400 and above getInputStream throws, so the error stream is read; it may be
			// null, leaving text empty.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = "";
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int l;
				while ((l = in.read(b)) != -1) {
					buf.write(b, 0, l);
				}
				in.close();
				// The reply is decoded as UTF-8 whatever charset the server names.
				text = new String(buf.toByteArray(), "UTF-8");
			}
			// Only exactly 200 is success; a 204 reaches failed as "HTTP 204: ".
			if (code == 200) {
				reply(handler, listener, true, text);
			} else {
				reply(handler, listener, false, "HTTP " + code + ": " + text);
			}
		} catch (IOException e) {
			reply(handler, listener, false, String.valueOf(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 回到主线程回调
	private static void reply(Handler handler, final HttpStatusListener listener, final boolean ok,
			final String text) {
		// With a null listener nothing is posted, so the result is discarded.
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					listener.success(text);
				} else {
					listener.failed(text);
				}
			}
		});
	}
}
