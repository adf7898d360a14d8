/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.content.render.xhtml;

import java.io.Writer;

import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;

public interface XmlOutputFactory {

    boolean isPropertySupported(String name);

    void setProperty(String name, Object value);

    XMLEventWriter createXMLEventWriter(Writer writer) throws XMLStreamException;
}
