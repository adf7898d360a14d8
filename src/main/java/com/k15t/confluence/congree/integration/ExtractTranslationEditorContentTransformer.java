/*
 * Splits editor-format XHTML into per-language parts by reading it as StAX events and looking for
 * sv-translation macro tables. For each such macro, the contents of its first row's first cell are
 * written out as a fragment, made valid XHTML, and stored under the macro's language parameter.
 * That content becomes original content when its key equals the given original key, and
 * other-language content otherwise. Content with no translation macro, or with an empty original
 * key, is first stored whole as original content.
 */
package com.k15t.confluence.congree.integration;

import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.XmlOutputFactory;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ExtractTranslationEditorContentTransformer {
    
    private static final Logger logger = LoggerFactory.getLogger(ExtractTranslationEditorContentTransformer.class);
    
    @Autowired
    private final XmlEventReaderFactory xmlEventReaderFactory;
    @Autowired
    @Qualifier("xmlFragmentOutputFactory")
    private final XmlOutputFactory xmlFragmentOutputFactory;
    
    public ExtractTranslationEditorContentTransformer(
            XmlEventReaderFactory xmlEventReaderFactory,
            XmlOutputFactory xmlFragmentOutputFactory) {
        this.xmlEventReaderFactory = xmlEventReaderFactory;
        this.xmlFragmentOutputFactory = xmlFragmentOutputFactory;
    }
    
    public void transform(PageContent pageContent, String editorFormatContent, String originalLanguageKey) {
        long start = System.currentTimeMillis();
        try {
            
            // The whole content is stored under the given key even if that key is null or empty.
            // The scan below still runs afterwards, so any macros it finds are added as well.
            if (!TranslationUtils.hasTranslationMacro(editorFormatContent) || StringUtils.isEmpty(originalLanguageKey)) {
                pageContent.addOriginalLanguageContent(new LanguageContent(originalLanguageKey, editorFormatContent));
            }
            
            final XMLEventReader editorReader = xmlEventReaderFactory.createEditorXmlEventReader(new StringReader(editorFormatContent));
            // Cell contents are fragments, not whole documents, so structure checks on the shared
            // output factory are switched off before any writer is created.
            EditorFormatUtil.setNoValidateStructure(xmlFragmentOutputFactory);
            while (editorReader.hasNext()) {
                final XMLEvent current = editorReader.nextEvent();
                
                // Only the start of a translation macro triggers work. Every other event is read
                // and skipped, which also lets the scan reach macros nested inside other elements.
                if (current.isStartDocument()) {
                    // do nothing
                } else if (current.isCharacters() && current.asCharacters().isWhiteSpace()) {
                    // do nothing
                } else if (EditorFormatUtil.isMacroElementStartEvent(current) &&
                        StringUtils.equals(
                                "sv-translation",
                                EditorFormatUtil.getAttributeValue(current, EditorFormatUtil.MACRO_NAME_ATTRIBUTE))) {
                    
                    // The key is the text after "language=" in the parameters attribute, e.g.
                    // "language=de" gives "de"; if that text is absent, the key is the empty
                    // string.
                    String currentLanguageKey = EditorFormatUtil.getLanguageParameter(current);
                    
                    StringWriter macroOutputWriter = new StringWriter();
                    XMLEventWriter macroEventWriter = xmlFragmentOutputFactory.createXMLEventWriter(macroOutputWriter);
                    // The writer is flushed and the content stored only when the macro has the
                    // expected row and cell; otherwise this macro adds nothing.
                    if (getTranslationMacroContent(editorReader, macroEventWriter)) {
                        macroEventWriter.flush();
                        String currentContent = macroOutputWriter.toString();

                        currentContent = XhtmlUtil.enforceValidXhtml(currentContent);
                        
                        // For example, original key "en" with macros for en and de stores the en
                        // content as original and the de content as another language.
                        if (StringUtils.equals(currentLanguageKey, originalLanguageKey)) {
                            pageContent.addOriginalLanguageContent(new LanguageContent(currentLanguageKey, currentContent));
                        } else {
                            pageContent.addLanguageContent(new LanguageContent(currentLanguageKey, currentContent));
                        }
                        
                    }
                }
            }
        } catch (XMLStreamException e) {
            // Malformed XML reaches callers as an unchecked exception.
            throw new RuntimeException(e);
        } finally {
            if (logger.isDebugEnabled()) {
                logger.debug("Time elapsed " + (System.currentTimeMillis() - start) + " ms");
            }
        }
    }
    
    /**
     * Expects the events right after the table start to be a tr start and then, with no whitespace
     * between, a td start; e.g. <table><tr><td>Hi</td> writes "Hi" and returns true. The cell's
     * own tags are not written, and the reader is left just after the td end.
     */
    private boolean getTranslationMacroContent(XMLEventReader storageReader, final XMLEventWriter eventWriter) throws XMLStreamException {
        
        // move to the 'tr'
        if (storageReader.hasNext()) {
            XMLEvent current = storageReader.nextEvent();
            
            if (current.isStartElement() && current.asStartElement().getName().getLocalPart().equals("tr")) {
                
                // Move to the 'td'
                current = storageReader.nextEvent();
                
                if (current.isStartElement() && current.asStartElement().getName().getLocalPart().equals("td")) {
                    EditorFormatUtil.writeUntilEndElement(storageReader, eventWriter, current);
                    return true;
                }
            }
        }
        return false;
    }
}
