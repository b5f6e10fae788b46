/*
 * Tests the static CacheManager with stub entries whose expiry each test sets. They check
 * replacement on an equal identifier, removal of an expired entry by getCache, null for null or
 * unknown keys, and removal by the cleaner with no read.
 */
package fr.valnorex.cri.util.cacheManagement;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CacheManagerTest {

	private static class Entry implements Cacheable {
		private final Object identifier;
		/**
		 * Volatile so that a change made by the test thread is seen by any other thread calling
		 * isExpired.
		 */
		volatile boolean expired;

		Entry(Object identifier) {
			this.identifier = identifier;
		}

		public boolean isExpired() {
			return expired;
		}

		public Object getIdentifier() {
			return identifier;
		}

		public String toString() {
			return "Entry " + identifier;
		}
	}

	@Test
	public void storesEachEntryAndReplacesOnEqualIdentifier() {
		new CacheManager();
		Entry a = new Entry("a");
		Entry b = new Entry(Integer.valueOf(2));
		CacheManager.putCache(a);
		CacheManager.putCache(b);
		assertSame(a, CacheManager.getCache("a"));
		assertSame(b, CacheManager.getCache(Integer.valueOf(2)));

		// A distinct but equal String, so replacement goes by equals, not identity.
		Entry a2 = new Entry(new String("a"));
		CacheManager.putCache(a2);
		assertSame(a2, CacheManager.getCache("a"));
		assertSame(b, CacheManager.getCache(Integer.valueOf(2)));
	}

	@Test
	public void getCacheDropsExpiredAndAnswersNullForUnknown() {
		new CacheManager();
		Entry entry = new Entry("e");
		CacheManager.putCache(entry);
		// Holding the lock that getCache and the cleaner share keeps any cleaner out, so only
		// getCache can drop the entry here.
		synchronized (CacheManager.class) {
			entry.expired = true;
			assertNull(CacheManager.getCache("e"));
			// Clearing the flag shows the entry was removed, not just hidden while expired.
			entry.expired = false;
			assertNull(CacheManager.getCache("e"));
		}
		assertNull(CacheManager.getCache(null));
		assertNull(CacheManager.getCache("unknown"));
	}

	@Test
	public void cleanerRemovesExpiredEntryWithoutRead() throws InterruptedException {
		new CacheManager(50);
		final CountDownLatch firstCheck = new CountDownLatch(1);
		// Expired on its first check only, which no getCache makes: that check is the cleaner's.
		Entry entry = new Entry("c") {
			public boolean isExpired() {
				// The first call sees count 1 and answers true; later calls see 0 and answer
				// false.
				boolean first = firstCheck.getCount() > 0;
				firstCheck.countDown();
				return first;
			}
		};
		CacheManager.putCache(entry);
		// Fails if no check happens within five seconds.
		assertTrue(firstCheck.await(5, TimeUnit.SECONDS));
		assertNull(CacheManager.getCache("c"));
	}
}
