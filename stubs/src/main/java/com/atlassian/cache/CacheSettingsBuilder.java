/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.cache;

import java.util.concurrent.TimeUnit;

/** The stand-in's caches live in one JVM, so these settings change nothing. */
public class CacheSettingsBuilder {

    public CacheSettingsBuilder remote() {
        return this;
    }

    public CacheSettingsBuilder replicateViaInvalidation() {
        return this;
    }

    public CacheSettingsBuilder expireAfterAccess(long duration, TimeUnit unit) {
        return this;
    }

    public CacheSettings build() {
        return new CacheSettings();
    }
}
