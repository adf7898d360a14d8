/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;

import javax.xml.stream.XMLStreamException;

public interface EditorFormatService {

    String convertStorageToEdit(String storageFormat, DefaultConversionContext context) throws XMLStreamException, XhtmlException;
}
