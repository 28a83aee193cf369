/*
 * FileInfo entries are collected first, then execute() works through them in order on one
 * background thread. Type 1001 uploads each file as a multipart POST; any other type downloads
 * each into its local path. Every file gets its own Response, and an exception becomes an
 * ErrorResponse with code -1 without stopping the rest. copy() reports byte progress to
 * progress(), which posts whole percentages to the dialog through the main-thread handler that
 * execute() creates.
 */
package kr.co.fensaza.network;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uploads (1001, one multipart POST per FileInfo) or downloads (1002, a GET streamed into the
 * local path) its files on a background thread. The dialog shows 0..100 over all files and is
 * dismissed before the ListCallback gets one Response per file on the main thread.
 */
public class FileAction {
	private static final int UPLOAD = 1001;

	private final int type;
	private final List<FileInfo> fileList = new ArrayList<FileInfo>();
	private ProgressDialog progressDialog;
	private String cookie;
	private Handler handler;
	/**
	 * The last percentage posted to the dialog, used to skip posting the same value again.
	 */
	private int shownProgress;

	public FileAction(int type) {
		this.type = type;
	}

	public FileAction addFileList(FileInfo fileInfo) {
		fileList.add(fileInfo);
		return this;
	}

	public FileAction setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
		return this;
	}

	public FileAction setCookie(String cookie) {
		this.cookie = cookie;
		return this;
	}

	public void execute(final ListCallback callback) {
		// progress() posts through this handler, so it must exist before the worker thread starts.
		handler = new Handler(Looper.getMainLooper());
		if (progressDialog != null) {
			progressDialog.setMax(100);
			progressDialog.setProgress(0);
			progressDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Response> responses = new ArrayList<Response>();
				for (int i = 0; i < fileList.size(); i++) {
					FileInfo info = fileList.get(i);
					try {
						responses.add(type == UPLOAD ? upload(info, i) : download(info, i));
					} catch (Exception e) {
						// A failed download deletes whatever part of the local file was already
						// written.
						if (type != UPLOAD) new File(info.localPath).delete();
						responses.add(new ErrorResponse(-1, e.toString()));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null) progressDialog.dismiss();
						callback.onResponse(FileAction.this, responses);
					}
				});
			}
		}).start();
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Call.serverUrl(url)).openConnection();
		// Connect and read timeouts are fixed at 30 seconds for every file.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		if (cookie != null) conn.setRequestProperty("Cookie", cookie);
		return conn;
	}

	private Response download(FileInfo info, int index) throws Exception {
		HttpURLConnection conn = open(info.url);
		int code = conn.getResponseCode();
		// An error status returns read()'s ErrorResponse before any local file is opened.
		if (code >= 400) return Call.read(conn);
		// This is -1 when the server sends no length. copy() then reports no progress until the
		// file is marked done below.
		long total = conn.getContentLengthLong();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(info.localPath);
		try {
			copy(in, out, total, index);
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		progress(index, 1, 1);
		// A successful download's Response carries the local path as its body.
		return new Response(code, info.localPath);
	}

	/** The multipart parts in front of a file's bytes: each field, then the file part's headers. */
	public static String multipartHead(String boundary, Map<String, ?> params, String fileKey, String fileName, String partHeader) {
		StringBuilder head = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				head.append("--").append(boundary).append("\r\n")
						.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
						.append(e.getValue()).append("\r\n");
			}
		}
		// For boundary "B", params {a=1}, key "file", name "x.png" and header "Content-Type:
		// application/octet-stream", the result is: "--B", then "Content-Disposition: form-data;
		// name=\"a\"", a blank line and "1". Next come "--B", the file part's disposition with
		// filename="x.png", the header line and a blank line. Every line ends in CRLF.
		return head.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(fileKey)
				.append("\"; filename=\"").append(fileName).append("\"\r\n")
				.append(partHeader).append("\r\n\r\n").toString();
	}

	private Response upload(FileInfo info, int index) throws Exception {
		File file = new File(info.localPath);
		String boundary = "----FensazaBoundary" + System.currentTimeMillis();
		byte[] headBytes = multipartHead(boundary, info.params, info.fileKey, file.getName(),
				info.rawParam != null ? info.rawParam : "Content-Type: application/octet-stream").getBytes(StandardCharsets.UTF_8);
		byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);

		HttpURLConnection conn = open(info.url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// The declared length is the head, file and tail bytes added together. It has to match
		// what is written below, so the file must not change size during the upload.
		conn.setFixedLengthStreamingMode(headBytes.length + file.length() + tailBytes.length);
		OutputStream out = conn.getOutputStream();
		InputStream in = new FileInputStream(file);
		try {
			out.write(headBytes);
			copy(in, out, file.length(), index);
			out.write(tailBytes);
		} finally {
			in.close();
			out.close();
		}
		// The whole body has been sent by this point; read() then waits for the server's answer.
		progress(index, 1, 1);
		return Call.read(conn);
	}

	private void copy(InputStream in, OutputStream out, long total, int index) throws Exception {
		byte[] buf = new byte[8192];
		long done = 0;
		for (int n; (n = in.read(buf)) != -1; ) {
			out.write(buf, 0, n);
			done += n;
			if (total > 0) progress(index, done, total);
		}
	}

	private void progress(int index, long done, long total) {
		// Each finished file counts as 100 points, the current file adds its share, and the sum is
		// divided by the file count. For example, 3 files at index 1 with 50 of 100 bytes done
		// give (100 + 50) / 3 = 50.
		final int percent = (int) ((index * 100L + done * 100L / total) / fileList.size());
		if (progressDialog == null || percent == shownProgress) return;
		shownProgress = percent;
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.setProgress(percent);
			}
		});
	}
}
