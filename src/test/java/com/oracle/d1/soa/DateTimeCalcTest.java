/*
 * Checks DateTimeCalc from outside. durationUntil must read one instant written as local time or
 * in several offset styles, with or without milliseconds. timeWhen must turn an ISO-8601 duration
 * into a local date-time that far ahead. Both must answer null for null, empty or unreadable text.
 */
package com.oracle.d1.soa;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Durations until a date-time, and date-times a duration from now.
 */
class DateTimeCalcTest {

	/**
	 * Shows the instant at the given offset, with pattern added after the seconds: "xxx" gives
	 * -05:00, "xx" gives -0500, and "X" at offset Z gives Z.
	 */
	static String format(ZonedDateTime when, String offset, String pattern) {
		return when.withZoneSameInstant(ZoneOffset.of(offset))
				.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss" + pattern));
	}

	@Test
	void durationUntilLocalOrOffsetTime() {
		// Nanos are dropped so every text names the same second; the window from five hours less
		// five seconds up to five hours covers the time that passes between the two now() calls.
		ZonedDateTime then = ZonedDateTime.now().plusHours(5).withNano(0);
		String local = then.toLocalDateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
		for (String text : List.of(local, format(then, "+01:00", "xxx"), format(then, "-05:00", "xxx"),
				format(then, "-05:00", "xx"), format(then, "Z", "X"), format(then, "-05:00", ".SSSxxx"),
				format(then, "-05:00", ".SSSxx"))) {
			Duration duration = DateTimeCalc.durationUntil(text);
			assertTrue(duration.compareTo(Duration.ofHours(5).minusSeconds(5)) > 0
					&& duration.compareTo(Duration.ofHours(5)) <= 0, text);
		}
	}

	@Test
	void timeWhenAddsDurationToNow() {
		LocalDateTime when = LocalDateTime.parse(DateTimeCalc.timeWhen("PT36H"));
		// A minute of slack either way covers the clock moving between timeWhen and this check.
		assertTrue(Duration.between(LocalDateTime.now().plusHours(36), when).abs().getSeconds() < 60);
	}

	@Test
	void unreadableTextGivesNull() {
		for (String text : Arrays.asList(null, "", "soon", "the day after tomorrow, please")) {
			assertNull(DateTimeCalc.durationUntil(text), text);
			assertNull(DateTimeCalc.timeWhen(text), text);
		}
	}
}
