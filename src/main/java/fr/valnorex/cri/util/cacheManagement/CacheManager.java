/*
 * Keeps Cacheable objects in one static map keyed by their identifier, drops expired entries
 * lazily on lookup, and runs a daemon thread that sweeps out expired entries at a fixed interval.
 * A CacheManager must be built before the static putCache and getCache are called, because the
 * constructor creates both the map and the logger, and both stay null until then. Each
 * construction replaces the map, discarding cached entries, and swaps in a new cleaner thread. The
 * static methods share the class lock, so lookups, inserts and sweeps never overlap.
 */
package fr.valnorex.cri.util.cacheManagement;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class CacheManager {

    private static final String CLASS_NAME = "fr.valnorex.cri.util.cacheManagement.CacheManager";

    private int DEFAUT_SLEEPING_TIME = 5000; // 5

    // secondes

    private static HashMap cacheHashMap;

    private static CacheCleaner cacheCleaner;

    // classe static pour le log
    public static Logger logger;

    // --------------------------------------------------------------------------
    public CacheManager(int milliSecondSleepingTime) {
	// Assigning a fresh map drops every entry cached through an earlier instance.
	cacheHashMap = new HashMap();
	// The cleaner of an earlier build is stopped, so cleaners don't pile up.
	if (cacheCleaner != null) {
	    cacheCleaner.interrupt();
	}
	cacheCleaner = new CacheCleaner(this, milliSecondSleepingTime);
	// As a daemon, the cleaner does not keep the JVM running once the other threads end.
	cacheCleaner.setDaemon(true);
	logger = Logger.getLogger(getClass().getName());
	cacheCleaner.start();
    }

    // --------------------------------------------------------------------------
    public CacheManager() {
	cacheHashMap = new HashMap();
	if (cacheCleaner != null) {
	    cacheCleaner.interrupt();
	}
	cacheCleaner = new CacheCleaner(this, DEFAUT_SLEEPING_TIME);
	cacheCleaner.setDaemon(true);
	logger = Logger.getLogger(getClass().getName());
	cacheCleaner.start();
    }

    // --------------------------------------------------------------------------
    public synchronized static void putCache(Cacheable object) {

	if (logger.isDebugEnabled() && object != null) {
	    logger.debug(CLASS_NAME + ":putCache:" + object.toString());
	}
	// An existing entry with an equal identifier is replaced. A null object skips the log guard
	// above but throws NullPointerException here at getIdentifier.
	cacheHashMap.put(object.getIdentifier(), object);
    }

    // --------------------------------------------------------------------------
    public synchronized static Cacheable getCache(Object identifier) {

	Cacheable object = null;

	if (identifier != null) {
	    if (logger.isDebugEnabled()) {
		logger.debug(CLASS_NAME + ":getCache:" + identifier.toString());
	    }
	    object = (Cacheable) cacheHashMap.get(identifier);
	    // Expiry is also checked at read time, so an entry that expired since the last sweep is
	    // removed here and null is returned.
	    if (object != null && object.isExpired()) {
		if (logger.isDebugEnabled() && object != null) {
		    logger.debug(CLASS_NAME + ":getCache:Object "
			    + object.toString() + " expired !");
		}
		cacheHashMap.remove(identifier);
		object = null;
	    }
	} else {
	    if (logger.isDebugEnabled()) {
		logger.debug(CLASS_NAME + ":getCache:" + "identifier null !");
	    }
	}
	if (logger.isDebugEnabled() && object != null) {
	    logger.debug(CLASS_NAME
		    + ":getCache:object returned from the cache - object="
		    + object.toString());
	}
	if (logger.isDebugEnabled() && object == null) {
	    logger.debug(CLASS_NAME
		    + ":getCache:object not found in the cache");
	}
	return object;
    }

    private synchronized static void cleanCache() {

	if (logger.isDebugEnabled()) {
	    logger.debug(CLASS_NAME + ":cleanCache");
	}
	Iterator keysIterator = cacheHashMap.keySet().iterator();
	// Keys are gathered first and removed only after iteration, because removing from the map
	// while its key-set iterator is live would make the next call to next throw
	// ConcurrentModificationException.
	Vector entriesToRemoveVector = new Vector();
	Object key;
	Cacheable value;

	while (keysIterator != null && keysIterator.hasNext()) {
	    key = keysIterator.next();
	    value = (Cacheable) cacheHashMap.get(key);
	    if (value.isExpired()) {
		entriesToRemoveVector.add(key);
		if (logger.isDebugEnabled()) {
		    logger
			    .debug(CLASS_NAME
				    + ":cleanCache:expired entry found - key="
				    + key.toString());
		}
	    }
	}
	Enumeration entriesToRemoveEnumeration = entriesToRemoveVector
		.elements();
	while (entriesToRemoveEnumeration.hasMoreElements()) {
	    key = entriesToRemoveEnumeration.nextElement();
	    logger
		    .debug(CLASS_NAME
			    + ":cleanCache:removing expired entry - key="
			    + key.toString());
	    cacheHashMap.remove(key);
	}
    }
    private static class CacheCleaner extends Thread {

	private int milliSecondSleepingTime;

	private final CacheManager cacheManager;

	// ----------------------------------------------------------------------
	public CacheCleaner(CacheManager cacheManager,
		int milliSecondSleepingTime) {
	    this.cacheManager = cacheManager;
	    // Zero falls back to one second, and other values are used as given; the default
	    // constructor, for example, passes 5000.
	    if (milliSecondSleepingTime == 0) {
		this.milliSecondSleepingTime = 1000;
	    } else {
		this.milliSecondSleepingTime = milliSecondSleepingTime;
	    }
	}

	// ----------------------------------------------------------------------
	public void run() {

	    while (true) {
		// The first sweep runs as soon as the thread starts, and each later one follows a sleep.
		cleanCache();

		try {
		    Thread.sleep(milliSecondSleepingTime);
		} catch (InterruptedException e) {
		    // An interrupt, such as the one sent when a newer CacheManager replaces this cleaner,
		    // logs at fatal level and ends the thread. An interrupt that arrives during a sweep is
		    // picked up at the next sleep, which throws at once.
		    CacheManager.logger.fatal(CLASS_NAME+"$CacheCleaner:run:"
			    + e.getMessage());
		    return;
		}
	    }
	}
    }
}
