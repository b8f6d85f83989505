/*
 * Builds a ChartPanel over three dates and one series, then polls the JavaFX thread until its line
 * chart holds the series. Each probe checks the time axis, and one summary string lets a single
 * assertion cover the series count, the point count, the order of the dates and the range of the
 * ticks.
 */
package com.taltetec.G4100.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.TextValue;

import java.awt.GraphicsEnvironment;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;

import org.junit.jupiter.api.Test;

/**
 * A line chart over dates, as a dashboard or a distribution by date draws it: its X axis is the
 * time axis (ChartAxis), ranged over the dates of the data, with the first date left of the last
 * and ticks between them.
 */
class ChartPanelTest {

	@Test
	void datesGoOnATimeAxisRangedOverTheData() throws Exception {
		// Skipped without a display, since the chart needs a graphics environment.
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		Vector labels = new Vector();
		labels.add(new CalendarDate("2026-01-01"));
		labels.add(new CalendarDate("2026-02-01"));
		labels.add(new CalendarDate("2026-06-01"));
		Vector series = new Vector();
		series.add(new TextValue("Ventas"));
		Vector values = new Vector();
		// values holds one inner vector per series; the single series gets 10, 20 and 15, one per
		// date.
		values.add(new Vector());
		for (int value : new int[] {10, 20, 15})
			((Vector) values.lastElement()).add(new IntValue(value));
		ChartPanel chart = new ChartPanel(0, "Ventas por mes", labels, series, values, false);

		AtomicReference<String> result = new AtomicReference<>();
		// Up to 100 rounds, each waiting on its latch and then sleeping 50 ms; the chart fills in
		// later, so the loop stops once a probe has set the result.
		for (int i = 0; i < 100 && result.get() == null; i++) {
			CountDownLatch read = new CountDownLatch(1);
			Platform.runLater(() -> {
				if (chart.lineChart != null && chart.lineChart.getData().size() == 1) {
					LineChart line = chart.lineChart;
					// applyCss and layout make the axis compute its range and tick marks now,
					// before positions and ticks are read.
					line.applyCss();
					line.layout();
					ChartAxis axis = (ChartAxis) line.getXAxis();
					Date first = ((CalendarDate) labels.get(0)).toDate(), last = ((CalendarDate) labels.get(2)).toDate();
					List<Axis.TickMark<Date>> ticks = axis.getTickMarks();
					result.set(line.getData().size() + " " + ((javafx.scene.chart.XYChart.Series) line.getData().get(0)).getData().size()
							+ " " + (axis.getDisplayPosition(first) < axis.getDisplayPosition(last))
							+ " " + (!ticks.isEmpty() && !ticks.get(0).getValue().before(first) && !ticks.get(ticks.size() - 1).getValue().after(last)));
				}
				read.countDown();
			});
			read.await();
			Thread.sleep(50);
		}
		// One series, three points, the first date left of the last, and every tick inside the
		// data's dates.
		assertEquals("1 3 true true", result.get());
	}
}
