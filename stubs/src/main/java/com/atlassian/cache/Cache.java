/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.cache;

public interface Cache<K, V> {

    /** Returns the cached value, loading it on a miss; the loader's exceptions propagate unchanged. */
    V get(K key);
}
