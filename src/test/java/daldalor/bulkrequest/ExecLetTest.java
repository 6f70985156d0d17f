/*
 * Runs the three steps directly on an instance from BulkRequestProcess.newInstance, with inputs
 * parsed the way the example parses them, then reads back the title, audit trail and variables.
 * Step 0 titles the instance from the bulk request. Step 1 turns its expirationDateTime into
 * requestedDuration text. Step 2 appends an expirationDateTime to commandRequest from
 * requestedDuration. Audit entries pile up on one instance unless a test replaces it.
 */
package daldalor.bulkrequest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPELXExecLet;
import com.oracle.bpel.client.BPELFault;

import java.io.StringReader;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import org.xml.sax.InputSource;

/**
 * The three steps, run on one instance as the example joins them.
 */
class ExecLetTest {

	static final String SSN = "http://xmlns.oracle.com/ouaf/ssn";

	/**
	 * JUnit makes a new test object for each test method, so each test starts from an empty
	 * instance.
	 */
	BPELXExecLet.Instance instance = BulkRequestProcess.newInstance();

	static Element element(String xml) throws Exception {
		return BulkRequestProcess.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	void bulkRequest(String children) throws Exception {
		// The bulk request goes in as the payload part of a map-valued message variable, the same
		// shape main gives inputVariable.
		instance.variables.put("inputVariable",
				Map.of("payload", element("<bulkRequest xmlns='" + SSN + "'>" + children + "</bulkRequest>")));
	}

	/**
	 * Sets both variables step 2 reads and then runs it; requestedDuration may be text, an element
	 * or null.
	 */
	void commandRequest(Object requestedDuration) throws Exception {
		instance.variables.put("commandRequest", element("<commandRequest xmlns='" + SSN + "'/>"));
		instance.variables.put("requestedDuration", requestedDuration);
		new ExecLetBxExe2().run(instance);
	}

	@Test
	void titleCountsDevicesAtAnyDepth() throws Exception {
		// Devices sit one, two and three levels below utilityDeviceIds, and all three are counted.
		bulkRequest("<commandIdentifier>42</commandIdentifier><utilityDeviceIds>"
				+ "<utilityDeviceIdentifierNumber>1</utilityDeviceIdentifierNumber><a>"
				+ "<utilityDeviceIdentifierNumber>2</utilityDeviceIdentifierNumber><b>"
				+ "<utilityDeviceIdentifierNumber>3</utilityDeviceIdentifierNumber></b></a></utilityDeviceIds>");
		new ExecLetBxExe0().run(instance);
		assertEquals("BulkRequest: 42(Size = 3)", instance.title);
		assertEquals(List.of("Title = BulkRequest: 42(Size = 3)"), instance.auditTrail);
	}

	@Test
	void titleWithoutCommandIdentifier() throws Exception {
		// With no commandIdentifier the title has neither identifier nor size, although
		// utilityDeviceIds is present.
		bulkRequest("<utilityDeviceIds/>");
		new ExecLetBxExe0().run(instance);
		assertEquals("BulkRequest", instance.title);
	}

	@Test
	void requestedDurationUntilFutureExpiration() throws Exception {
		bulkRequest("<expirationDateTime>" + LocalDateTime.now().plusHours(2) + "</expirationDateTime>");
		new ExecLetBxExe1().run(instance);
		Duration duration = Duration.parse((String) instance.variables.get("requestedDuration"));
		// The expiration is written as local time two hours ahead, so the result falls just under
		// two hours; the lower bound leaves a minute for time spent running the step.
		assertTrue(duration.compareTo(Duration.ofMinutes(119)) > 0 && duration.compareTo(Duration.ofHours(2)) < 0);
		assertTrue(instance.auditTrail.get(0).startsWith("Computed duration of " + duration));
	}

	@Test
	void requestedDurationAuditsWhatItCannotUse() throws Exception {
		String twice = "<expirationDateTime>2099-01-01T00:00:00</expirationDateTime>";
		// Each key is the content of one bulk request, and each value is the single audit entry
		// expected for it. A duplicated expirationDateTime is reported as not provided, just like
		// a missing one.
		Map<String, String> audits = Map.of(
				"<expirationDateTime>2001-01-01T00:00:00</expirationDateTime>",
				"Requested expiration time not in the future: \"2001-01-01T00:00:00\"",
				"<expirationDateTime>soon</expirationDateTime>", "Unreadable expiration time: \"soon\"",
				"<commandIdentifier>42</commandIdentifier>", "No expiration time provided.",
				twice + twice, "No expiration time provided.",
				"", "Incomplete bulkRequest element");
		for (Map.Entry<String, String> audit : audits.entrySet()) {
			// A fresh instance per case keeps each audit trail to that case's one entry.
			instance = BulkRequestProcess.newInstance();
			bulkRequest(audit.getKey());
			new ExecLetBxExe1().run(instance);
			assertEquals(List.of(audit.getValue()), instance.auditTrail, audit.getKey());
			assertNull(instance.variables.get("requestedDuration"));
		}
	}

	@Test
	void expirationAppendedToCommandRequest() throws Exception {
		commandRequest("PT36H");
		NodeList expirations = ((Element) instance.variables.get("commandRequest"))
				.getElementsByTagNameNS(SSN, "expirationDateTime");
		assertEquals(1, expirations.getLength());
		LocalDateTime when = LocalDateTime.parse(expirations.item(0).getTextContent());
		assertTrue(Duration.between(LocalDateTime.now().plusHours(36), when).abs().getSeconds() < 60);
		assertTrue(instance.auditTrail.get(0).contains("<expirationDateTime>"));
	}

	@Test
	void expirationFromDurationElementOrNone() throws Exception {
		commandRequest(element("<requestedDuration>PT1H</requestedDuration>"));
		// The entry is removed so the next two runs on this same instance can be checked together.
		assertTrue(instance.auditTrail.remove(0).startsWith("Set expiration time of "));
		commandRequest("soon");
		commandRequest(null);
		assertEquals(List.of("Unreadable duration soon", "No requested duration provided."), instance.auditTrail);
	}

	@Test
	void errorsThatAreNoFaultBecomeNamedFaults() throws Exception {
		// The fault name has no namespace, so the message is the bare name. Step 1 here has no
		// inputVariable, and step 2 gets a bulkRequest root where it expects commandRequest.
		assertEquals("Java_InitDuration",
				assertThrows(BPELFault.class, () -> new ExecLetBxExe1().run(instance)).getMessage());
		instance.variables.put("commandRequest", element("<bulkRequest xmlns='" + SSN + "'/>"));
		instance.variables.put("requestedDuration", "PT1H");
		assertEquals("Java_SetNextExpiration",
				assertThrows(BPELFault.class, () -> new ExecLetBxExe2().run(instance)).getMessage());
	}
}
