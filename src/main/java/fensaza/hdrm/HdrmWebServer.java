/*
 * Runs a small HTTP server that streams decoded media from rootDir to a local player. bind opens
 * the socket, and start calls it if needed. start then runs one daemon acceptor thread that hands
 * each connection to a cached pool of daemon workers. stop closes the socket, shuts the pool down
 * and waits for the acceptor to end. Each worker reads the request line and headers, maps the path
 * into rootDir, picks the decoder by drmType and writes a single response before the connection is
 * closed.
 */
package fensaza.hdrm;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the downloaded course files of rootDir to the player on host:port, decoding the DRM
 * container on the fly ("hdrmv2": HdrmV2Manager, "hdrm": HdrmManager). GET and HEAD, with
 * single byte ranges (Range: bytes=a-b, a-, -n) so the player can seek. A file whose owner was
 * not checked is refused (403).
 */
public class HdrmWebServer {
	public static final String TAG = "HdrmWebServer";
	/**
	 * Matches a single range only. A list such as bytes=0-1,5-9 does not match, so the whole media
	 * is sent with 200.
	 */
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final String host;
	private final int port;
	private final File rootDir;
	/**
	 * When set, the per-request and connection-ended debug logs are suppressed.
	 */
	private final boolean quiet;
	/**
	 * Only "hdrmv2" selects HdrmV2Manager; any other value, null included, uses HdrmManager.
	 */
	private final String drmType;

	private ServerSocket serverSocket;
	private ExecutorService workers;
	private Thread acceptor;

	public HdrmWebServer(String host, int port, File rootDir, boolean quiet, String drmType) {
		this.host = host;
		this.port = port;
		this.rootDir = rootDir;
		this.quiet = quiet;
		this.drmType = drmType;
	}

	/** Binds the port; a port held by another app throws BindException here. */
	public void bind() throws IOException {
		// A second call keeps the first socket, so start after an explicit bind reuses it.
		if (serverSocket != null) {
			return;
		}
		ServerSocket socket = new ServerSocket();
		// Reuse is set before binding so that a port just released by a previous server can be
		// taken again.
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(host, port));
		serverSocket = socket;
	}

	public void start() throws IOException {
		bind();
		// The acceptor loops on this local copy because stop sets the field to null.
		final ServerSocket socket = serverSocket;
		workers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		});
		acceptor = new Thread(() -> {
			// Once stop closes the socket, accept throws, the catch below swallows the exception,
			// and this check ends the loop.
			while (!socket.isClosed()) {
				try {
					final Socket client = socket.accept();
					// After shutdownNow, execute throws RejectedExecutionException, which the
					// RuntimeException catch turns into the end of the thread.
					workers.execute(() -> serve(client));
				} catch (IOException e) {
					// closed by stop()
				} catch (RuntimeException e) {
					// the pool was shut down while a client came in
					return;
				}
			}
		}, TAG);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			Log.w(TAG, e);
		}
		serverSocket = null;
		if (workers != null) {
			workers.shutdownNow();
		}
		// a thread blocked in accept() holds the port until it returns; a new server may bind right after
		if (acceptor != null) {
			try {
				acceptor.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			acceptor = null;
		}
	}

	private void serve(Socket client) {
		try (Socket c = client; InputStream in = c.getInputStream(); OutputStream out = new BufferedOutputStream(c.getOutputStream())) {
			// A missing request line yields an empty string, so request holds just "" and the
			// method check answers 405.
			String[] request = readLine(in).split(" ");
			String range = null;
			// Headers are read up to the blank line. Range is matched case-insensitively, and only
			// the last such header is kept.
			for (String line; !(line = readLine(in)).isEmpty(); ) {
				if (line.regionMatches(true, 0, "Range:", 0, 6)) {
					range = line.substring(6).trim();
				}
			}
			if (request.length < 2 || !("GET".equals(request[0]) || "HEAD".equals(request[0]))) {
				respond(out, request[0], "405 Method Not Allowed", null, -1, -1, -1, null);
				return;
			}
			String name = URLDecoder.decode(request[1].split("\\?")[0], StandardCharsets.UTF_8.name());
			File file = new File(rootDir, name).getCanonicalFile();
			// The canonical path must lie under rootDir followed by a separator. Names that lead
			// out through .. or symbolic links get 404, as do directories and rootDir itself.
			if (!file.isFile() || !file.getPath().startsWith(rootDir.getCanonicalPath() + File.separator)) {
				respond(out, request[1], "404 Not Found", null, -1, -1, -1, null);
				return;
			}
			boolean v2 = "hdrmv2".equals(drmType);
			long length = v2 ? HdrmV2Manager.contentLength(file) : HdrmManager.contentLength(file);
			long start = 0;
			long end = length - 1;
			Matcher m = range == null ? null : RANGE.matcher(range);
			// A bare bytes=- has both numbers empty, so it counts as no range and gets the full
			// 200 reply.
			boolean partial = m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
			if (partial) {
				if (m.group(1).isEmpty()) {
					// A suffix range of bytes=-500 on 2000 bytes of media gives start 1500 and end
					// 1999; a suffix longer than the media starts at 0.
					start = Math.max(0, length - Long.parseLong(m.group(2)));
				}
				else {
					start = Long.parseLong(m.group(1));
					if (!m.group(2).isEmpty()) {
						// An end past the media is clipped; for example, bytes=100-99999 on 2000
						// bytes serves 100-1999.
						end = Math.min(end, Long.parseLong(m.group(2)));
					}
				}
				// A start at or past the length, such as bytes=2000- on 2000 bytes, gives start
				// 2000 > end 1999, and the 416 reply carries the total length.
				if (start > end) {
					respond(out, request[1], "416 Range Not Satisfiable", null, -1, -1, length, null);
					return;
				}
			}
			InputStream media;
			try {
				// start is an offset into the media; each decoder skips its own header. A decoder
				// throws IOException when the file's owner was never checked, and that is answered
				// with 403.
				media = v2 ? HdrmV2Manager.decode(file, start) : HdrmManager.decode(file, start);
			} catch (IOException e) {
				respond(out, request[1], "403 Forbidden", null, -1, -1, -1, null);
				return;
			}
			try (InputStream body = media) {
				// HEAD gets the same headers as GET but no body; the decoded stream is still
				// opened and then closed.
				respond(out, request[1], partial ? "206 Partial Content" : "200 OK", file.getName(), start, end, length,
						"HEAD".equals(request[0]) ? null : body);
			}
		} catch (IOException e) {
			// the player closed the connection
			if (!quiet) {
				Log.d(TAG, "connection ended: " + e.getMessage());
			}
		}
	}

	private void respond(OutputStream out, String path, String status, String name, long start, long end, long length, InputStream body)
			throws IOException {
		if (!quiet) {
			Log.d(TAG, path + " " + status);
		}
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\nConnection: close\r\nAccept-Ranges: bytes\r\n");
		if (name != null) {
			String type = URLConnection.guessContentTypeFromName(name);
			// Names that guessContentTypeFromName cannot map are sent as video/mp4.
			head.append("Content-Type: ").append(type == null ? "video/mp4" : type).append("\r\n");
			// The length is end - start + 1, so a full reply for 2000 bytes of media sends 2000.
			head.append("Content-Length: ").append(end - start + 1).append("\r\n");
			if (status.startsWith("206")) {
				head.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
			}
		}
		else {
			if (length >= 0) {
				head.append("Content-Range: bytes */").append(length).append("\r\n");
			}
			head.append("Content-Length: 0\r\n");
		}
		out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
		if (body != null) {
			byte[] buf = new byte[16384];
			// Copies exactly the range length, stopping early only if the decoded stream ends
			// first.
			for (long left = end - start + 1; left > 0; ) {
				int n = body.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				left -= n;
			}
		}
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		// Each byte becomes one char, as in ISO-8859-1. CR is dropped, LF ends the line, and end
		// of stream returns whatever was read so far.
		for (int b; (b = in.read()) != -1 && b != '\n'; ) {
			if (b != '\r') {
				line.append((char) b);
			}
		}
		return line.toString();
	}
}
