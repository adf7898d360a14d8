/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.cache;

public interface CacheManager {

    <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings);
}
