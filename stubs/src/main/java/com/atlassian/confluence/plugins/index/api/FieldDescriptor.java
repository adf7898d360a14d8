/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.plugins.index.api;

/** The stand-in's index keeps every field stored and matches whole values, so store and index change nothing. */
public class FieldDescriptor {

    public enum Store { YES, NO }

    public enum Index { ANALYZED, NOT_ANALYZED }

    private final String name;
    private final String value;

    public FieldDescriptor(String name, String value, Store store, Index index) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
