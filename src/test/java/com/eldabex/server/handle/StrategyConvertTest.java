package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.model.LoopStrategy;
import com.eldabex.server.model.LoopStrategyProgram;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;

/** The weekly playback calendar. */
public class StrategyConvertTest {

	/** Day 0 is Monday 1 January 2024. */
	private static Date day(int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2024, Calendar.JANUARY, 1 + day);
		return calendar.getTime();
	}

	private static int index(Date date) {
		return (int) Math.round((date.getTime() - day(0).getTime()) / 86400000.0);
	}

	/** Plays program "hour" on the weekdays of the mask (Monday = 1) from that hour to the next. */
	private static LoopStrategy strategy(int first, int last, int weekDays, int hour) {
		LoopStrategy strategy = new LoopStrategy();
		strategy.setStartDate(day(first));
		strategy.setStopDate(day(last));
		strategy.setWeekDays(weekDays);
		strategy.setStartTime(hour * 3600);
		strategy.setStopTime(hour * 3600 + 3600);
		LoopStrategyProgram entry = new LoopStrategyProgram();
		entry.setProgramId(hour);
		strategy.getPrograms().add(entry);
		return strategy;
	}

	/** The hours played on each date, as the calendar gives them. */
	private static String calendar(List<XmlLoopDateRange> ranges) {
		TreeMap<Integer, String> dates = new TreeMap<>();
		int previous = -1;
		for (XmlLoopDateRange range : ranges) {
			int first = index(range.getLoopDateRange().getStartDate());
			assertTrue("ranges out of order", first > previous);
			previous = first;
			for (int date = first; date <= index(range.getLoopDateRange().getStopDate()); date++) {
				XmlLoopDateRangeDay day = range.getXmlLoopDateRangeDays().get((date - first) % 7);
				StringBuilder hours = new StringBuilder();
				if (day.getXmlLoopTimeRanges() != null)
					for (XmlLoopTimeRange time : day.getXmlLoopTimeRanges())
						hours.append(time.getLoopTimeRange().getStartTime() / 3600).append("/")
								.append(time.getLoopTimeRangePrograms().get(0).getProgramId()).append(" ");
				assertNull("date " + date + " twice", dates.put(date, hours.toString().trim()));
			}
		}
		return dates.toString();
	}

	/** The same, worked out date by date from the strategies. */
	private static String expected(List<LoopStrategy> strategies) {
		TreeMap<Integer, TreeSet<Integer>> dates = new TreeMap<>();
		for (LoopStrategy strategy : strategies)
			for (int date = index(strategy.getStartDate()); date <= index(strategy.getStopDate()); date++) {
				dates.computeIfAbsent(date, d -> new TreeSet<>());
				if ((strategy.getWeekDays() & (1 << (date % 7))) != 0)
					dates.get(date).add(strategy.getStartTime() / 3600);
			}
		TreeMap<Integer, String> text = new TreeMap<>();
		dates.forEach((date, hours) -> {
			StringBuilder played = new StringBuilder();
			for (int hour : hours)
				played.append(hour).append("/").append(hour).append(" ");
			text.put(date, played.toString().trim());
		});
		return text.toString();
	}

	// compute the weekly playback calendar
	@Test
	public void computesTheDaysOfOneStrategy() {
		// Monday 1 to Wednesday 3 January, Mondays only
		List<XmlLoopDateRange> ranges = new StrategyConvert().convertToXmlLoopDateRangeList(Arrays.asList(strategy(0, 2, 1, 8)));
		assertEquals(1, ranges.size());
		assertEquals(day(2), ranges.get(0).getLoopDateRange().getStopDate());
		assertEquals(3, ranges.get(0).getXmlLoopDateRangeDays().size());
		assertEquals(1, ranges.get(0).getXmlLoopDateRangeDays().get(0).getLoopDateRangeDay().getSequenceNum());
		assertEquals("{0=8/8, 1=, 2=}", calendar(ranges));
	}

	// overlapping strategies are split into sorted ranges whose days merge by weekday
	@Test
	public void splitsAndMergesOverlappingStrategies() {
		StrategyConvert convert = new StrategyConvert();
		LoopStrategy[][] cases = {
				// the second overlaps the end of the first, starts inside it, ends with it, starts with it
				{ strategy(0, 9, 1, 14), strategy(4, 19, 127, 8) },
				{ strategy(4, 9, 120, 8), strategy(0, 9, 37, 9) },
				{ strategy(0, 9, 89, 8), strategy(4, 9, 26, 9) },
				{ strategy(0, 19, 73, 8), strategy(0, 9, 77, 9) },
				// a third touching the end of another, and one that misses a range on both sides
				{ strategy(0, 9, 89, 8), strategy(6, 10, 1, 9), strategy(9, 14, 99, 10) },
				{ strategy(18, 18, 86, 8), strategy(0, 0, 57, 9), strategy(8, 19, 27, 10) } };
		for (LoopStrategy[] strategies : cases)
			assertEquals(expected(Arrays.asList(strategies)), calendar(convert.convertToXmlLoopDateRangeList(Arrays.asList(strategies))));

		assertEquals(0, StrategyConvert.getQuot(null, day(0)));
	}
}
