/*
 * Checks the birthday-to-sign lookup at the days where signs change, and the ring of twelve signs
 * that getSigns returns.
 */
package com.handmark.express.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class HoroscopesHelperTest {
	@Test
	public void birthdaysMapToSignsAtTheCutoffDays() {
		// Each pair sits on either side of a cutoff: March 20 and 21, December 21 and 22, January
		// 19 and 20.
		assertSame(HoroscopesHelper.signPisces, HoroscopesHelper.getSignFromMonthDay(Calendar.MARCH, 20));
		assertSame(HoroscopesHelper.signAries, HoroscopesHelper.getSignFromMonthDay(Calendar.MARCH, 21));
		assertSame(HoroscopesHelper.signSagittarius, HoroscopesHelper.getSignFromMonthDay(Calendar.DECEMBER, 21));
		assertSame(HoroscopesHelper.signCapricorn, HoroscopesHelper.getSignFromMonthDay(Calendar.DECEMBER, 22));
		assertSame(HoroscopesHelper.signCapricorn, HoroscopesHelper.getSignFromMonthDay(Calendar.JANUARY, 19));
		assertSame(HoroscopesHelper.signAquarius, HoroscopesHelper.getSignFromMonthDay(Calendar.JANUARY, 20));
		// February 29 must still resolve, to Pisces.
		assertSame(HoroscopesHelper.signPisces, HoroscopesHelper.getSignFromMonthDay(Calendar.FEBRUARY, 29));
		List<ZodiacSign> ring = HoroscopesHelper.getSigns();
		// Twelve distinct entries, with the last one's next sign leading back to the first, so the
		// list closes into a ring.
		assertSame(HoroscopesHelper.getFirstSign(), ring.get(0)); // starts at today's sign, each sign once
		assertEquals(12, new HashSet<>(ring).size());
		assertSame(ring.get(0), ring.get(11).getNextSign());
	}
}
