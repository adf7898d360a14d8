/* Stand-in for the plugin maker's own library class of the same name (it cannot be had here); see README. */
package com.k15t.spark.base;

public interface MessageBundleProvider {
}
