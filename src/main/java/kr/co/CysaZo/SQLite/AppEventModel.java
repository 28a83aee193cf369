package kr.co.CysaZo.SQLite;

/** An app event (e.g. a push receipt) waiting to be reported to the server. */
public class AppEventModel {
	public long event_no;
	// the full request URL; param is its query
	public String url = "";
	public String param = "";
	// tries left before the event is dropped
	public int max_count;
}
