/*
 * JAXB message object with a severity, a text and an optional stack trace. Because the access type
 * is NONE, only the three annotated fields are bound. It can be built from a Throwable, which
 * always gives Error severity, or from a given text and severity.
 */
package com.k15t.confluence.congree.ui.jabx;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

@XmlRootElement(name = "JaxbMessage")
@XmlAccessorType(XmlAccessType.NONE)
public class JaxbMessage {

    @XmlElement
    StatusMessage.Severity severity;

    @XmlElement
    String message;

    @XmlElement
    String stackTrace;

    /**
     * JAXB needs this no-argument constructor to create the object when unmarshalling.
     */
    public JaxbMessage() {
    }

    public JaxbMessage(Throwable t) {
        this.severity = StatusMessage.Severity.Error;
        // A blank exception message falls back to the class's canonical name, for example for an
        // IllegalStateException thrown without text.
        if (StringUtils.isNotBlank(t.getMessage())) {
            this.message = t.getMessage();
        } else {
            this.message = t.getClass().getCanonicalName();
        }

        // Holds the full printed trace, including causes.
        this.stackTrace = ExceptionUtils.getStackTrace(t);
    }

    public JaxbMessage(String message, StatusMessage.Severity severity) {
        this.message = message;
        this.severity = severity;
    }

    @Override
    public String toString() {
        // The stack trace is left out to keep log lines short.
        return "JaxbMessage{" +
                "message='" + message + '\'' +
                ", severity=" + severity +
                '}';
    }
}
