/*
 * Parses an ISO 8601 timestamp with second precision into a Calendar, first reshaping it into the
 * form that the SimpleDateFormat Z pattern accepts.
 */
package uk.co.senab.blueNotify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class IsoDateParser {
	public static Calendar parseDate(String value) throws ParseException {
		Calendar c = GregorianCalendar.getInstance();

		value = value.replace("Z", "+00:00");

		try {
			// Removes the colon at index 22 of the offset, so a trailing Z, made +00:00 above,
			// ends up as +0000; any input shorter than 23 characters raises ParseException.
			value = value.substring(0, 22) + value.substring(23);
		} catch (IndexOutOfBoundsException e) {
			throw new ParseException("Invalid length", 0);
		}
		Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(value);
		c.setTime(date);

		return c;
	}
}
