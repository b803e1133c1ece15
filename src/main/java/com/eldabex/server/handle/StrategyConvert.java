/*
 * Turns loop strategies into date ranges that each carry seven day entries of time windows. A
 * strategy is a date span with a weekday bit mask, one daily time window and its programs.
 * convertToXmlLoopDateRangeList converts each strategy with convertToXmlLoopDateRange and folds it
 * into the ranges built so far. Wherever the new range meets a stored one,
 * combinToXmlDateRangeList splits both into shared and leftover pieces, and combinDays joins the
 * time windows of a shared piece weekday by weekday. Each day list is indexed from its own range's
 * start weekday, so any piece starting on another date gets a list rotated with getDateWeek.
 * Finally, ranges shorter than a week are trimmed to their own dates and the list is sorted by
 * start date.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.LoopDateRange;
import com.eldabex.server.model.LoopDateRangeDay;
import com.eldabex.server.model.LoopStrategy;
import com.eldabex.server.model.LoopStrategyProgram;
import com.eldabex.server.model.LoopTimeRange;
import com.eldabex.server.model.LoopTimeRangeProgram;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class StrategyConvert {
	protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	protected static String strategyXmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config></config>";

	/**
	 * Formats a count of seconds as hours, minutes and seconds with two-digit fields: 3725 gives
	 * 01:02:05. Hours do not wrap at a day, so 90000 gives 25:00:00.
	 */
	protected static String secondToString(int s) {
		return String.format("%02d:%02d:%02d", s / 3600, ((s % 3600) / 60), (s % 60));
	}

	/**
	 * Strategies are applied in list order, and each one is cut against the ranges left by those
	 * before it. The output therefore depends on the order of the input list.
	 */
	public List<XmlLoopDateRange> convertToXmlLoopDateRangeList(List<LoopStrategy> strategyList) {

		List<XmlLoopDateRange> xmlDateRangeList = new ArrayList<XmlLoopDateRange>();

		for (LoopStrategy stratery : strategyList) {
			XmlLoopDateRange xmlLoopDateRange = convertToXmlLoopDateRange(stratery);
				if (xmlLoopDateRange == null) {
					throw new IllegalArgumentException("invalid xmlLoopDateRange!");
				}
				// Holds the pieces of the current strategy that are not yet placed. It starts as
				// the whole converted range and shrinks or splits as each stored range takes its
				// overlap.
				List<XmlLoopDateRange> remainList = new ArrayList<XmlLoopDateRange>();
				remainList.add(xmlLoopDateRange);

				// The first strategy has nothing to meet, so it is stored as converted.
				if (xmlDateRangeList.size() > 0) {
					// 有旧策略
					List<XmlLoopDateRange> newXmlDateRangeList = new ArrayList<XmlLoopDateRange>();
					XmlLoopDateRange oldRange, newRange;
					List<XmlLoopDateRange> crossResult;
					// Each stored range is visited once, in stored order. Only the pieces that
					// came through the earlier stored ranges are tested against the next one.
					for (int i = 0; i < xmlDateRangeList.size(); i++) {
						oldRange = xmlDateRangeList.get(i);
						if (remainList.size() > 0) {
							List<XmlLoopDateRange> newRemainList = new ArrayList<XmlLoopDateRange>();
							boolean crossed = false;
							for (int j = 0; j < remainList.size(); j++) {
								newRange = remainList.get(j);
								// A piece apart from the old range goes on as it is, so the old
								// range is kept once (below) however many pieces miss it.
								if (newRange.getLoopDateRange().getStopDate().before(oldRange.getLoopDateRange().getStartDate())
										|| newRange.getLoopDateRange().getStartDate().after(oldRange.getLoopDateRange().getStopDate())) {
									newRemainList.add(newRange);
									continue;
								}
								// The test above is strict, so a piece that stops on the very date
								// the old range starts, or starts on the date it stops, counts as
								// crossing. combinToXmlDateRangeList has branches for that one-day
								// touch.
								crossed = true;
								// The call returns the pieces bound for the output and appends the
								// strategy's leftover pieces to newRemainList. That list becomes
								// the remaining list for the next stored range.
								crossResult = this.combinToXmlDateRangeList(newRange, oldRange, newRemainList);
								if (crossResult != null && crossResult.size() > 0) {
									newXmlDateRangeList.addAll(crossResult);
								}
							}
							// A crossed old range is not kept as it stands. Its parts come back
							// either through the call's result or through the remaining list.
							if (!crossed)
								newXmlDateRangeList.add(oldRange);
							remainList = newRemainList;
						} else {
							// Once no pieces are left, every further stored range is copied over
							// unchanged.
							newXmlDateRangeList.add(oldRange);
						}
					}

					// Pieces that crossed none of the stored ranges are appended at the end; the
					// sort below puts them in date order.
					if (remainList.size() > 0) {
						newXmlDateRangeList.addAll(remainList);
					}

					xmlDateRangeList = newXmlDateRangeList;
				} else {
					// With no stored ranges yet, the converted range is stored whole.
					xmlDateRangeList.add(xmlLoopDateRange);
				}
		}
		
		if (xmlDateRangeList != null) {
			for (XmlLoopDateRange xmlloopdate:xmlDateRangeList){
				// Counts whole days from start to stop. Because index 0 is the start date's
				// weekday, a range inside one week then keeps only day + 1 entries, which are
				// exactly its own dates. For a Monday to Wednesday range day is 2, indexes 6 down
				// to 3 are removed, and three entries remain.
				long day = getQuot(xmlloopdate.getLoopDateRange().getStopDate(), xmlloopdate.getLoopDateRange().getStartDate());
				// Ranges of seven or more days, and ranges whose stop precedes their start, keep
				// all seven entries.
				if (7 > day && day >= 0) {
					// Removing from the highest index down keeps the lower indexes in place. The
					// list held by the range is changed in place, not copied.
					for (int i = 6; i > day; i--) {
						xmlloopdate.getXmlLoopDateRangeDays().remove(i);
					}
				} 
			}			
			// Orders the merged ranges by start date, earliest first.
			Collections.sort(xmlDateRangeList, new Comparator<XmlLoopDateRange>() {
	            @Override
	            public int compare(XmlLoopDateRange o1, XmlLoopDateRange o2) {
	                return o1.getLoopDateRange().getStartDate().after(o2.getLoopDateRange().getStartDate()) ? 1 : -1;
	            }
	        });
		}
		
		return xmlDateRangeList;
	}

	/**
	 * The millisecond difference date1 - date2 in local time of the default time zone, so a
	 * daylight-saving change does not shorten or lengthen it, truncated to whole days. 36 hours gives 1, and
	 * negative values truncate toward zero. Any exception, such as one from a null date, is
	 * printed and 0 is returned, the same value as a same-day difference.
	 */
	public static long getQuot(Date date1, Date date2) {
		long quot = 0;
		try {
			TimeZone zone = TimeZone.getDefault();
			// Adding each instant's own zone offset turns both into local wall-clock time before
			// subtracting. Across a spring-forward night, two local midnights are 23 hours apart
			// in UTC, and the one-hour offset difference brings the gap back to 24 hours, which
			// gives 1.
			quot = (date1.getTime() + zone.getOffset(date1.getTime()))
					- (date2.getTime() + zone.getOffset(date2.getTime()));
			quot = quot / 1000 / 60 / 60 / 24;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return quot;
	}

	/**
	 * Splits an overlapping pair into pieces according to how their start and stop dates relate;
	 * newD comes from the strategy being added and oldD from the stored list. Shared pieces get
	 * their days from combinDays and go into the returned list. In most branches, pieces covering
	 * only newD's dates go to the caller's remainList so they can meet later stored ranges, and
	 * pieces covering only oldD's dates are returned. Edges are cut with getDayBefore and
	 * getDayAfter, so adjacent pieces share no date. Only the first matching branch runs; if none
	 * matches, nothing is returned or appended.
	 */
	protected List<XmlLoopDateRange> combinToXmlDateRangeList(XmlLoopDateRange newD, XmlLoopDateRange oldD,
			List<XmlLoopDateRange> remainList) {
		// remainList is extended in place rather than replaced, so null is rejected before any
		// work.
		if (remainList == null) {
			throw new IllegalArgumentException("invalid remainList!");
		}

		List<XmlLoopDateRange> crossList = new ArrayList<XmlLoopDateRange>();
		List<XmlLoopDateRange> crossResult = new ArrayList<XmlLoopDateRange>();
		List<XmlLoopDateRange> remainResult = new ArrayList<XmlLoopDateRange>();

		LoopDateRange newDr = newD.getLoopDateRange();
		LoopDateRange oldDr = oldD.getLoopDateRange();

		// These are the parents' own list objects. A piece that keeps its parent's start date
		// reuses the list directly rather than a copy.
		List<XmlLoopDateRangeDay> days1 = newD.getXmlLoopDateRangeDays();
		List<XmlLoopDateRangeDay> days2 = oldD.getXmlLoopDateRangeDays();

		Date startdate1 = newDr.getStartDate();
		Date startdate2 = oldDr.getStartDate();
		Date stopdate1 = newDr.getStopDate();
		Date stopdate2 = oldDr.getStopDate();

		// 交叉
		if (stopdate1.before(stopdate2) && startdate1.before(startdate2)
				&& stopdate1.getTime() == startdate2.getTime()) {

			// New ends on the day old begins. That single date gets the merged days, old continues
			// from the next day, and new keeps its dates up to the day before.
			XmlLoopDateRange xmlLoopDateRange = new XmlLoopDateRange();
			LoopDateRange date = new LoopDateRange();
			date.setStartDate(stopdate1);
			date.setStopDate(startdate2);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 合并天
			List<XmlLoopDateRangeDay> newXmlDays = this.combinDays(stopdate1, newD, oldD);
			xmlLoopDateRange.setXmlLoopDateRangeDays(newXmlDays);

			crossResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(this.getDayAfter(startdate2));
			date.setStopDate(stopdate2);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 偏移后的老天的组合
			List<XmlLoopDateRangeDay> newdays = new ArrayList<XmlLoopDateRangeDay>();
			int week1 = getDateWeek(startdate2);
			int week = getDateWeek(this.getDayAfter(startdate2));
			// dif is the weekday step from old's start to the next day, normally 1. A Friday-based
			// list thus becomes Saturday-based: entry 0 takes days2[1], the Saturday entry, and
			// entry 6 wraps to days2[0].
			int dif = ((week - week1) + 7) % 7;
			for (int a = 0; a < 7; a++) {
				newdays.add(days2.get((a + dif) % 7));
			}
			xmlLoopDateRange.setXmlLoopDateRangeDays(newdays);

			crossResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(startdate1);
			date.setStopDate(this.getDayBefore(stopdate1));
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);
			// This piece keeps new's start date, so days1 needs no rotation.
			xmlLoopDateRange.setXmlLoopDateRangeDays(days1);

			remainResult.add(xmlLoopDateRange);

		} else if (stopdate2.before(stopdate1) && startdate2.before(startdate1)
				&& stopdate2.getTime() == startdate1.getTime()) {

			// Old ends on the day new begins. The shared date is merged, new goes on from the next
			// day into remainList, and old keeps its dates up to the day before.
			XmlLoopDateRange xmlLoopDateRange = new XmlLoopDateRange();
			LoopDateRange date = new LoopDateRange();
			date.setStartDate(stopdate2);
			date.setStopDate(startdate1);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 合并天
			List<XmlLoopDateRangeDay> newXmlDays = this.combinDays(stopdate2, newD, oldD);
			xmlLoopDateRange.setXmlLoopDateRangeDays(newXmlDays);

			crossResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(this.getDayAfter(startdate1));
			date.setStopDate(stopdate1);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 偏移后的新天的组合
			List<XmlLoopDateRangeDay> newdays = new ArrayList<XmlLoopDateRangeDay>();
			int week1 = getDateWeek(startdate1);
			int week = getDateWeek(this.getDayAfter(startdate1));
			int dif = ((week - week1) + 7) % 7;
			for (int a = 0; a < 7; a++) {
				newdays.add(days1.get((a + dif) % 7));
			}
			xmlLoopDateRange.setXmlLoopDateRangeDays(newdays);

			remainResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(startdate2);
			date.setStopDate(this.getDayBefore(stopdate2));
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);
			xmlLoopDateRange.setXmlLoopDateRangeDays(days2);

			crossResult.add(xmlLoopDateRange);
		}

		// 新区域在老区域右侧
		else if (stopdate2.before(stopdate1) && startdate1.getTime() == startdate2.getTime()) {

			// Same start, old stops first. Old's whole span is shared and merged, and new's tail
			// after old's stop goes back to remainList.
			XmlLoopDateRange xmlLoopDateRange = new XmlLoopDateRange();
			LoopDateRange date = new LoopDateRange();
			date.setStartDate(startdate2);
			date.setStopDate(stopdate2);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 合并天
			List<XmlLoopDateRangeDay> newXmlDays = this.combinDays(startdate2, newD, oldD);
			xmlLoopDateRange.setXmlLoopDateRangeDays(newXmlDays);

			crossResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(this.getDayAfter(stopdate2));
			date.setStopDate(stopdate1);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 偏移后的新天的组合
			List<XmlLoopDateRangeDay> newdays = new ArrayList<XmlLoopDateRangeDay>();
			int week1 = getDateWeek(startdate1);
			int week = getDateWeek(this.getDayAfter(stopdate2));
			// week1 is new's start weekday. For a Monday start and a tail from Thursday, dif is 3,
			// so entry 0 takes days1[3], the Thursday entry.
			int dif = ((week - week1) + 7) % 7;
			for (int a = 0; a < 7; a++) {
				newdays.add(days1.get((a + dif) % 7));
			}
			xmlLoopDateRange.setXmlLoopDateRangeDays(newdays);

			remainResult.add(xmlLoopDateRange);
		} else if (startdate2.after(startdate1) && stopdate1.getTime() == stopdate2.getTime()) {

			// Old starts later and both stop together. Old's whole span is shared, and new's head
			// before it goes to remainList with its list unrotated.
			XmlLoopDateRange xmlLoopDateRange = new XmlLoopDateRange();
			LoopDateRange date = new LoopDateRange();
			date.setStartDate(startdate2);
			date.setStopDate(stopdate2);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 合并天
			List<XmlLoopDateRangeDay> newXmlDays = this.combinDays(startdate2, newD, oldD);
			xmlLoopDateRange.setXmlLoopDateRangeDays(newXmlDays);

			crossResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(startdate1);
			date.setStopDate(this.getDayBefore(startdate2));
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			xmlLoopDateRange.setXmlLoopDateRangeDays(days1);

			remainResult.add(xmlLoopDateRange);

		} else if (stopdate2.after(stopdate1) && startdate1.getTime() == startdate2.getTime()) {

			// Same start, old stops later. New's whole span is shared, and old's tail, rotated
			// from the common start, is put into remainList rather than the returned list.
			XmlLoopDateRange xmlLoopDateRange = new XmlLoopDateRange();
			LoopDateRange date = new LoopDateRange();
			date.setStartDate(startdate1);
			date.setStopDate(stopdate1);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 合并天
			List<XmlLoopDateRangeDay> newXmlDays = this.combinDays(startdate1, newD, oldD);
			xmlLoopDateRange.setXmlLoopDateRangeDays(newXmlDays);

			crossResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(this.getDayAfter(stopdate1));
			date.setStopDate(stopdate2);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 偏移后的老天的组合
			List<XmlLoopDateRangeDay> newdays = new ArrayList<XmlLoopDateRangeDay>();
			int week1 = getDateWeek(startdate1);
			int week = getDateWeek(this.getDayAfter(stopdate1));
			int dif = ((week - week1) + 7) % 7;
			for (int a = 0; a < 7; a++) {
				newdays.add(days2.get((a + dif) % 7));
			}
			xmlLoopDateRange.setXmlLoopDateRangeDays(newdays);

			remainResult.add(xmlLoopDateRange);

		} else if (startdate2.before(startdate1) && stopdate1.getTime() == stopdate2.getTime()) {

			// Old starts earlier and both stop together. New's span is shared, and old's head,
			// which keeps old's start and list, is also put into remainList.
			XmlLoopDateRange xmlLoopDateRange = new XmlLoopDateRange();
			LoopDateRange date = new LoopDateRange();
			date.setStartDate(startdate1);
			date.setStopDate(stopdate1);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 合并天
			List<XmlLoopDateRangeDay> newXmlDays = this.combinDays(startdate1, newD, oldD);
			xmlLoopDateRange.setXmlLoopDateRangeDays(newXmlDays);

			crossResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(startdate2);
			date.setStopDate(this.getDayBefore(startdate1));
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			xmlLoopDateRange.setXmlLoopDateRangeDays(days2);

			remainResult.add(xmlLoopDateRange);
		}

		// 包含结束
		else if (startdate1.after(startdate2) && stopdate1.after(stopdate2)
				&& stopdate1.after(startdate2)) {

			// New starts inside old and runs past its stop. New's tail goes to remainList; old's
			// head and the shared middle, from new's start to old's stop, go to the returned list.
			XmlLoopDateRange xmlLoopDateRange = new XmlLoopDateRange();
			LoopDateRange date = new LoopDateRange();
			date.setStartDate(this.getDayAfter(stopdate2));
			date.setStopDate(stopdate1);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 偏移后的新天的组合
			List<XmlLoopDateRangeDay> newdays = new ArrayList<XmlLoopDateRangeDay>();
			int week1 = getDateWeek(startdate1);
			int week = getDateWeek(this.getDayAfter(stopdate2));
			int dif = ((week - week1) + 7) % 7;
			for (int a = 0; a < 7; a++) {
				newdays.add(days1.get((a + dif) % 7));
			}
			xmlLoopDateRange.setXmlLoopDateRangeDays(newdays);

			remainResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(startdate2);
			date.setStopDate(this.getDayBefore(startdate1));
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);
			xmlLoopDateRange.setXmlLoopDateRangeDays(days2);

			crossResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();

			date = new LoopDateRange();
			date.setStartDate(startdate1);
			date.setStopDate(stopdate2);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 重新计算合并天
			List<XmlLoopDateRangeDay> newXmlDays = this.combinDays(startdate1, newD, oldD);
			xmlLoopDateRange.setXmlLoopDateRangeDays(newXmlDays);

			crossResult.add(xmlLoopDateRange);
		} else if (startdate1.before(startdate2) && stopdate1.before(stopdate2)) {
			// New starts before old and stops inside it. New's head goes to remainList; old's tail
			// after new's stop and the shared middle, from old's start to new's stop, go to the
			// returned list.
			XmlLoopDateRange xmlLoopDateRange = new XmlLoopDateRange();
			LoopDateRange date = new LoopDateRange();
			date.setStartDate(startdate1);
			date.setStopDate(this.getDayBefore(startdate2));
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);
			xmlLoopDateRange.setXmlLoopDateRangeDays(days1);

			remainResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(this.getDayAfter(stopdate1));
			date.setStopDate(stopdate2);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 偏移后的老天的组合
			List<XmlLoopDateRangeDay> newdays = new ArrayList<XmlLoopDateRangeDay>();
			// The tail is rotated from old's start, since the list it draws on belongs to old.
			int week1 = getDateWeek(startdate2);
			int week = getDateWeek(this.getDayAfter(stopdate1));
			int dif = ((week - week1) + 7) % 7;
			for (int a = 0; a < 7; a++) {
				newdays.add(days2.get((a + dif) % 7));
			}
			xmlLoopDateRange.setXmlLoopDateRangeDays(newdays);

			crossResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(startdate2);
			date.setStopDate(stopdate1);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 重新计算合并天
			List<XmlLoopDateRangeDay> newXmlDays = this.combinDays(startdate2, newD, oldD);
			xmlLoopDateRange.setXmlLoopDateRangeDays(newXmlDays);

			crossResult.add(xmlLoopDateRange);
		}

		// 被包含
		else if (startdate1.before(startdate2) && stopdate1.after(stopdate2)) {

			// New strictly contains old. New's head and rotated tail both go to remainList, and
			// old's whole span is merged.
			XmlLoopDateRange xmlLoopDateRange = new XmlLoopDateRange();
			LoopDateRange date = new LoopDateRange();
			date.setStartDate(startdate1);
			date.setStopDate(this.getDayBefore(startdate2));
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);
			xmlLoopDateRange.setXmlLoopDateRangeDays(days1);

			remainResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(this.getDayAfter(stopdate2));
			date.setStopDate(stopdate1);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 偏移后的新天的组合
			List<XmlLoopDateRangeDay> newdays = new ArrayList<XmlLoopDateRangeDay>();
			int week1 = getDateWeek(startdate1);
			int week = getDateWeek(this.getDayAfter(stopdate2));
			int dif = ((week - week1) + 7) % 7;
			for (int a = 0; a < 7; a++) {
				newdays.add(days1.get((a + dif) % 7));
			}
			xmlLoopDateRange.setXmlLoopDateRangeDays(newdays);

			remainResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(startdate2);
			date.setStopDate(stopdate2);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 合并天
			List<XmlLoopDateRangeDay> newXmlDays = this.combinDays(startdate2, newD, oldD);
			xmlLoopDateRange.setXmlLoopDateRangeDays(newXmlDays);

			crossResult.add(xmlLoopDateRange);

		}
		// 包含被包含
		else if (startdate1.after(startdate2) && stopdate1.before(stopdate2)) {

			// Old strictly contains new. Old's head, old's rotated tail and the merged span of new
			// all go to the returned list, so nothing is added to remainList.
			XmlLoopDateRange xmlLoopDateRange = new XmlLoopDateRange();
			LoopDateRange date = new LoopDateRange();
			date.setStartDate(startdate2);
			date.setStopDate(this.getDayBefore(startdate1));
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);
			xmlLoopDateRange.setXmlLoopDateRangeDays(days2);

			crossResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(this.getDayAfter(stopdate1));
			date.setStopDate(stopdate2);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 偏移后的老天的组合
			List<XmlLoopDateRangeDay> newdays = new ArrayList<XmlLoopDateRangeDay>();
			int week1 = getDateWeek(startdate2);
			int week = getDateWeek(this.getDayAfter(stopdate1));
			int dif = ((week - week1) + 7) % 7;
			for (int a = 0; a < 7; a++) {
				newdays.add(days2.get((a + dif) % 7));
			}
			xmlLoopDateRange.setXmlLoopDateRangeDays(newdays);

			crossResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(startdate1);
			date.setStopDate(stopdate1);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 合并天
			List<XmlLoopDateRangeDay> newXmlDays = this.combinDays(startdate1, newD, oldD);
			xmlLoopDateRange.setXmlLoopDateRangeDays(newXmlDays);

			crossResult.add(xmlLoopDateRange);

		} else if (startdate1.getTime() == startdate2.getTime() && stopdate1.getTime() == stopdate2.getTime()) {

			// Identical spans collapse into one merged range.
			XmlLoopDateRange xmlLoopDateRange = new XmlLoopDateRange();
			LoopDateRange date = new LoopDateRange();
			date.setStartDate(startdate1);
			date.setStopDate(stopdate1);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 合并天
			List<XmlLoopDateRangeDay> newXmlDays = this.combinDays(startdate1, newD, oldD);
			xmlLoopDateRange.setXmlLoopDateRangeDays(newXmlDays);

			crossResult.add(xmlLoopDateRange);

		} else if (startdate1.getTime() == startdate2.getTime() && stopdate1.getTime() == startdate1.getTime()) {
			XmlLoopDateRange xmlLoopDateRange = new XmlLoopDateRange();
			LoopDateRange date = new LoopDateRange();
			date.setStartDate(startdate1);
			date.setStopDate(stopdate1);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 合并天
			List<XmlLoopDateRangeDay> newXmlDays = this.combinDays(startdate1, newD, oldD);
			xmlLoopDateRange.setXmlLoopDateRangeDays(newXmlDays);

			crossResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(this.getDayAfter(startdate2));
			date.setStopDate(stopdate2);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 偏移后的老天的组合
			List<XmlLoopDateRangeDay> newdays = new ArrayList<XmlLoopDateRangeDay>();
			int week1 = getDateWeek(startdate2);
			int week = getDateWeek(this.getDayAfter(startdate2));
			int dif = ((week - week1) + 7) % 7;
			for (int a = 0; a < 7; a++) {
				newdays.add(days2.get((a + dif) % 7));
			}
			xmlLoopDateRange.setXmlLoopDateRangeDays(newdays);

			crossResult.add(xmlLoopDateRange);

		} else if (startdate1.getTime() == stopdate2.getTime() && stopdate1.getTime() == startdate1.getTime()) {

			XmlLoopDateRange xmlLoopDateRange = new XmlLoopDateRange();
			LoopDateRange date = new LoopDateRange();
			date.setStartDate(startdate1);
			date.setStopDate(stopdate1);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 合并天
			List<XmlLoopDateRangeDay> newXmlDays = this.combinDays(startdate1, newD, oldD);
			xmlLoopDateRange.setXmlLoopDateRangeDays(newXmlDays);

			crossResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(startdate2);
			date.setStopDate(this.getDayBefore(stopdate2));
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);
			xmlLoopDateRange.setXmlLoopDateRangeDays(days2);

			crossResult.add(xmlLoopDateRange);

		} else if (startdate1.getTime() == startdate2.getTime() && stopdate2.getTime() == startdate2.getTime()) {
			XmlLoopDateRange xmlLoopDateRange = new XmlLoopDateRange();
			LoopDateRange date = new LoopDateRange();
			date.setStartDate(startdate2);
			date.setStopDate(stopdate2);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 合并天
			List<XmlLoopDateRangeDay> newXmlDays = this.combinDays(startdate2, newD, oldD);
			xmlLoopDateRange.setXmlLoopDateRangeDays(newXmlDays);

			crossResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(this.getDayAfter(startdate1));
			date.setStopDate(stopdate1);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 偏移后的新天的组合
			List<XmlLoopDateRangeDay> newdays = new ArrayList<XmlLoopDateRangeDay>();
			int week1 = getDateWeek(startdate1);
			int week = getDateWeek(this.getDayAfter(startdate1));
			int dif = ((week - week1) + 7) % 7;
			for (int a = 0; a < 7; a++) {
				newdays.add(days1.get((a + dif) % 7));
			}
			xmlLoopDateRange.setXmlLoopDateRangeDays(newdays);

			remainResult.add(xmlLoopDateRange);
		} else if (startdate1.getTime() == stopdate2.getTime() && stopdate2.getTime() == startdate2.getTime()) {
			XmlLoopDateRange xmlLoopDateRange = new XmlLoopDateRange();
			LoopDateRange date = new LoopDateRange();
			date.setStartDate(startdate2);
			date.setStopDate(stopdate2);
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);

			// 合并天
			List<XmlLoopDateRangeDay> newXmlDays = this.combinDays(startdate2, newD, oldD);
			xmlLoopDateRange.setXmlLoopDateRangeDays(newXmlDays);

			crossResult.add(xmlLoopDateRange);

			xmlLoopDateRange = new XmlLoopDateRange();
			date = new LoopDateRange();
			date.setStartDate(startdate1);
			date.setStopDate(this.getDayBefore(stopdate1));
			date.setDayNum(7);
			xmlLoopDateRange.setLoopDateRange(date);
			xmlLoopDateRange.setXmlLoopDateRangeDays(days1);

			remainResult.add(xmlLoopDateRange);
		}

		// Everything in crossResult goes out through the return value, while remainResult is added
		// to the caller's list in place.
		crossList.addAll(crossResult);
		remainList.addAll(remainResult);

		return crossList;
	}

	/**
	 * Builds seven day entries for a shared piece starting at startDate. Each parent's list is
	 * first put into Monday-first order using its own start weekday, then the time windows of the
	 * same weekday are joined, and the result is turned to start at startDate's weekday. New day
	 * entries and window lists are made, so neither parent's lists are changed, but the window
	 * objects themselves are shared.
	 */
	private List<XmlLoopDateRangeDay> combinDays(Date startDate, XmlLoopDateRange newD, XmlLoopDateRange oldD) {
		List<XmlLoopDateRangeDay> newdays1 = newD.getXmlLoopDateRangeDays();
		List<XmlLoopDateRangeDay> newdays2 = oldD.getXmlLoopDateRangeDays();

		List<XmlLoopDateRangeDay> days1 = new ArrayList<XmlLoopDateRangeDay>();
		List<XmlLoopDateRangeDay> days2 = new ArrayList<XmlLoopDateRangeDay>();

		Date startdate1 = newD.getLoopDateRange().getStartDate();
		Date startdate2 = oldD.getLoopDateRange().getStartDate();
		int week1 = getDateWeek(startdate1);
		int a;
		for (a = 0; a < 7; a++) {
			// Entry i of a parent list is weekday (i + week1) % 7, so Monday-first position a is
			// entry (a - week1 + 7) % 7. A Wednesday start, 2, puts entry 5 at position 0.
			days1.add(newdays1.get((a + 7 - week1) % 7));
		}

		int week2 = getDateWeek(startdate2);
		int b;
		for (b = 0; b < 7; b++) {
			days2.add(newdays2.get((b + 7 - week2) % 7));
		}

		XmlLoopDateRangeDay xmlDay1, xmlDay2, newxmlDay;
		List<XmlLoopDateRangeDay> newXmlDayList = new ArrayList<XmlLoopDateRangeDay>();
		for (int i = 0; i < 7; i++) {
			xmlDay1 = days1.get(i);
			xmlDay2 = days2.get(i);
			newxmlDay = new XmlLoopDateRangeDay();

			List<XmlLoopTimeRange> dts1 = xmlDay1.getXmlLoopTimeRanges();
			List<XmlLoopTimeRange> dts2 = xmlDay2.getXmlLoopTimeRanges();
			List<XmlLoopTimeRange> newdts = new ArrayList<XmlLoopTimeRange>();
			// A day with no windows is treated like an empty one; convertToXmlLoopDateRange leaves
			// such days unset when their bit is off. New windows are added ahead of old ones.
			if (dts1 != null && dts1.size() > 0) {
				if (dts2 != null && dts2.size() > 0) {
					// 合并时按前后顺序来吧，不交叉就好
					newdts.addAll(dts1);
					newdts.addAll(dts2);
				} else {
					if (dts1 != null && dts1.size() > 0)
						newdts.addAll(dts1);
				}
			} else {
				if (dts2 != null && dts2.size() > 0)
					newdts.addAll(dts2);
			}
			LoopDateRangeDay loopDateRangeDay = new LoopDateRangeDay();
			// The sequence number and name come from newD's entry for this weekday, not from the
			// entry's position in the merged piece.
			loopDateRangeDay.setSequenceNum(xmlDay1.getLoopDateRangeDay().getSequenceNum());
			loopDateRangeDay.setDayName(xmlDay1.getLoopDateRangeDay().getDayName());
			newxmlDay.setLoopDateRangeDay(loopDateRangeDay);
			newxmlDay.setXmlLoopTimeRanges(newdts);
			// Sorts by start time, ascending. The sort is stable, so a new and an old window with
			// the same start keep the new one first.
			Collections.sort(newdts, new Comparator<XmlLoopTimeRange>() {
					            @Override
					            public int compare(XmlLoopTimeRange o1, XmlLoopTimeRange o2) {
					                return o1.getLoopTimeRange().getStartTime() - o2.getLoopTimeRange().getStartTime();
					            }
					        });
			newXmlDayList.add(newxmlDay);
		}

		List<XmlLoopDateRangeDay> lastXmlDayList = new ArrayList<XmlLoopDateRangeDay>();
		int week = getDateWeek(startDate);
		for (int d = 0; d < 7; d++) {
			// Returns to start-relative order: position d is weekday (d + week) % 7. For a
			// Saturday startDate, 5, position 0 is the Saturday entry and position 2 wraps to
			// Monday.
			lastXmlDayList.add(newXmlDayList.get((d + week) % 7));
		}

		return lastXmlDayList;
	}

	/**
	 * Steps back one calendar day in the default time zone, keeping the time of day. The first of
	 * a month becomes the last day of the month before.
	 */
	public static Date getDayBefore(Date date) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.add(calendar.DATE, -1);
		date = calendar.getTime();

		return date;
	}

	/**
	 * Steps forward one calendar day in the same way, so the last day of a month becomes the first
	 * of the next.
	 */
	public static Date getDayAfter(Date date) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.add(calendar.DATE, 1);
		date = calendar.getTime();

		return date;
	}

	/**
	 * Builds the seven-entry form of one strategy: one date range over the strategy's dates and
	 * one time window holding copies of its program fields. Entry i stands for the date i days
	 * after the start, and it gets the window only when that weekday's bit is set in
	 * getWeekDays(). The same window list object is given to every such entry, and the result is
	 * never null.
	 */
	protected XmlLoopDateRange convertToXmlLoopDateRange(LoopStrategy strategy) {
		XmlLoopDateRange dateRange = new XmlLoopDateRange();
		LoopDateRange loopDateRange = new LoopDateRange();

		loopDateRange.setTaskId(strategy.getTaskId());
		loopDateRange.setDateRangeId(strategy.getStrategyId());
		loopDateRange.setStartDate(strategy.getStartDate());
		loopDateRange.setStopDate(strategy.getStopDate());
		loopDateRange.setDayNum(7);
		dateRange.setLoopDateRange(loopDateRange);

		List<LoopTimeRangeProgram> loopTimeRangeProgramList = new ArrayList<LoopTimeRangeProgram>();
		// Only the id, name, play count and sequence number of each program are carried over.
		for (LoopStrategyProgram prgm : strategy.getPrograms()) {
			LoopTimeRangeProgram loopTimeRangeProgram = new LoopTimeRangeProgram();
			loopTimeRangeProgram.setProgramId(prgm.getProgramId());
			loopTimeRangeProgram.setProgramName(prgm.getProgramName());
			loopTimeRangeProgram.setPlayCount(prgm.getPlayCount());
			loopTimeRangeProgram.setSequenceNum(prgm.getSequenceNum());
			loopTimeRangeProgramList.add(loopTimeRangeProgram);
		}

		LoopTimeRange loopTimeRange = new LoopTimeRange();
		loopTimeRange.setStartTime(strategy.getStartTime());
		loopTimeRange.setStopTime(strategy.getStopTime());

		XmlLoopTimeRange xmlLoopTimeRange = new XmlLoopTimeRange();
		xmlLoopTimeRange.setLoopTimeRange(loopTimeRange);
		xmlLoopTimeRange.setLoopTimeRangePrograms(loopTimeRangeProgramList);

		List<XmlLoopTimeRange> xmlLoopTimeRangeList = new ArrayList<XmlLoopTimeRange>();
		xmlLoopTimeRangeList.add(xmlLoopTimeRange);

		List<XmlLoopDateRangeDay> value = new ArrayList<XmlLoopDateRangeDay>();

		// 每周各天的位掩码，周一为1
		int array[] = { 1, 2, 4, 8, 16, 32, 64 };
		int w = getDateWeek(strategy.getStartDate());
		for (int i = 0; i < array.length; i++) {
			LoopDateRangeDay loopDateRangeDay = new LoopDateRangeDay();
			// Sequence numbers 1 to 7 follow the position counted from the start date, not the
			// weekday.
			loopDateRangeDay.setSequenceNum(i + 1);
			XmlLoopDateRangeDay xmlLoopDateRangeDay = new XmlLoopDateRangeDay();
			xmlLoopDateRangeDay.setLoopDateRangeDay(loopDateRangeDay);
			// Entry i is weekday (i + w) % 7. With a Wednesday start, w = 2, and a mask of 5,
			// entry 0 matches bit 4 and entry 5 wraps to Monday's bit 1, so those two entries get
			// the window.
			if ((array[(i + w) % 7] & strategy.getWeekDays()) > 0) {
				xmlLoopDateRangeDay.setXmlLoopTimeRanges(xmlLoopTimeRangeList);
			}
			value.add(xmlLoopDateRangeDay);
		}
		dateRange.setXmlLoopDateRangeDays(value);
		return dateRange;
	}

	// 返回星期序号：周一为0，周日为6
	public int getDateWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar counts Sunday as 1 through Saturday as 7, taken in the default time zone. The
		// chain below shifts each value back by two and wraps Sunday to 6, so Wednesday, 4,
		// becomes 2.
		int w = cal.get(Calendar.DAY_OF_WEEK);

		if (w == 2) {
			w = 0;
		} else if (w == 3)
			w = 1;
		else if (w == 4)
			w = 2;
		else if (w == 5)
			w = 3;
		else if (w == 6)
			w = 4;
		else if (w == 7)
			w = 5;
		else if (w == 1)
			w = 6;

		return w;
	}

}
