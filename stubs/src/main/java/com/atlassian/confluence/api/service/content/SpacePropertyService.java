/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.JsonSpaceProperty;

public interface SpacePropertyService {

    SpacePropertyFinder find(Expansion... expansions);

    interface SpacePropertyFinder {

        SpacePropertyFinder withSpaceKey(String spaceKey);

        SpacePropertyFinder withPropertyKey(String key);

        JsonSpaceProperty fetchOrNull();
    }
}
