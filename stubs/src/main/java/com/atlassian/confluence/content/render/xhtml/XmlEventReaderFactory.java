/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.content.render.xhtml;

import java.io.Reader;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

public interface XmlEventReaderFactory {

    XMLEventReader createEditorXmlEventReader(Reader reader) throws XMLStreamException;
}
