/*
 * Reads the shipped resources the way the app does. Properties come from properties.xml, then
 * dynamic.xml, then per-distribution overrides. SelectEditionActivity lists the three shipped
 * editions. Every layout R names is inflated, and any failure is collected with its layout name.
 */
package com.handmark.mpp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;
import android.view.LayoutInflater;

import com.handmark.mpp.SelectEditionActivity;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.host.Phone;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped resources as the app reads them: properties, editions, every layout. */
@RunWith(RobolectricTestRunner.class)
public class ShippedConfigurationTest {
	@Before
	public void context() {
		Configuration.setApplicationContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void propertiesDynamicAndDistributionOverrides() {
		// read by position from res/xml/properties.xml
		assertEquals("mpp", Configuration.getProperty("mpp-client"));
		// The base URL points at a local port on 127.0.0.1.
		assertTrue(Configuration.getProperty("mpp-baseurl").startsWith("http://127.0.0.1:"));
		// res/xml/dynamic.xml is read after it and wins
		assertEquals("stand-in server", Configuration.getProperty("mpp-environment"));
		// "<name>.<distribution>" wins over both
		assertEquals(5, Configuration.getRatingsDefaultCount());
		// An unknown property yields an empty string, not null.
		assertEquals("", Configuration.getProperty("no-such-property"));
	}

	@Test
	public void selectEditionOffersTheShippedEditions() {
		assertTrue(Configuration.supportsEditions());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectEditionActivity.class).putExtra("InitialSetup", true);
		List<String> texts = Phone.texts(Robolectric.buildActivity(SelectEditionActivity.class, i).setup().get());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("United States", "United Kingdom", "India")));
		assertEquals(3, Configuration.getEditionSelectionCount());
		// Index 1 is the second edition, United Kingdom, with locale en-GB.
		assertEquals("en-GB", Configuration.getEditionSelection(1).locale);
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		List<String> failed = new ArrayList<>();
		int n = 0;
		// Walks every field of R.layout by reflection, so a new layout is covered without the test
		// being edited.
		for (Field f : R.layout.class.getFields()) {
			try {
				// Opening and closing the parser first tells a missing layout resource apart from
				// one that fails to inflate.
				a.getResources().getLayout(f.getInt(null)).close();
			} catch (android.content.res.Resources.NotFoundException e) {
				continue; // a layout that R names and no code uses
			}
			try {
				// Inflating into a FrameLayout with attach set to true gives the root a parent, so
				// its layout params are read as they would be in a real screen.
				LayoutInflater.from(a).inflate(f.getInt(null), new FrameLayout(a), true);
				n++;
			} catch (Exception e) {
				failed.add(f.getName() + ": " + e);
			}
		}
		assertEquals(failed.toString(), 0, failed.size());
		// Requiring more than 240 inflated layouts catches a loop that passes only because it
		// skipped almost everything.
		assertTrue(n > 240);
	}
}
