/*
 * Stand-in for the BPEL engine, which is an application server that no
 * registry serves: the base of a Java step, holding the one instance it runs
 * on. Queries are XPath 1.0 with the variable's element as context node.
 */
package com.collaxa.cube.engine.ext.bpel.v1.nodes;

import com.oracle.bpel.client.BPELFault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * A Java step of a BPEL process.
 */
public abstract class BPELXExecLet {

	/**
	 * One instance of the process: its variables (a message variable being a map
	 * of part name to element), the namespace prefixes of the process, its title
	 * and its audit trail.
	 */
	static public class Instance {
		public final Map<String, Object> variables = new HashMap<>();
		public final Map<String, String> namespaces = new HashMap<>();
		public final List<String> auditTrail = new ArrayList<>();
		public String title;
	}

	private Instance instance;

	/**
	 * Runs the step on one instance, as the engine does.
	 * 
	 * @param instance the instance of the process.
	 * @throws BPELFault the fault the step raises.
	 */
	public void run(Instance instance) throws BPELFault {
		this.instance = instance;
		execute();
	}

	/**
	 * The work of the step.
	 * 
	 * @throws BPELFault the fault the step raises.
	 */
	public abstract void execute() throws BPELFault;

	protected Object getVariableData(String name) throws BPELFault {
		return instance.variables.get(name);
	}

	protected Object getVariableData(String name, String query) throws BPELFault {
		return select((Node) instance.variables.get(name), query);
	}

	protected Object getVariableData(String name, String part, String query) throws BPELFault {
		return select((Node) ((Map<?, ?>) instance.variables.get(name)).get(part), query);
	}

	protected void setVariableData(String name, Object value, boolean validate) {
		instance.variables.put(name, value);
	}

	protected void setFlowInstanceTitle(String title) {
		instance.title = title;
	}

	protected void addAuditTrailEntry(String message) {
		instance.auditTrail.add(message);
	}

	protected void addAuditTrailEntry(String message, Object details) {
		String text = String.valueOf(details);
		if (details instanceof Node) {
			Node node = (Node) details;
			LSSerializer serializer = ((DOMImplementationLS) node.getOwnerDocument().getImplementation())
					.createLSSerializer();
			serializer.getDomConfig().setParameter("xml-declaration", false);
			text = serializer.writeToString(node);
		}
		instance.auditTrail.add(message + "\n" + text);
	}

	protected void addAuditTrailEntry(Throwable error) {
		instance.auditTrail.add(error.toString());
	}

	protected void checkpoint() {
		// An instance here lives only as long as its run: nothing to persist.
	}

	/**
	 * @return the first node the query selects from the context node, or
	 *         <code>null</code>.
	 */
	private Object select(Node context, String query) throws BPELFault {
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				return instance.namespaces.getOrDefault(prefix, XMLConstants.NULL_NS_URI);
			}

			public String getPrefix(String namespaceURI) {
				return null;
			}

			public Iterator<String> getPrefixes(String namespaceURI) {
				return null;
			}
		});
		try {
			return xpath.evaluate(query, context, XPathConstants.NODE);
		} catch (XPathExpressionException ex) {
			throw new BPELFault(new QName("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "selectionFailure"), ex);
		}
	}
}
