package fensaza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player reads extras in other types than their senders put them: HtmlCourseActivity puts
 * take_course_seq and frame_no as Strings that PlayerOGModel reads as int, the download centre
 * puts contents_seq as an int that HdrmPlayerActivity reads as a String, and
 * HdrmPlayerActivity reads drmType even when the intent has no extras.
 */
@RunWith(RobolectricTestRunner.class)
public class BundleUtilityTest {

	@Test
	public void extrasConvertToTheTypeOfTheDefault() {
		Bundle extras = new Bundle();
		extras.putString("take_course_seq", "9001");
		extras.putString("frame_no", "x");
		extras.putInt("contents_seq", 7);
		extras.putString("progress_control_custom_yn", "Y");

		assertEquals(9001, BundleUtility.getValue(extras, "take_course_seq", 0));
		assertEquals(0, BundleUtility.getValue(extras, "frame_no", 0));
		assertEquals("7", BundleUtility.getValue(extras, "contents_seq", "0"));
		assertTrue(BundleUtility.getValue(extras, "progress_control_custom_yn", false));
		assertEquals("", BundleUtility.getValue(null, "drmType", ""));
	}
}
