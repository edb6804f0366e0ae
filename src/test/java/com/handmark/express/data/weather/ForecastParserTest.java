/*
 * Checks the weather payload reader and the Fahrenheit-to-Celsius helper under Robolectric, using
 * tilde-separated payloads fed through ForecastParser and read back as LocationItem fields.
 */
package com.handmark.express.data.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The weather payload rules the weather screens rest on (I1-I3). */
@RunWith(RobolectricTestRunner.class)
public class ForecastParserTest {
	/**
	 * Keeps the result of the parser's callback; returns null when the parser never calls back.
	 */
	private static LocationItem parse(String payload) {
		LocationItem[] out = new LocationItem[1];
		new ForecastParser(true).parse(payload.getBytes(), r -> out[0] = (LocationItem) r);
		return out[0];
	}

	@Test
	public void alertsRadarCountryAndUnits() {
		// The parser and AppSettings look up the application context, so it is set before any
		// parsing.
		Configuration.setApplicationContext(RuntimeEnvironment.getApplication());
		LocationItem l = parse("London~ENG~SW1~GB~no-w_cf~no-w_df~w_ww~watch~0~warning~2~x~Gale Warning~Met Office~i~e~Gales...Stay in~x~Flood Warning~EA~i~e~Rivers~"
				+ "no-w_dm~w_ria~image-available");
		assertEquals("", l.State); // kept only for US and CA
		assertEquals(0, l.getWatchesCount());
		assertEquals(2, l.getWarningsCount());
		assertTrue(l.hasAlerts());
		assertEquals("Gale Warning", l.getWarning(0).Title);
		assertEquals("Gales\n\nStay in", l.getWarning(0).Description);
		assertTrue(l.isRadarImageAvailable());
		assertEquals(0, l.getMarineCount());

		LocationItem quiet = parse("Boston~MA~02108~US~no-w_cf~no-w_df~no-w_ww~no-w_dm~no-w_ria");
		assertEquals("MA", quiet.State);
		assertFalse(quiet.hasAlerts() || quiet.isRadarImageAvailable());
		// a place the service can't match gives no location at all
		assertNull(parse("mismatches-2~Springfield~IL~Springfield~MO"));

		// Celsius: whole degrees, cut toward zero
		AppSettings s = AppSettings.getInstance();
		// (51 - 32) * 5 / 9 = 10.56, shown as "10"; 0°F is -17.78, shown as "-17"; and -40°F is
		// exactly -40.
		assertEquals("10", s.fahrenheitToCelcius("51"));
		assertEquals("-17", s.fahrenheitToCelcius(0));
		assertEquals("-40", s.fahrenheitToCelcius(-40));
	}
}
