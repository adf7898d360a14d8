/* Stand-in for the host API type of the same name (the host cannot be had here); see README. */
package com.atlassian.sal.api.transaction;

public interface TransactionTemplate {

    <T> T execute(TransactionCallback<T> callback);
}
