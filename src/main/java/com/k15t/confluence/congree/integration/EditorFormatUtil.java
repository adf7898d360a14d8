package com.k15t.confluence.congree.integration;

import com.atlassian.confluence.content.render.xhtml.XmlOutputFactory;

import jakarta.annotation.Nullable;

import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for walking editor-format XHTML as StAX events.
 */
public class EditorFormatUtil {
    
    private static final Logger logger = LoggerFactory.getLogger(EditorFormatUtil.class);
    
    /**
     * In editor format a macro is an XHTML table carrying its name and parameters in these
     * attributes.
     */
    public static final QName MACRO_ELEMENT = new QName("http://www.w3.org/1999/xhtml", "table", "");
    public static final QName MACRO_NAME_ATTRIBUTE = new QName("", "data-macro-name", "");
    public static final QName MACRO_PARAMETERS = new QName("", "data-macro-parameters", "");
    
    /**
     * The factory is changed in place and returned, so every user of that instance is affected.
     */
    public static XmlOutputFactory setNoValidateStructure(XmlOutputFactory xmlFragmentOutputFactory) {
        // fragments are not standalone documents, so structure validation is switched off
        if (xmlFragmentOutputFactory.isPropertySupported("com.ctc.wstx.outputValidateStructure")) {
            xmlFragmentOutputFactory.setProperty("com.ctc.wstx.outputValidateStructure", Boolean.FALSE);
        } else {
            logger.warn("XmlOutputFactory does not support com.ctc.wstx.outputValidateStructure - this might make Xml operations on fragments fail ");
        }
        return xmlFragmentOutputFactory;
    }
    
    public static boolean isMacroElementStartEvent(XMLEvent event) {
        return event.isStartElement() && equals(MACRO_ELEMENT, event.asStartElement().getName());
    }
    
    public static String getAttributeValue(XMLEvent startElement, QName attribute) {
        if (startElement.isStartElement()) {
            final Attribute attr = startElement.asStartElement().getAttributeByName(attribute);
            if (attr != null) {
                return attr.getValue();
            }
        }
        return null;
    }
    
    /**
     * Unlike QName.equals, this also compares prefixes, so only an unprefixed XHTML table counts
     * as a macro.
     */
    private static boolean equals(QName q1, QName q2) {
        return q1.getLocalPart().equals(q2.getLocalPart())
                && q1.getNamespaceURI().equals(q2.getNamespaceURI())
                && q1.getPrefix().equals(q2.getPrefix());
    }
    
    /**
     * Returns everything after the first "language=": "language=de" gives "de", but trailing
     * parameters stay attached. Null if the attribute is missing, empty if it has no language
     * entry.
     */
    public static String getLanguageParameter(XMLEvent current) {
        String parameters = getAttributeValue(current, EditorFormatUtil.MACRO_PARAMETERS);
        return StringUtils.substringAfter(parameters, "language=");
    }
    
    /**
     * Skips all the elements until the end element is found.
     *
     * @param reader The {@link XMLEventReader reader} to use to read the document
     * @param startEvent The start element
     * @return The end element, or the last event read if the end element was not found
     * @throws XMLStreamException if the XHTML is not well formed
     */
    public static XMLEvent skipUntilEndElement(final XMLEventReader reader, final XMLEvent startEvent) throws XMLStreamException {
        // The cast selects the private overload, so events are consumed without being written.
        return writeUntilEndElement(reader, (XmlAddAndFlushable) null, startEvent);
    }
    
    /**
     * Writes only the element content for a start element. It doesn't write the start event and end event.
     *
     * @param reader The {@link XMLEventReader reader} to use to read the document
     * @param writer The {@link XMLEventWriter writer} where to write the document
     * @param startEvent The start element
     * @return The end element
     * @throws XMLStreamException if the XHTML is not well formed
     */
    public static XMLEvent writeUntilEndElement(final XMLEventReader reader, @Nullable final XMLEventWriter writer, final XMLEvent startEvent) throws XMLStreamException {
        // The adapter lets writers and lists share one copy loop.
        XmlAddAndFlushable adapter = writer == null ? null : new XmlAddAndFlushable() {
            @Override
            public void add(XMLEvent xmlEvent) throws XMLStreamException {
                writer.add(xmlEvent);
            }
            
            @Override
            public void flush() throws XMLStreamException {
                writer.flush();
            }
        };
        
        return writeUntilEndElement(reader, adapter, startEvent);
    }
    
    public static XMLEvent writeUntilEndElement(final XMLEventReader reader, @Nullable final List<XMLEvent> writer, final XMLEvent startEvent) throws XMLStreamException {
        XmlAddAndFlushable adapter = writer == null ? null : new XmlAddAndFlushable() {
            @Override
            public void add(XMLEvent xmlEvent) throws XMLStreamException {
                writer.add(xmlEvent);
            }
            // A list has nothing to flush.
            @Override
            public void flush() throws XMLStreamException {
            }
        };
        
        return writeUntilEndElement(reader, adapter, startEvent);
    }
    
    /**
     * Depth counter: the caller has already consumed startEvent, so depth starts at 1; nested
     * starts raise it and ends lower it. Neither startEvent nor its matching end is written.
     */
    private static XMLEvent writeUntilEndElement(final XMLEventReader reader, @Nullable final XmlAddAndFlushable writer, final XMLEvent startEvent) throws XMLStreamException {
        int startElements = 1;
        if (startEvent == null) {
            startElements = 0;
        }
        
        Validate.isTrue(startEvent.isStartElement());
        
        XMLEvent current = null;
        while (reader.hasNext() && startElements > 0) {
            current = reader.nextEvent();
            
            if (current.isEndElement()) {
                startElements--;
                
                // Depth zero means the matching end; a different name throws
                // IllegalArgumentException.
                if (startElements == 0) { // Found the end element
                    Validate.isTrue(
                            current.asEndElement().getName().equals(startEvent.asStartElement().getName()),
                            "The XHTML string is not well-formed, expected end element for "
                                    + startEvent.asStartElement().getName() + ", but got " + current.asEndElement().getName()
                    );
                    return current;
                }
            } else if (current.isStartElement()) {
                startElements++;
            }
            
            if (writer != null) {
                writer.add(current);
            }
        }
        
        // If the reader runs out before the end, this returns the last event read, or null if none
        // was.
        return current;
    }
    

    
    private interface XmlAddAndFlushable {
        
        void add(XMLEvent xmlEvent) throws XMLStreamException;
        
        void flush() throws XMLStreamException;
    }
}
