/*
 * Runs each download or upload on a small pool of worker threads and posts every result back to
 * the main looper. download checks for an already saved file first; otherwise save streams the
 * body into a .part file and renames it into place. upload checks that the local file exists, then
 * send POSTs the raw bytes and parses the JSON answer. Every IOException is turned into an
 * onFailure call.
 */
package com.torviza.fileloader;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torviza.web.util.Web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads over HTTP GET from a file's URL and uploads to the file server at Web.BASE_URL +
 * "/upload" (stubs/README.md, "files"), on background threads, answering on the main thread.
 */
public class UUFileLoader implements IUUFileLoader {

	/**
	 * Applied separately to connecting and to each read, so a slow but steady transfer never times
	 * out.
	 */
	private static final int TIMEOUT = 30 * 1000;
	/**
	 * Progress is posted each time at least 64 KiB more has arrived, plus once at the end. With
	 * full 8 KiB reads, a 200 KiB file reports at 64, 128 and 192 KiB, then at 200 KiB.
	 */
	private static final int PROGRESS_STEP = 64 * 1024;

	/**
	 * At most three transfers run at once; further calls wait in the pool's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Every listener call goes through this handler, so callbacks always arrive on the main
	 * thread, even the immediate failures.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());

	@Override
	public void download(final String url, final String dir, final OnFileDownLoaderListener listener) {
		// A null url fails through a post rather than a throw, so the listener is still called
		// later, not during download().
		if (url == null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.onFailure(new IOException("no url"));
				}
			});
			return;
		}
		// Two URLs with the same last path segment map to the same file in the same folder.
		final File file = new File(dir, fileName(url));
		// An existing file skips the network entirely. If onLoadSD returns false, the path goes to
		// onDownloadSuccess.
		if (file.isFile()) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (!listener.onLoadSD(file.getPath())) {
						listener.onDownloadSuccess(file.getPath());
					}
				}
			});
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Success is posted only after save has renamed the .part file into place.
					save(url, file, listener);
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onDownloadSuccess(file.getPath());
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onFailure(e);
						}
					});
				}
			}
		});
	}

	@Override
	public void upload(final String localPath, final OnFileUploaderListener listener) {
		// A null path and a missing file both end in onNoFileError.
		final File file = localPath == null ? null : new File(localPath);
		if (file == null || !file.isFile()) {
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.onNoFileError();
				}
			});
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject answer = send(file);
					main.post(new Runnable() {
						@Override
						public void run() {
							// Success is posted for any JSON answer, even one with a non-zero
							// status, so listeners must check status. A missing status reads as 0,
							// and missing URLs read as null.
							listener.onUploadSuccess(answer.getIntValue("status"), answer.getString("fileUrl"),
									answer.getString("thumbUrl"));
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onFailure(e);
						}
					});
				}
			}
		});
	}

	/** The URL's last path segment. */
	private static String fileName(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		// Falls back to the URL's hash, for example for a URL with an empty path. The hash can be
		// negative, giving a name that starts with "-".
		return name == null || name.length() == 0 ? String.valueOf(url.hashCode()) : name;
	}

	/** Downloads into a part file first, so a broken download never looks saved. */
	private void save(String url, File file, final OnFileDownLoaderListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// Any answer other than 200 becomes an IOException, and nothing is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			// getContentLength gives -1 when the server sends no length; that value reaches
			// onLoading unchanged.
			final long total = conn.getContentLength();
			// The result is ignored. If the folder can't be made, opening the part file throws
			// instead.
			file.getParentFile().mkdirs();
			// A sibling of the target, so the rename stays within one folder. A part file left by
			// a failed read is truncated and rewritten next time.
			File part = new File(file.getPath() + ".part");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				long current = 0;
				long reported = 0;
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					current += n;
					if (current - reported >= PROGRESS_STEP) {
						reported = current;
						progress(listener, total, current);
					}
				}
				// Reports the final count even when under a full step. An empty body reports
				// (total, 0).
				progress(listener, total, current);
			} finally {
				out.close();
				in.close();
			}
			// On a failed rename the part file is deleted, so no half-saved file is left behind.
			if (!part.renameTo(file)) {
				part.delete();
				throw new IOException("can't save " + file);
			}
		} finally {
			conn.disconnect();
		}
	}

	private void progress(final OnFileDownLoaderListener listener, final long total, final long current) {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onLoading(total, current);
			}
		});
	}

	/** POSTs the file's bytes; the server answers {"status", "msg", "fileUrl", "thumbUrl"}. */
	private JSONObject send(File file) throws IOException {
		// The userId and the URL-encoded file name travel in the query string; the body carries
		// only the file's bytes.
		URL url = new URL(Web.BASE_URL + "/upload?userId=" + Web.getgUserID() + "&name="
				+ Uri.encode(file.getName()));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		// Sets the Content-Length and streams the body instead of buffering the whole file in
		// memory.
		conn.setFixedLengthStreamingMode(file.length());
		try {
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			// HttpURLConnection throws an IOException here for error statuses, which goes to
			// onFailure.
			InputStream answer = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = answer.read(buf)) != -1;) {
				text.write(buf, 0, n);
			}
			answer.close();
			// Empty text parses to null, which is turned into an IOException below.
			JSONObject json = JSON.parseObject(text.toString("UTF-8"));
			if (json == null) {
				throw new IOException("empty answer");
			}
			return json;
		} catch (RuntimeException e) {
			throw new IOException(e);
		} finally {
			conn.disconnect();
		}
	}
}
