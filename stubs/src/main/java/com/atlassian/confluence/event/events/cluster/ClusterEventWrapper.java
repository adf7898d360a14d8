/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.event.events.cluster;

public class ClusterEventWrapper {

    private final Object event;

    public ClusterEventWrapper(Object event) {
        this.event = event;
    }

    public Object getEvent() {
        return event;
    }
}
