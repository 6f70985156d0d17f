/*
 * Stand-in for the XML parser's element, which no registry serves: Apache
 * Xerces' element with the two members the steps call beside plain DOM.
 */
package oracle.xml.parser.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.xerces.dom.ElementNSImpl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An element of an {@link XMLDocument}.
 */
public class XMLElement extends ElementNSImpl {

	private static final long serialVersionUID = 1L;

	XMLElement(XMLDocument document, String namespaceURI, String qualifiedName) {
		super(document, namespaceURI, qualifiedName);
	}

	XMLElement(XMLDocument document, String namespaceURI, String qualifiedName, String localName) {
		super(document, namespaceURI, qualifiedName, localName);
	}

	/**
	 * @return the text of this element.
	 */
	public String getText() {
		return getTextContent();
	}

	/**
	 * @param localName    local name of the children.
	 * @param namespaceURI namespace of the children.
	 * @return the direct child elements with that local name and namespace.
	 */
	public NodeList getChildrenByTagName(String localName, String namespaceURI) {
		List<Node> children = new ArrayList<>();
		for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
			if (localName.equals(child.getLocalName()) && Objects.equals(namespaceURI, child.getNamespaceURI())) {
				children.add(child);
			}
		}
		return new NodeList() {
			public Node item(int index) {
				return (index < children.size()) ? children.get(index) : null;
			}

			public int getLength() {
				return children.size();
			}
		};
	}
}
