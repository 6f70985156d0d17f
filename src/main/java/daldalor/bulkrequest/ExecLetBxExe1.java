/*
 * Reads the expirationDateTime child of the bulk request and measures the time from now until it
 * with DateTimeCalc.durationUntil. A future instant is stored as ISO-8601 text in
 * requestedDuration. A missing, unreadable or non-future value only adds an audit entry. Any
 * failure is audited and then surfaces as a BPELFault.
 */
package daldalor.bulkrequest;

import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPELXExecLet;
import com.oracle.bpel.client.BPELFault;
import com.oracle.d1.soa.DateTimeCalc;

import java.time.Duration;

import javax.xml.namespace.QName;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

/**
 * Find out if the <i>expirationDateTime</i> is reasonable.
 * 
 * <p>
 * This code sets <i>requestedDuration</i> to left over duration to the
 * expiration date & time.
 * </p>
 */
public class ExecLetBxExe1 extends BPELXExecLet {

	public void execute() throws BPELFault {
		try {
			XMLElement bulkRequest = (XMLElement) getVariableData("inputVariable", "payload", "/ns22:bulkRequest");

			if (bulkRequest.hasChildNodes()) {
				NodeList childWithName = bulkRequest.getChildrenByTagName("expirationDateTime",
						bulkRequest.getNamespaceURI());
				String expirationTime = null;
				// Exactly one matching direct child is required. Zero or several leave the time
				// unset, which is reported as not provided.
				if (childWithName.getLength() == 1) {
					XMLElement node = (XMLElement) childWithName.item(0);
					expirationTime = (node != null) ? node.getTextContent() : null;
				}
				if ((expirationTime != null) && (expirationTime.length() > 0)) {
					expirationTime = expirationTime.trim();
					Duration duration = DateTimeCalc.durationUntil(expirationTime);
					if (duration != null) {
						// A zero or past duration is only audited, and requestedDuration keeps
						// whatever value it had.
						if (duration.isNegative() || duration.isZero()) {
							String msg = String.format("Requested expiration time not in the future: \"%1$s\"",
									expirationTime);
							addAuditTrailEntry(msg);
						} else {
							// Duration.toString gives ISO-8601 text, so ninety minutes is stored
							// as "PT1H30M", a form that DateTimeCalc.timeWhen parses back.
							setVariableData("requestedDuration", duration.toString(), false);
							String msg = String.format("Computed duration of %1$s from expiration time %2$s.", duration,
									expirationTime);
							addAuditTrailEntry(msg, getVariableData("requestedDuration"));
						}
					} else {
						String msg = String.format("Unreadable expiration time: \"%1$s\"", expirationTime);
						addAuditTrailEntry(msg);
					}
				} else {
					addAuditTrailEntry("No expiration time provided.");
				}
			} else {
				addAuditTrailEntry("Incomplete bulkRequest element");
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
			// Any other error is wrapped in a BPELFault named Java_InitDuration with the original
			// throwable as its cause.
			throw new BPELFault(new QName(null, "Java_InitDuration"), th);
		}
	}
}
