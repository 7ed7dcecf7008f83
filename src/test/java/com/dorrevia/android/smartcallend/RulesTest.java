package com.dorrevia.android.smartcallend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

/** The rules under the jobs: blacklist patterns, number names, day counts, memo order, number formats. */
public class RulesTest extends AppCase {

	@Test
	public void blacklistPatterns() {
		set("blacklist", "0101234567, 0202*, *9999, *555*");
		assertTrue(smartCallEndContacts.isOnBlackList("0101234567", prefs));
		assertTrue(smartCallEndContacts.isOnBlackList("0202111333", prefs));
		assertTrue(smartCallEndContacts.isOnBlackList("0107779999", prefs));
		assertTrue(smartCallEndContacts.isOnBlackList("0105551212", prefs));
		assertFalse(smartCallEndContacts.isOnBlackList("0301112222", prefs));
		assertFalse(smartCallEndContacts.isOnBlackList("0129990202", prefs));
		assertFalse(smartCallEndContacts.isOnBlackList("1234567", prefs));
		assertFalse(smartCallEndContacts.isOnBlackList("", prefs));
	}

	@Test
	public void phoneHeadNames() {
		assertEquals("범죄 신고", smartCallEndContacts.getPhoneHead(app, "112"));
		assertEquals("지역:서울", smartCallEndContacts.getPhoneHead(app, "0212345678"));
		assertEquals("지역:서울은평/마포/서대문", smartCallEndContacts.getPhoneHead(app, "023456789"));
		assertEquals("지역:부산금정/동래/해운대", smartCallEndContacts.getPhoneHead(app, "0515551234"));
		assertEquals("지역:제주", smartCallEndContacts.getPhoneHead(app, "0647221234"));
		assertEquals("휴대전화", smartCallEndContacts.getPhoneHead(app, "01012345678"));
		assertEquals("인터넷전화", smartCallEndContacts.getPhoneHead(app, "07012345678"));
		assertEquals("수신자부담", smartCallEndContacts.getPhoneHead(app, "0801234567"));
		assertEquals("고객센터", smartCallEndContacts.getPhoneHead(app, "15881234"));
		assertEquals("국제전화/스팸확인후통화", smartCallEndContacts.getPhoneHead(app, "00112345"));
		assertEquals("알수없는번호", smartCallEndContacts.getPhoneHead(app, "12345"));
	}

	private static long millis(LocalDate day) {
		return day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@Test
	public void daysFromTodayAcrossAYearsEnd() {
		LocalDate today = LocalDate.now();
		for (LocalDate day : new LocalDate[] { today.withDayOfYear(1).minusDays(1), today.plusYears(1).withDayOfYear(1), today.minusYears(2) }) {
			assertEquals(String.valueOf(ChronoUnit.DAYS.between(day, today)), smartCallEndContacts.GetDifferenceOfDate(String.valueOf(millis(day))));
		}
		for (LocalDate day : new LocalDate[] { today.withDayOfYear(1).minusDays(1), today.minusDays(40), today.plusDays(40) }) {
			assertEquals(ChronoUnit.DAYS.between(day, today), smartCallEndContacts.GetDifferenceOfDate(day.getYear(), day.getMonthValue(), day.getDayOfMonth()));
		}
	}

	@Test
	public void yearInWhichADayComesNext() {
		assertEquals(2026, smartCallEndContacts.getThisYear(2026, 3, 10, 4, 5));
		assertEquals(2027, smartCallEndContacts.getThisYear(2026, 3, 10, 3, 9));
		LocalDate today = LocalDate.now();
		for (int month = 1; month <= 12; month++) {
			int next = MonthDay.of(month, 1).isBefore(MonthDay.from(today)) ? today.getYear() + 1 : today.getYear();
			assertEquals(next, smartCallEndContacts.getThisYear(month, 1));
		}
	}

	@Test
	public void calendarMemosFarthestFirst() {
		LocalDate today = LocalDate.now();
		event("near", "0101234", millis(today.minusDays(2)));
		event("far", "0101234", millis(today.minusDays(10)));
		event("future", "0101234", millis(today.plusDays(5)));
		event("other", "0209999", millis(today));
		String[][] memos = smartCallEndContacts.getCalendar(app, "0101234");
		assertEquals(3, memos.length);
		assertArrayEquals(new String[] { "far", "future", "near" }, new String[] { memos[0][1], memos[1][1], memos[2][1] });
		assertEquals("-5", memos[1][2]);

		for (int i = 0; i < 20; i++) {
			event("more", "0101234", millis(today.minusDays(i)));
		}
		assertEquals(21, smartCallEndContacts.getCalendar(app, "0101234").length);
	}

	@Test
	public void numberSplitAndFormats() {
		assertArrayEquals(new String[] { "010", "1234", "5678" }, smartUtils.getSplitTellNo("010-1234-5678"));
		assertArrayEquals(new String[] { "0505", "123", "4567" }, smartUtils.getSplitTellNo("05051234567"));
		assertArrayEquals(new String[] { "", "", "" }, smartUtils.getSplitTellNo("12345"));
		assertEquals("02-1234-5678", smartUtils.getTellNoFormat("0212345678"));
		assertEquals("12345", smartUtils.getTellNoFormat("12345"));
		assertEquals("2024-03-07", smartUtils.getDateString(2024, 3, 7));
		assertEquals("2024-12-17 09:05", smartUtils.getDateString(2024, 12, 17, 9, 5));
		assertEquals("20240307", smartUtils.getDateYYYYMMDD(2024, 3, 7));
		assertEquals("", smartUtils.nvl(null));
		assertEquals("a b", smartUtils.nvl(" a b "));
	}
}
