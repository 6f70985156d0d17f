package com.oracle.d1.soa;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;

/**
 * Common methods to compute and manipulate date/time instances.
 */
public class DateTimeCalc {

	/**
	 * Time duration between <i>now</i> and another instant.
	 * <p>
	 * The incoming instant can be local or include an offset.
	 * 
	 * @param dateTime String representing an instant.
	 * @return Time duration from <i>now</i> to the supplied instant. A value of
	 *         <code>null</code> means unparseable or not a valid date-time.
	 * 
	 * @see java.time.LocalDateTime#parse(CharSequence)
	 * @see java.time.ZonedDateTime#parse(CharSequence)
	 */
	static public Duration durationUntil(String dateTime) {
		// Stays null for null, empty or unparseable text; a later instant gives a positive
		// duration.
		Duration duration = null;
		if ((dateTime != null) && (dateTime.length() > 0)) {
			try {
				// A '+' or a trailing "Z" picks the zoned parser; a negative offset fails the
				// local parse and lands in the catch below.
				if (dateTime.contains("+") || dateTime.endsWith("Z")) {
					ZonedDateTime then = ZonedDateTime.parse(dateTime);
					duration = Duration.between(ZonedDateTime.now(), then);
				} else {
					LocalDateTime then = LocalDateTime.parse(dateTime);
					// Offset-free text is compared with now in the system default zone.
					duration = Duration.between(LocalDateTime.now(), then);
				}
			} catch (DateTimeParseException ex) {
				// Retry with an explicit offset pattern, with or without a colon in the offset
				if (dateTime.length() >= 23) {
					DateTimeFormatter dateFormatter;
					// The third character from the end is the offset colon, as in "-05:00";
					// "-0500" has a digit there. Seconds may have a fraction.
					if (dateTime.charAt(dateTime.length() - 3) == ':') {
						dateFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
					} else {
						dateFormatter = new DateTimeFormatterBuilder().append(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
								.appendPattern("Z").toFormatter();
					}
					try {
						ZonedDateTime then = ZonedDateTime.parse(dateTime, dateFormatter);
						duration = Duration.between(ZonedDateTime.now(), then);
					} catch (DateTimeParseException fex) {
						// fall through
					}
				}
			}
		}
		return duration;
	}

	/**
	 * Compute instant based on current time plus an ISO-8601 Duration string.
	 * 
	 * @param isoDuration the string to be parsed.
	 * @return the resulting instant in local time, or <code>null</code> if
	 *         <code>isoDuration</code> is empty or unparseable.
	 */
	static public String timeWhen(String isoDuration) {
		String dateTime = null;
		if ((isoDuration != null) && (isoDuration.length() > 0)) {
			try {
				Duration duration = Duration.parse(isoDuration);
				// Duration.parse takes days and smaller units only, so "PT36H" adds one day and
				// twelve hours; the result has no offset.
				LocalDateTime when = LocalDateTime.now().plus(duration);
				dateTime = DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(when);
			} catch (DateTimeParseException ex) {
				// fall through
			}
		}
		return dateTime;
	}
}
