/* Stand-in for the host API type of the same name (the host cannot be had here); see README. */
package com.atlassian.templaterenderer;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public interface TemplateRenderer {

    /** Renders the template at this class path location. */
    void render(String templateName, Map<String, Object> context, Writer writer) throws IOException;

    /** Renders the given template text. */
    String renderFragment(String fragment, Map<String, Object> context);
}
