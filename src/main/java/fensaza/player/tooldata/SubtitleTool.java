/*
 * Asks the API server for a frame's subtitles as soon as it is constructed, parses the SRT answer
 * into timed entries and stores them in a single write to a volatile list. Until that write,
 * readers see the empty list, so hasSubtitle is false and getCurrentSubtitle returns null.
 * getCurrentSubtitle scans the entries in file order for the first one whose interval covers the
 * given second.
 */
package fensaza.player.tooldata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fensaza.domain.DomainAddress;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.ErrorResponse;
import kr.co.fensaza.network.Response;

/**
 * The subtitles (SRT) of one course frame, asked of the API server when made; until they arrive,
 * or when the frame has none, there is no subtitle.
 */
public class SubtitleTool {
	/**
	 * Matches a timing line such as 00:01:02,500 --> 00:01:04,000, with comma or dot before the
	 * fraction; groups 1 to 4 are the start, 5 to 8 the end.
	 */
	private static final Pattern TIME = Pattern.compile("(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

	public static class SubtitleData {
		public String subtitle;
		/**
		 * Set only by parse; the end is exclusive.
		 */
		long startMs;
		long endMs;
	}

	/**
	 * Starts empty so lookups work before the answer arrives; volatile because the callback may
	 * write it from another thread.
	 */
	private volatile List<SubtitleData> subtitles = Collections.emptyList();

	public SubtitleTool(String courseCd, String chapterNo, int frameNo) {
		// DomainAddress takes no host from the context.
		String url = String.format(Locale.US, "%s/api/Sync/Subtitle?course_cd=%s&chapter_no=%s&frame_no=%d", DomainAddress.getUrlApi(null), courseCd,
				chapterNo, frameNo);
		new Call(url).call(new Callback() {
			@Override
			public void onResponse(Call call, int responseCode, Response response) {
				// An error or a null response leaves the empty list in place.
				if (!(response instanceof ErrorResponse) && response != null) {
					subtitles = parse(response.toString());
				}
			}
		});
	}

	public boolean hasSubtitle() {
		return !subtitles.isEmpty();
	}

	/** The subtitle shown at the given second, or null. */
	public SubtitleData getCurrentSubtitle(long sec) {
		// Example: sec 5 gives 5000 ms, which an entry from 4500 to 6000 covers, since 4500 <=
		// 5000 < 6000.
		long ms = sec * 1000;
		for (SubtitleData data : subtitles) {
			if (data.startMs <= ms && ms < data.endMs) {
				return data;
			}
		}
		return null;
	}

	static List<SubtitleData> parse(String srt) {
		List<SubtitleData> list = new ArrayList<>();
		// Carriage returns are removed so CRLF files split too; blocks are separated by lines
		// holding only whitespace.
		for (String block : srt.replace("\r", "").split("\n\\s*\n")) {
			String[] lines = block.trim().split("\n");
			for (int i = 0; i < lines.length; i++) {
				Matcher m = TIME.matcher(lines[i]);
				// The first timing line of a block wins, and the lines after it are joined with
				// newlines as its text; a block with no timing line adds nothing.
				if (m.find()) {
					SubtitleData data = new SubtitleData();
					data.startMs = millis(m, 1);
					data.endMs = millis(m, 5);
					StringBuilder text = new StringBuilder();
					for (int j = i + 1; j < lines.length; j++) {
						text.append(text.length() > 0 ? "\n" : "").append(lines[j]);
					}
					data.subtitle = text.toString();
					list.add(data);
					break;
				}
			}
		}
		return list;
	}

	private static long millis(Matcher m, int group) {
		// Example: groups 1, 2, 3, 450 give ((1*60+2)*60+3)*1000+450 = 3723450 ms.
		return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60 + Long.parseLong(m.group(group + 2))) * 1000
				+ Long.parseLong(m.group(group + 3));
	}
}
