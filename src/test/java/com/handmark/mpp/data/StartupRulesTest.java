/*
 * Tests the startup rules for the update prompt and the rating prompt under Robolectric. It covers
 * the nag flag Configuration keeps for the upgrade bookmark, UpgradeManager reading an upgrade
 * file already stored in preferences, and the launch counter in AppSettings. Before each test,
 * context() gives Configuration the application context and empties upgrade_xml_url. upgradeFile()
 * seeds the stored file and drops the UpgradeManager singleton, so the next getInstance() reads
 * that file fresh.
 */
package com.handmark.mpp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the update (A6) and rating (A7) prompts. */
@RunWith(RobolectricTestRunner.class)
public class StartupRulesTest {
	@Before
	public void context() {
		// Configuration must hold the context before any property call below reads or writes
		// preferences.
		Configuration.setApplicationContext(RuntimeEnvironment.getApplication());
		// With no upgrade file URL, upgrade_exists() answers from the bookmark flag alone, as the
		// first test shows.
		Configuration.SetProperty("upgrade_xml_url", "");
	}

	/** UpgradeManager as a new process finds it, with the upgrade file last read as given. */
	private static UpgradeManager upgradeFile(String xml) throws Exception {
		// clear() drops any earlier upgrade state. commit() writes synchronously, so the manager
		// built below sees this xml.
		RuntimeEnvironment.getApplication().getSharedPreferences("upgrade_manager", 0).edit().clear().putString("xml", xml).commit();
		// Nulling the private singleton makes getInstance() construct a new manager, which reads
		// the preferences just written.
		Field f = UpgradeManager.class.getDeclaredField("_SingleInstance");
		f.setAccessible(true);
		f.set(null, null);
		return UpgradeManager.getInstance();
	}

	@Test
	public void upgradeBookmarkNagsAnOptionalUpdateOnceADayARequiredOneAlways() {
		// No flag has been set yet, so there is nothing to nag.
		assertFalse(Configuration.upgrade_exists());
		Configuration.setUpgradeFlag("OPTIONAL");
		assertTrue(Configuration.upgrade_exists());
		// An optional flag answers true once, then false until a day has passed.
		assertFalse(Configuration.upgrade_exists());
		Configuration.setUpgradeFlag("REQUIRED");
		assertTrue(Configuration.upgrade_exists());
		assertTrue(Configuration.upgrade_exists());
		// a build that names an upgrade file leaves the bookmark's flag to UpgradeManager
		Configuration.SetProperty("upgrade_xml_url", "http://127.0.0.1:1/upgrade.xml");
		assertFalse(Configuration.upgrade_exists());
		Configuration.clear_upgrade_flag();
		Configuration.SetProperty("upgrade_xml_url", "");
		assertFalse(Configuration.upgrade_exists());
	}

	@Test
	public void upgradeFileNamesOnlyNewerVersionsAndIsCheckedOnceADay() throws Exception {
		int code = Configuration.getVersionCode();
		// An entry whose version equals the running build's code is not an upgrade, so there is no
		// item and no nag.
		assertNull(upgradeFile("<upgrades><upgrade version=\"" + code + "\" link=\"x\">same</upgrade></upgrades>").getUpgradeItem());
		assertFalse(UpgradeManager.getInstance().isUpgradeNagTime());

		// Of two entries, only the one with version code + 1 is newer, so its message and download
		// link are chosen.
		UpgradeManager m = upgradeFile("<upgrades><upgrade version=\"" + code + "\">old</upgrade><upgrade version=\"" + (code + 1)
				+ "\" required=\"0\" download=\"market://d\">Newer</upgrade></upgrades>");
		assertEquals("Newer", m.getUpgradeItem().getUpgradeMessage());
		assertEquals("market://d", m.getUpgradeItem().getUpgradeDownloadLink());
		assertTrue(m.getUpgradeItem().isOptionalUpgrade());
		assertTrue(m.isUpgradeNagTime());
		assertFalse(m.isUpgradeNagTime());

		// With required="1", every call is nag time, unlike the optional case above.
		m = upgradeFile("<upgrades><upgrade version=\"" + (code + 1) + "\" required=\"1\" link=\"http://x/\">Must</upgrade></upgrades>");
		assertTrue(m.getUpgradeItem().isRequiredUpgrade());
		assertTrue(m.isUpgradeNagTime());
		assertTrue(m.isUpgradeNagTime());

		// With upgrade_xml_url empty, no check is due. Setting a URL makes one due, and a check,
		// even to an unreachable port, makes the next one wait.
		assertFalse(m.isUpgradeCheckTime());
		Configuration.SetProperty("upgrade_xml_url", "http://127.0.0.1:1/upgrade.xml");
		assertTrue(m.isUpgradeCheckTime());
		m.checkForUpgrades();
		assertFalse(m.isUpgradeCheckTime());
	}

	@Test
	public void ratingIsAskedOnceAtTheDistributionsLaunchCount() {
		AppSettings s = AppSettings.getInstance();
		// Launches 1 to 4 stay below the prompt's count.
		for (int i = 1; i < 5; i++) {
			s.incrementLaunchCount();
			assertFalse(s.showRateIt());
		}
		// The fifth launch reaches it. The prompt shows once, and after resetLaunchCount() it
		// shows no more.
		s.incrementLaunchCount();
		assertTrue(s.showRateIt());
		assertFalse(s.showRateIt());
		s.resetLaunchCount();
		assertFalse(s.showRateIt());
	}
}
