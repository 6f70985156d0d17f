package daldalor.bulkrequest;

import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPELXExecLet;

import java.util.Map;

import oracle.xml.parser.v2.XMLDocument;

import org.apache.xerces.parsers.DOMParser;

import org.xml.sax.InputSource;

/**
 * Does the engine's part: runs the process's three steps on one instance and
 * prints its title and audit trail.
 */
public class BulkRequestProcess {

	/**
	 * @param args the bulk request file and the command request file.
	 * @throws Exception a fault of a step, or an unreadable file.
	 */
	static public void main(String[] args) throws Exception {
		BPELXExecLet.Instance instance = newInstance();
		instance.variables.put("inputVariable", Map.of("payload", parse(new InputSource(args[0])).getDocumentElement()));
		instance.variables.put("commandRequest", parse(new InputSource(args[1])).getDocumentElement());
		try {
			new ExecLetBxExe0().run(instance);
			new ExecLetBxExe1().run(instance);
			new ExecLetBxExe2().run(instance);
		} finally {
			System.out.println("Title: " + instance.title);
			instance.auditTrail.forEach(System.out::println);
		}
	}

	/**
	 * @return an instance with the namespace prefixes of the process.
	 */
	static BPELXExecLet.Instance newInstance() {
		BPELXExecLet.Instance instance = new BPELXExecLet.Instance();
		instance.namespaces.put("ns22", "http://xmlns.oracle.com/ouaf/ssn");
		return instance;
	}

	/**
	 * @return the document, made of XMLElements.
	 */
	static XMLDocument parse(InputSource source) throws Exception {
		DOMParser parser = new DOMParser();
		parser.setProperty("http://apache.org/xml/properties/dom/document-class-name", XMLDocument.class.getName());
		parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
		parser.parse(source);
		return (XMLDocument) parser.getDocument();
	}
}
