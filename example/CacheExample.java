import org.apache.log4j.BasicConfigurator;

import fr.valnorex.cri.util.cacheManagement.CacheManager;
import fr.valnorex.cri.util.cacheManagement.Cacheable;

/**
 * Example caller: puts each key=value argument in the cache, reads each back, then reads them
 * again once their time to live has passed.
 */
public class CacheExample {

	private static final long TIME_TO_LIVE = 500; // milliseconds

	private static class Entry implements Cacheable {
		private final String key;
		private final String value;
		private final long expiryTime;

		Entry(String key, String value) {
			this.key = key;
			this.value = value;
			this.expiryTime = System.currentTimeMillis() + TIME_TO_LIVE;
		}

		public boolean isExpired() {
			return System.currentTimeMillis() >= expiryTime;
		}

		public Object getIdentifier() {
			return key;
		}

		public String toString() {
			return key + "=" + value;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		// Shows the cache's own debug lines on the console.
		BasicConfigurator.configure();
		new CacheManager(100);
		String[] keys = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			if (pair.length < 2) {
				System.err.println("usage: CacheExample key=value...");
				System.exit(2);
			}
			keys[i] = pair[0];
			CacheManager.putCache(new Entry(pair[0], pair[1]));
		}
		for (String key : keys) {
			System.out.println("read " + key + ": " + CacheManager.getCache(key));
		}
		Thread.sleep(2 * TIME_TO_LIVE);
		for (String key : keys) {
			System.out.println("read " + key + " after " + TIME_TO_LIVE + " ms: "
					+ CacheManager.getCache(key));
		}
	}
}
