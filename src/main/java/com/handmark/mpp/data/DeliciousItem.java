package com.handmark.mpp.data;

/**
 * A bookmark to post to Delicious; share is 1 when the post must stay private.
 */
public class DeliciousItem {
	public String title;
	public String url;
	public String date;
	public String tag;
	public String note;
	public int share;

	public DeliciousItem(String title, String url, String date, String tag, String note, int share) {
		this.title = title;
		this.url = url;
		this.date = date;
		this.tag = tag;
		this.note = note;
		this.share = share;
	}
}
