/*
 * Checks that ShareManager keeps share entries in registration order, ignores a later entry whose
 * action repeats an earlier one, ignores null, and returns null for an index past the end.
 */
package com.handmark.mpp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.handmark.mpp.common.ISupportShare;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class ShareManagerTest {
	/**
	 * The proxy answers getAction with the given number and returns null from every other method;
	 * getAction is the only method this test uses.
	 */
	private static ISupportShare entry(int action) {
		return (ISupportShare) Proxy.newProxyInstance(ISupportShare.class.getClassLoader(),
				new Class<?>[] { ISupportShare.class },
				(p, m, a) -> m.getName().equals("getAction") ? Integer.valueOf(action) : null);
	}

	@Test
	public void keepsFirstEntryPerActionInOrder() {
		ShareManager mgr = new ShareManager();
		ISupportShare mail = entry(1), sms = entry(2);
		mgr.registerShareEntry(mail);
		mgr.registerShareEntry(sms);
		mgr.registerShareEntry(entry(1));
		mgr.registerShareEntry(null);
		assertEquals(2, mgr.getShareItemsCount());
		assertSame(mail, mgr.getShareItemByIndex(0));
		assertSame(sms, mgr.getShareItemByIndex(1));
		assertNull(mgr.getShareItemByIndex(2));
	}
}
