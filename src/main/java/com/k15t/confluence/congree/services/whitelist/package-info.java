/**
 * Makes JAXB bind the fields of this package's classes, not getter and setter pairs, unless a
 * class sets its own access type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.k15t.confluence.congree.services.whitelist;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
