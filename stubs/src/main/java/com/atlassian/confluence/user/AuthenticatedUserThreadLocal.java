/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.user;

import com.atlassian.user.User;

/** The user signed in on the current thread; null when anonymous. */
public class AuthenticatedUserThreadLocal {

    private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<>();

    public static ConfluenceUser get() {
        return USER.get();
    }

    public static String getUsername() {
        ConfluenceUser user = USER.get();
        return user != null ? user.getName() : null;
    }

    public static void setUser(User user) {
        USER.set((ConfluenceUser) user);
    }
}
