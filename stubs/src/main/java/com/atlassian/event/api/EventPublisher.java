/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.event.api;

public interface EventPublisher {

    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}
