package fr.valnorex.cri.util.cacheManagement;

/**
 * Warning ! Cacheable objects equality is based on getIdentifier method,
 * NOT on Object.equals(Object o) !! 
 */
public interface Cacheable {
	/**
	 * @return true is object is expired
	 */
	boolean isExpired();
	/**
	 * WARNING ! Cacheable objects equality is based on this identifier ! 
	 * @return the cache identifier
	 * @see Object#equals(Object)
	 */
	Object getIdentifier();
	/**
	 * @return a meaningfull String to represent the cacheable object. 
	 * @see Object#toString()
	 */
	String toString();

}
