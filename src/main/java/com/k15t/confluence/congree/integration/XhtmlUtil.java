/*
 * Normalises an HTML fragment into well-formed XHTML. It runs the fragment through the TagSoup
 * parser, with an XMLWriter as the SAX content handler, so parse events are written straight back
 * out as markup into a StringWriter.
 */
package com.k15t.confluence.congree.integration;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.commons.lang3.StringUtils;
import org.ccil.cowan.tagsoup.Parser;
import org.ccil.cowan.tagsoup.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class for XHTML processing
 */
public class XhtmlUtil {

    private final static Logger logger = LoggerFactory.getLogger(XhtmlUtil.class);

    /**
     * Wraps the passed page content / fragment in a <div> and normalises it to well-formed XHTML.
     * Returns an empty string for empty input or on parse errors.
     */
    public static String enforceValidXhtml(String pageContentFragment) {
        if (StringUtils.isEmpty(pageContentFragment)) {
            return "";
        }
        // The wrapper gives the fragment a single root element, so several top-level nodes or bare
        // text still form one document. Callers get the outer div back in the result.
        pageContentFragment = "<div>" + pageContentFragment + "</div>";
        try {
            InputSource source = new InputSource(new StringReader(pageContentFragment));
            Parser parser = new Parser();
            StringWriter stringWriter = new StringWriter();
            XMLWriter xmlWriter = new XMLWriter(stringWriter);
            parser.setContentHandler(xmlWriter);
            parser.setFeature("http://www.ccil.org/~cowan/tagsoup/features/ignorable-whitespace", true);
            parser.parse(source);
            String xhtml = stringWriter.toString();
            // This strips the XML declaration that XMLWriter puts first, so the result can be
            // embedded as a fragment. Only this exact declaration text followed by a newline is
            // removed.
            xhtml = StringUtils.replace(xhtml, "<?xml version=\"1.0\" standalone=\"yes\"?>\n", "");
            return xhtml;
        } catch (SAXException | IOException e) {
            logger.error(e.getMessage(), e);
            // Parse and I/O failures are logged and become an empty string. This is the same
            // result as empty input, so callers cannot tell the two apart.
            return "";
        }
    }
}
