/*
 * Describes one zodiac sign by its string and drawable resource ids plus a feed index. The name,
 * dates and image are resolved on first request and then cached. The next-sign link lets callers
 * walk the signs in order.
 */
package com.handmark.express.horoscopes;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ZodiacSign {
	
	protected int idName;
	protected int idDates;
	protected int idImage;
	protected int idxFeed;
	protected String name;
	protected String dates;
	protected Drawable image;
	protected ZodiacSign nextSign;
	
	public ZodiacSign(int idName, int idDates, int idImage, int idxFeed) {
		this.idName = idName;
		this.idDates = idDates;
		this.idImage = idImage;
		this.idxFeed = idxFeed;
	}
	
	/**
	 * Resolved from ctx on the first call only; later calls return the cached string whatever
	 * context is passed.
	 */
	public String getName(Context ctx) {
		if (null == name) {
			name = ctx.getString(idName);
		}
		return name;
	}
	
	public String getDates(Context ctx) {
		if (null == dates) {
			dates = ctx.getString(idDates);
		}
		return dates;
	}
	
	public Drawable getImage(Context ctx) {
		if (null == image) {
			image = ctx.getResources().getDrawable(idImage);
		}
		return image;
	}
	
	public void setNextSign(ZodiacSign sign) {
		nextSign = sign;
	}
	
	public ZodiacSign getNextSign() {
		return nextSign;
	}
	
	public int getFeedIndex() {
		return idxFeed;
	}
}
