/*
 * Builds a descriptive title from the input payload, sets it on the flow instance, records it in
 * the audit trail and then checkpoints. When no command identifier is found, the title stays the
 * bare default.
 */
package daldalor.bulkrequest;

import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPELXExecLet;
import com.oracle.bpel.client.BPELFault;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

/**
 * Set the instance title to something descriptive.
 */
public class ExecLetBxExe0 extends BPELXExecLet {

	public void execute() throws BPELFault {
		String title = "BulkRequest";
		XMLElement commandNumber = (XMLElement) getVariableData("inputVariable", "payload", "ns22:commandIdentifier");
		if (commandNumber != null) {
			title += ": " + commandNumber.getText();
			XMLElement utilityDeviceIds = (XMLElement) getVariableData("inputVariable", "payload", "ns22:utilityDeviceIds");
			NodeList deviceList = utilityDeviceIds.getElementsByTagNameNS("http://xmlns.oracle.com/ouaf/ssn",
					"utilityDeviceIdentifierNumber");
			// No space comes before the parenthesis, so identifier C1 with three device numbers
			// gives the title "BulkRequest: C1(Size = 3)".
			String appendSize = String.format("(Size = %1$s)", deviceList.getLength());
			title += appendSize;
		}
		setFlowInstanceTitle(title);
		addAuditTrailEntry("Title = " + title);
		checkpoint();
	}
}
