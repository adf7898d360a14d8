/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.core;

import com.atlassian.confluence.renderer.PageContext;

import java.util.Date;

/**
 * Holds a content item's id, title, storage-format body, version, modification date and draft flag
 * as plain fields, starting at version 1 with an empty body.
 */
public abstract class ContentEntityObject {

    private long id;
    private String title;
    private String bodyAsString = "";
    private int version = 1;
    private Date lastModificationDate = new Date();
    private boolean draft;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdAsString() {
        return String.valueOf(id);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The body in storage format. */
    public String getBodyAsString() {
        return bodyAsString;
    }

    public void setBodyAsString(String bodyAsString) {
        this.bodyAsString = bodyAsString;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public PageContext toPageContext() {
        return new PageContext(this);
    }
}
