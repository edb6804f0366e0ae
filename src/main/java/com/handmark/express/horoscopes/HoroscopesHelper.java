/*
 * Keeps the twelve zodiac signs as shared static objects linked into a ring, Aries through Pisces
 * and back to Aries, and derives sign lists and date lookups from that ring. Today's date picks
 * the starting sign, and getSigns walks twelve links from it, so the list begins with the current
 * sign. The user's chosen sign is held in a static field, and its feed index is persisted in
 * AppSettings. getSelectedSign restores the sign from that index when the field is empty.
 */
package com.handmark.express.horoscopes;

import android.content.Context;
import android.content.res.Resources;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HoroscopesHelper {
	
	/**
	 * The last argument is the feed index stored in settings; the signs use 0 for Aries up to 11
	 * for Pisces.
	 */
	protected static ZodiacSign signAries = new ZodiacSign(R.string.horoscopes_sign_aries, R.string.horoscopes_dates_aries, 
			R.drawable.aries, 0);
	protected static ZodiacSign signTaurus = new ZodiacSign(R.string.horoscopes_sign_taurus, R.string.horoscopes_dates_taurus, 
			R.drawable.taurus, 1);
	protected static ZodiacSign signGemini = new ZodiacSign(R.string.horoscopes_sign_gemini, R.string.horoscopes_dates_gemini, 
			R.drawable.gemini, 2);
	protected static ZodiacSign signCancer = new ZodiacSign(R.string.horoscopes_sign_cancer, R.string.horoscopes_dates_cancer, 
			R.drawable.cancer, 3);
	protected static ZodiacSign signLeo = new ZodiacSign(R.string.horoscopes_sign_leo, R.string.horoscopes_dates_leo, 
			R.drawable.leo, 4);
	protected static ZodiacSign signVirgo = new ZodiacSign(R.string.horoscopes_sign_virgo, R.string.horoscopes_dates_virgo, 
			R.drawable.virgo, 5);
	protected static ZodiacSign signLibra = new ZodiacSign(R.string.horoscopes_sign_libra, R.string.horoscopes_dates_libra, 
			R.drawable.libra, 6);
	protected static ZodiacSign signScorpio = new ZodiacSign(R.string.horoscopes_sign_scorpio, R.string.horoscopes_dates_scorpio, 
			R.drawable.scorpio, 7);
	protected static ZodiacSign signSagittarius = new ZodiacSign(R.string.horoscopes_sign_sagittarius, R.string.horoscopes_dates_sagittarius, 
			R.drawable.sagittarius, 8);
	protected static ZodiacSign signCapricorn = new ZodiacSign(R.string.horoscopes_sign_capricorn, R.string.horoscopes_dates_capricorn, 
			R.drawable.capricorn, 9);
	protected static ZodiacSign signAquarius = new ZodiacSign(R.string.horoscopes_sign_aquarius, R.string.horoscopes_dates_aquarius, 
			R.drawable.aquarius, 10);
	protected static ZodiacSign signPisces = new ZodiacSign(R.string.horoscopes_sign_pisces, R.string.horoscopes_dates_pisces, 
			R.drawable.pisces, 11);
	
	/**
	 * Shared selected sign; null until setSelectedSign runs or getSelectedSign restores it from
	 * settings.
	 */
	protected static ZodiacSign selectedSign = null;
	
	static {
		// Links each sign to the one after it and closes the ring at Pisces, so twelve calls to
		// getNextSign from any sign come back to where they started.
		signAries.setNextSign(signTaurus);
		signTaurus.setNextSign(signGemini);
		signGemini.setNextSign(signCancer);
		signCancer.setNextSign(signLeo);
		signLeo.setNextSign(signVirgo);
		signVirgo.setNextSign(signLibra);
		signLibra.setNextSign(signScorpio);
		signScorpio.setNextSign(signSagittarius);
		signSagittarius.setNextSign(signCapricorn);
		signCapricorn.setNextSign(signAquarius);
		signAquarius.setNextSign(signPisces);
		signPisces.setNextSign(signAries);
	}
	
	public HoroscopesHelper() {
	}
	
	/**
	 * Month is the zero-based Calendar constant, and each month splits into two signs at its
	 * cutoff day. For example, March 25 is at or past 21 and gives Aries, while March 10 gives
	 * Pisces. Any other month value gives null.
	 */
	public static ZodiacSign getSignFromMonthDay(int month, int day) {
		switch (month) {
			case Calendar.JANUARY:
				return getSignFromDay(signCapricorn, signAquarius, day, 20);
			case Calendar.FEBRUARY:
				return getSignFromDay(signAquarius, signPisces, day, 19);
			case Calendar.MARCH:
				return getSignFromDay(signPisces, signAries, day, 21);
			case Calendar.APRIL:
				return getSignFromDay(signAries, signTaurus, day, 20);
			case Calendar.MAY:
				return getSignFromDay(signTaurus, signGemini, day, 21);
			case Calendar.JUNE:
				return getSignFromDay(signGemini, signCancer, day, 21);
			case Calendar.JULY:
				return getSignFromDay(signCancer, signLeo, day, 23);
			case Calendar.AUGUST:
				return getSignFromDay(signLeo, signVirgo, day, 23);
			case Calendar.SEPTEMBER:
				return getSignFromDay(signVirgo, signLibra, day, 23);
			case Calendar.OCTOBER:
				return getSignFromDay(signLibra, signScorpio, day, 23);
			case Calendar.NOVEMBER:
				return getSignFromDay(signScorpio, signSagittarius, day, 22);
			case Calendar.DECEMBER:
				return getSignFromDay(signSagittarius, signCapricorn, day, 22);
		}
		
		return null;
	}
	
	public static ZodiacSign getFirstSign() {
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, matching the cases in getSignFromMonthDay.
		return getSignFromMonthDay(cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}
	
	public static ZodiacSign getNextSign(ZodiacSign sign) {
		return sign.getNextSign();
	}
	
	public static void setSelectedSign(ZodiacSign sign) {
		selectedSign = sign;
		// Persists the feed index so that getSelectedSignFromCache can restore the choice when the
		// static field is empty.
		AppSettings.getInstance().setHoroscopesFeedNdx(sign.getFeedIndex());
	}
	
	public static ZodiacSign getSelectedSign() {
		if (null == selectedSign) {
			getSelectedSignFromCache();
		}

		return selectedSign;
	}

	/**
	 * Scans all twelve signs for the stored feed index; if none matches, selectedSign stays null.
	 */
	private static void getSelectedSignFromCache() {
		int feedNdx = AppSettings.getInstance().getHoroscopesFeedNdx();
		List<ZodiacSign> signs = getSigns();
		ZodiacSign sign;
		for (int i = 0; i < signs.size(); i++) {
			sign = signs.get(i);
			if (sign.getFeedIndex() == feedNdx) {
				selectedSign = sign;
				break;
			}
		}
	}
	
	/**
	 * The list starts at today's sign and follows the ring; for example, a February 5 date gives
	 * Aquarius, Pisces, Aries and so on through Capricorn. Twelve steps visit each sign once.
	 */
	public static List<ZodiacSign> getSigns() {
		List<ZodiacSign> signs = new ArrayList<ZodiacSign>();
		ZodiacSign sign = getFirstSign();
		for (int i = 0; i < 12; i++) {
			signs.add(sign);
			sign = getNextSign(sign);
		}
		return signs;
	}
	
	/**
	 * Matches the name against the sign names read from resources, so it only finds names in the
	 * current locale's strings. Returns 0 when nothing matches.
	 */
	public static int getDrawableResourceFromName(Context ctx, String name) {
		Resources resource = ctx.getResources();
		
		if (name.equals(resource.getString(R.string.horoscopes_sign_aries)))
			return R.drawable.aries;
		if (name.equals(resource.getString(R.string.horoscopes_sign_taurus)))
			return R.drawable.taurus;
		if (name.equals(resource.getString(R.string.horoscopes_sign_gemini)))
			return R.drawable.gemini;
		if (name.equals(resource.getString(R.string.horoscopes_sign_cancer)))
			return R.drawable.cancer;
		if (name.equals(resource.getString(R.string.horoscopes_sign_leo)))
			return R.drawable.leo;
		if (name.equals(resource.getString(R.string.horoscopes_sign_virgo)))
			return R.drawable.virgo;
		if (name.equals(resource.getString(R.string.horoscopes_sign_libra)))
			return R.drawable.libra;
		if (name.equals(resource.getString(R.string.horoscopes_sign_scorpio)))
			return R.drawable.scorpio;
		if (name.equals(resource.getString(R.string.horoscopes_sign_sagittarius)))
			return R.drawable.sagittarius;
		if (name.equals(resource.getString(R.string.horoscopes_sign_capricorn)))
			return R.drawable.capricorn;
		if (name.equals(resource.getString(R.string.horoscopes_sign_aquarius)))
			return R.drawable.aquarius;
		if (name.equals(resource.getString(R.string.horoscopes_sign_pisces)))
			return R.drawable.pisces;
		
		return 0;
	}
	
	/**
	 * The cutoff day itself belongs to the later sign: day 20 with dayCheck 20 returns isAfterDay.
	 */
	private static ZodiacSign getSignFromDay(ZodiacSign isBeforeDay, ZodiacSign isAfterDay, int day, int dayCheck) {
		if (day >= dayCheck) {
			return isAfterDay;
		} else {
			return isBeforeDay;
		}
	}
	
	// Get signs in order, but leave out the currently selected sign
	public static List<ZodiacSign> getSignsWithoutCurrent() {
		// Starts the walk at selectedSign itself, so the result holds eleven signs beginning with
		// the one after it. The field is read directly, so setSelectedSign or getSelectedSign must
		// already have set it.
		List<ZodiacSign> signs = new ArrayList<ZodiacSign>();
		ZodiacSign sign = selectedSign;
		for (int i = 0; i < 12; i++) {
			if (sign != selectedSign)
				signs.add(sign);
			sign = getNextSign(sign);
		}
		return signs;
	}
}
