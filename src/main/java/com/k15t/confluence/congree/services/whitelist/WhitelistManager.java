/*
 * Keeps the space keys the plugin may act in, as text and as a list, and answers the question for
 * one space.
 */
package com.k15t.confluence.congree.services.whitelist;

import java.util.List;

public interface WhitelistManager {

    String get();

    String update(String spaceKeys);

    String validate(String spaceKeys);

    List<String> getWhiteList();

    boolean isAllowedForSpace(String spaceKey);
}
