/*
 * Checks TimeConverter's conversion, comparison and formatting, including the empty and zero
 * values that mean no time.
 */
package bigbrother;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

public class TimeConverterTest {

	@Test
	public void adTimesConvertCompareAndFormat() {
		assertEquals(0, TimeConverter.ADtoLong("0"));
		// 134405568000000000 / 10000 = 13440556800000, minus 11644473600000 = 1796083200000.
		assertEquals(1796083200000L, TimeConverter.ADtoLong("134405568000000000"));

		assertEquals("5", TimeConverter.getLargerTime("", "5"));
		assertEquals("7", TimeConverter.getLargerTime("7", ""));
		assertEquals("134405568000000000", TimeConverter.getLargerTime("134405568000000000", "99"));

		assertEquals("", TimeConverter.formatDate(""));
		assertEquals("", TimeConverter.formatDate("0"));
		TimeZone zone = TimeZone.getDefault();
		try {
			// formatDate uses the default time zone, so UTC fixes its output, and finally restores
			// the zone for later tests.
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			assertEquals("2026-12-01 00:00", TimeConverter.formatDate("1796083200000"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
