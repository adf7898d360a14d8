/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.security;

public enum Permission {
    ADMINISTER
}
