/*
 * Stand-in for the XML parser's document, which no registry serves: Apache
 * Xerces' document, whose elements are XMLElements.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentImpl;

import org.w3c.dom.Element;

/**
 * A document whose elements are {@link XMLElement}s.
 */
public class XMLDocument extends DocumentImpl {

	private static final long serialVersionUID = 1L;

	@Override
	public Element createElementNS(String namespaceURI, String qualifiedName) {
		return new XMLElement(this, namespaceURI, qualifiedName);
	}

	@Override
	public Element createElementNS(String namespaceURI, String qualifiedName, String localName) {
		return new XMLElement(this, namespaceURI, qualifiedName, localName);
	}
}
