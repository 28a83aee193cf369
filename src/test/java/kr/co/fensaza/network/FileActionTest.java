/*
 * Robolectric tests for FileAction uploads and downloads against standin.LmsServer, which is
 * started and stopped around each test. run() attaches a RecordingDialog and executes with a
 * ListCallback that stores the list of responses. It then checks that the dialog showed right away
 * and waits with CallTest.await. assertProgressedToEnd requires the last progress value to be 100,
 * some value strictly between 0 and 100, and the dialog to be dismissed.
 */
package kr.co.fensaza.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.LmsServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileActionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LmsServer server;
	private RecordingDialog dialog;
	/**
	 * Holds the list the callback hands back; each test adds one FileInfo and reads element 0.
	 */
	private final AtomicReference<List<Response>> result = new AtomicReference<>();

	/** Keeps every progress value the action sets. */
	static class RecordingDialog extends ProgressDialog {
		final List<Integer> values = new ArrayList<>();

		RecordingDialog(Context context) {
			super(context);
		}

		@Override
		public void setProgress(int value) {
			// Records the value before passing it on, so the list keeps every value in call order.
			values.add(value);
			super.setProgress(value);
		}
	}

	@Before
	public void setUp() throws Exception {
		server = LmsServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new RecordingDialog(activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private List<Response> run(FileAction action) throws InterruptedException {
		action.setProgressDialog(dialog).execute(new ListCallback() {
			@Override
			public void onResponse(FileAction a, List<Response> responses) {
				result.set(responses);
			}
		});
		assertTrue(dialog.isShowing());
		return CallTest.await(result);
	}

	private static byte[] randomBytes(int size) {
		byte[] data = new byte[size];
		// Seeding Random with the size makes the data the same on every run.
		new Random(size).nextBytes(data);
		return data;
	}

	private void assertProgressedToEnd() {
		assertEquals(100, (int) dialog.values.get(dialog.values.size() - 1));
		// Requires a value strictly between 0 and 100, so a run that reported only the final 100
		// would fail; the 250 000- and 300 000-byte payloads are expected to produce such values.
		assertTrue(dialog.values.stream().anyMatch(v -> v > 0 && v < 100));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void multipartUploadStoresFileAndFieldsWithProgress() throws Exception {
		AtomicReference<Response> number = new AtomicReference<>();
		// The upload first needs a number from TransactUploadNumber, which is sent as syncno and
		// echoed back in the reply.
		new Call("http://lms.example/Common/TransactUploadNumber").setMethod("POST").call(new Callback() {
			@Override
			public void onResponse(Call call, int responseCode, Response response) {
				number.set(response);
			}
		});
		String syncNo = String.valueOf(((JsonResponse) CallTest.await(number)).getInt("conversion_seq"));
		// The space in the name checks that the server stores the part under the unchanged file
		// name.
		File video = tmp.newFile("lecture 01.mp4");
		byte[] data = randomBytes(300_000);
		Files.write(video.toPath(), data);
		FileInfo info = new FileInfo(video.getPath(), "http://");
		info.addParam("course_cd", "NJK001");
		info.addParam("syncno", syncNo);
		info.setFileKey("file");
		// The raw param sets the part's content type, which the server must record as video/mp4.
		info.setRawParam("Content-Type: video/mp4");

		List<Response> responses = run(new FileAction(1001).setCookie("ASP.NET_SessionId=s1").addFileList(info));

		assertEquals(1, responses.size());
		JsonResponse json = (JsonResponse) responses.get(0);
		assertEquals("success", json.getString("result"));
		assertEquals(Integer.parseInt(syncNo), json.getInt("syncno"));
		// server.files holds parts by file name, and the uploaded bytes must match exactly.
		LmsServer.Part stored = server.files.get("lecture 01.mp4");
		assertArrayEquals(data, stored.bytes);
		assertEquals("video/mp4", stored.contentType);
		assertProgressedToEnd();
	}

	@Test
	public void downloadStreamsHeldFileToLocalPathWithProgress() throws Exception {
		byte[] data = randomBytes(250_000);
		// Puts the file on the server so the download has something to fetch; FileInfo takes the
		// local target path first and the remote URL second.
		server.files.put("교안.pdf", new LmsServer.Part("file", "교안.pdf", "application/pdf", data));
		File target = new File(tmp.getRoot(), "교안.pdf");

		List<Response> responses = run(new FileAction(1002)
				.addFileList(new FileInfo(target.getPath(), "https://lms.example/Upload/%EA%B5%90%EC%95%88.pdf")));

		assertFalse(responses.get(0) instanceof ErrorResponse);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		assertProgressedToEnd();
	}

	@Test
	public void downloadOfMissingFileGivesErrorResponse() throws Exception {
		File target = new File(tmp.getRoot(), "none.pdf");

		List<Response> responses = run(new FileAction(1002)
				.addFileList(new FileInfo(target.getPath(), "https://lms.example/Upload/none.pdf")));

		// A 404 gives an ErrorResponse with that status, leaves no file at the target and closes
		// the dialog.
		assertTrue(responses.get(0) instanceof ErrorResponse);
		assertEquals(404, responses.get(0).getResponseCode());
		assertFalse(target.exists());
		assertFalse(dialog.isShowing());
	}
}
