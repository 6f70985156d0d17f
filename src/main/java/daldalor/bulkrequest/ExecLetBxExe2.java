package daldalor.bulkrequest;

import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPELXExecLet;
import com.oracle.bpel.client.BPELFault;
import com.oracle.d1.soa.DateTimeCalc;

import javax.xml.namespace.QName;

import oracle.xml.parser.v2.XMLElement;

/**
 * Set the expiration date & time on the command request.
 * <p>
 * Uses the <code>requestedDuration</code> to compute the absolute date & time
 * for the request to expire.
 * </p>
 * <p>
 * Modifies <code>commandRequest</code>.
 * </p>
 * 
 */
public class ExecLetBxExe2 extends BPELXExecLet {

	public void execute() throws BPELFault {
		try {
			String reqAsString = null;

			// The variable value may be a plain string or an XML element.
			// We support both.
			Object requestedDuration = getVariableData("requestedDuration");
			// Any other type, or null, leaves reqAsString null and logs that no duration was
			// provided.
			if (requestedDuration instanceof String) {
				reqAsString = (String) requestedDuration;
			} else if (requestedDuration instanceof XMLElement) {
				XMLElement requestedInfo = (XMLElement) requestedDuration;
				if (requestedInfo != null) {
					reqAsString = requestedInfo.getTextContent();
				}
			}

			if ((reqAsString != null) && (reqAsString.length() > 0)) {
				// Expiration counts from now at this step, not from when the duration was
				// computed, and carries no offset.
				String dateTime = DateTimeCalc.timeWhen(reqAsString);
				if ((dateTime != null) && (dateTime.length() > 0)) {

					// Build an expirationDateTime element
					XMLElement request = (XMLElement) getVariableData("commandRequest", "/ns22:commandRequest");
					XMLElement expirationDateTimeElement = (XMLElement) request.getOwnerDocument()
							.createElementNS("http://xmlns.oracle.com/ouaf/ssn", "expirationDateTime");
					// Appended as the last child on each run, in the fixed ssn namespace rather
					// than the request's own.
					request.appendChild(expirationDateTimeElement);
					expirationDateTimeElement.appendChild(request.getOwnerDocument().createTextNode(dateTime));

					String msg = String.format("Set expiration time of %1$s", dateTime);
					// Read again so the audit entry shows commandRequest with the new element.
					addAuditTrailEntry(msg, getVariableData("commandRequest", "/ns22:commandRequest"));
				} else {
					addAuditTrailEntry(String.format("Unreadable duration %1$s", reqAsString));
				}
			} else {
				addAuditTrailEntry("No requested duration provided.");
			}
		} catch (BPELFault bf) {
			addAuditTrailEntry(bf);
			String bfMsg = bf.getMessage();
			if ((bfMsg != null) && (bfMsg.length() > 0)) {
				addAuditTrailEntry(bfMsg);
			}
			throw bf;
		} catch (Throwable th) {
			addAuditTrailEntry(th);
			String msg = th.getMessage();
			if ((msg != null) && (msg.length() > 0)) {
				addAuditTrailEntry(th.getMessage());
			}
			// Faults are rethrown unchanged; any other error is wrapped under the namespace-less
			// name "Java_SetNextExpiration".
			throw new BPELFault(new QName(null, "Java_SetNextExpiration"), th);
		}
	}
}
