/* Stand-in for the Confluence host's XML fragment output factory (the host cannot be had here); see README. */
package standin.host;

import com.atlassian.confluence.content.render.xhtml.XmlOutputFactory;

import java.io.Writer;

import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

/** Hands on to the JDK's StAX output factory. */
public class FragmentOutputFactory implements XmlOutputFactory {

    private final XMLOutputFactory factory = XMLOutputFactory.newInstance();

    @Override
    public boolean isPropertySupported(String name) {
        return factory.isPropertySupported(name);
    }

    @Override
    public void setProperty(String name, Object value) {
        factory.setProperty(name, value);
    }

    @Override
    public XMLEventWriter createXMLEventWriter(Writer writer) throws XMLStreamException {
        return factory.createXMLEventWriter(writer);
    }
}
