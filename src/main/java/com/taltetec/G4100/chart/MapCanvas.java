/*
 * Draws a shaded map on a JavaFX canvas and redraws it in full on every resize. Each ChartModel
 * shape has a numeric key; the chart's labels are turned into the same numbers, and the matching
 * entry of chart.currentValues sets that shape's hue, from 0 at the minimum to 130 at the maximum.
 * When chart.showLinear is set, the hue follows a square-root scale. A legend gradient with min,
 * middle and max texts and two marked boxes are drawn as well. The scale and offsets used are
 * written back into chart.scale, offsetX and offsetY.
 */
package com.taltetec.G4100.chart;

import java.util.Iterator;
import java.util.Map;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;

class MapCanvas extends Canvas {

	final ChartModel model;
	final Color background;
	final Color mapColor;
	final Color labelColor;
	final Color altColorA;
	final Color altColorB;
	final Color strokeColor;
	final ChartPanel chart;

	MapCanvas(ChartPanel chart, double width, double height, ChartModel model, Color background, 
			Color mapColor, Color labelColor, Color altColorA, Color altColorB, Color strokeColor) {
		super(width, height);
		this.chart = chart;
		this.model = model;
		this.background = background;
		this.mapColor = mapColor;
		this.labelColor = labelColor;
		this.altColorA = altColorA;
		this.altColorB = altColorB;
		this.strokeColor = strokeColor;
	}

	/**
	 * Returning true lets a JavaFX layout pane resize the canvas instead of keeping its
	 * construction size.
	 */
	public boolean isResizable() {
		return true;
	}

	@Override
	public void resize(double width, double height) {
		setWidth(width);
		setHeight(height);
		// The range starts at 0..1 and only widens, so max is at least 1 and min at most 0, which
		// keeps max - min above zero in the hue formulas; values 40 and 10 give min 0, max 40.
		double max = 1;
		double min = 0;
		// Two decimals are shown only if a DecimalValue set a new max or min.
		int decimals = 0;
		for (int i = 0; i < chart.labels.size(); i++) {
			try {
				// A label becomes a shape key as a ReferenceValue's range value, a NumericValue's
				// long value, or else its text parsed as a long; a parse failure is printed and
				// the label skipped.
				long value;
				if (chart.labels.get(i) instanceof ReferenceValue) {
					ReferenceValue l = ((ReferenceValue) chart.labels.get(i));
					value = l.getRange().getLongValue();
				} else {
					if (chart.labels.get(i) instanceof NumericValue) {
						value = ((NumericValue) chart.labels.get(i)).getLongValue();
					} else {
						value = Long.parseLong(((Value) chart.labels.get(i)).asText());
					}
				}
				// Only labels that have a shape widen the range; currentValues is read at the same
				// index as labels.
				if (model.getValues().containsKey(value)) {
					Value chartValue = (Value) chart.currentValues.get(i);
					double v = Double.parseDouble(chartValue.asText());
					if (v > max) {
						max = v;
						if (chartValue instanceof DecimalValue) {
							decimals = 2;
						}
					}
					if (v < min) {
						min = v;
						if (chartValue instanceof DecimalValue) {
							decimals = 2;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The value is scaled by a million and rounded before being given to DecimalValue.
		String maxText = new DecimalValue(Math.round(max * 1000000), decimals)
				.toScreenString();
		String minText = new DecimalValue(Math.round(min * 1000000), decimals)
				.toScreenString();
		String avgText;
		// Middle legend text is (max - min) / 2, giving 20 for 0..40; on the square-root scale it
		// is ((sqrt(max) - min) / 2) squared, giving 25 for 0..100.
		if (!chart.showLinear) {
			avgText = new DecimalValue((long) ((max - min) * 1000000 / 2),
					decimals).toScreenString();
		} else {
			avgText = new DecimalValue((long) (Math.pow(
					(Math.sqrt(max) - min) / 2, 2) * 1000000), decimals)
					.toScreenString();
		}
		// Fits the model area (getChartType wide, getSubtype high) into the canvas, keeping its
		// aspect, and centres it: a 10000 × 20000 model on a 500 × 800 canvas gives scale
		// min(0.05, 0.04) = 0.04, offsetX = -(400 - 500) / 2 = 50 and offsetY = 0.
		chart.scale = Math.min(width / model.getChartType(), height
				/ model.getSubtype());
		chart.offsetX = -((model.getChartType() * chart.scale) - width) / 2;
		chart.offsetY = -((model.getSubtype() * chart.scale) - height) / 2;
		GraphicsContext gc = getGraphicsContext2D();
		// save here and restore at the end keep the translate and scale from piling up across
		// redraws.
		gc.save();
		gc.setFill(background);
		gc.fillRect(0, 0, width, height);
		gc.translate(chart.offsetX, chart.offsetY);
		gc.scale(chart.scale, chart.scale);
		// Dividing by scale keeps strokes about one pixel wide after scaling.
		gc.setLineWidth(1.0 / chart.scale);
		gc.setFill(mapColor);
		gc.fillRect(0, 0, model.getChartType(), model.getSubtype());
		int gradX = (int) model.legendRect.getX();
		int gradWidth = (int) model.legendRect.getWidth();
		int gradY = (int) model.legendRect.getY();
		int gradHeight = (int) model.legendRect.getHeight();
		// The legend is cut into 130 bands, hue 130 at the top down to 1 at the bottom, so the max
		// sits at the top as in the shape hues; all but the last band are 1.2 times taller to
		// overlap and hide gaps, and the last keeps its exact height so it ends at the legend's
		// bottom.
		float h = gradHeight / (float) 130;
		for (int i = 0; i < 130; i++) {
			float hue = 130 - i;
			gc.setFill(Color.hsb(hue, 0.7, 1));
			if (i < 129) {
				gc.fillRect(gradX, gradY + (i * h), gradWidth, h * 1.2);
			} else {
				gc.fillRect(gradX, gradY + (i * h), gradWidth, h);
			}
		}
		gc.setFill(labelColor);
		gc.setFont(new Font(gc.getFont().getName(), 300));
		gc.fillText(maxText, 2000, model.legendRect.getY() + 100);
		gc.fillText(avgText, 2000, model.legendRect.getY()
				+ (model.legendRect.getHeight() / 2) + 100);
		gc.fillText(minText, 2000, model.legendRect.getY()
				+ model.legendRect.getHeight() + 100);
		// The two boxes swap altColorA and altColorB with showLinear: the upper box gets A when it
		// is set, the lower box gets A when it is not.
		gc.setFill(chart.showLinear ? altColorA : altColorB);
		gc.fillRect(model.getUpperRect().getX(), model.getUpperRect().getY(),
				model.getUpperRect().getWidth(), model.getUpperRect()
						.getHeight());
		gc.setFill(chart.showLinear ? altColorB : altColorA);
		gc.fillRect(model.getLowerRect().getX(), model.getLowerRect().getY(),
				model.getLowerRect().getWidth(), model.getLowerRect()
						.getHeight());
		gc.setStroke(strokeColor);
		gc.rect(model.getUpperRect().getX(), model.getUpperRect().getY(),
				model.getUpperRect().getWidth(), model.getUpperRect()
						.getHeight());
		gc.rect(model.getLowerRect().getX(), model.getLowerRect().getY(),
				model.getLowerRect().getWidth(), model.getLowerRect()
						.getHeight());
		gc.stroke();
		gc.setFont(new Font(gc.getFont().getName(), 500));
		gc.setFill(strokeColor);
		gc.fillText("x", model.getUpperRect().getX() + 180,
				model.getUpperRect().getY() + 420);
		// The upper box is marked x and the lower with the square-root sign.
		gc.fillText("\u221a", model.getLowerRect().getX() + 150, model
				.getLowerRect().getY() + 480);
		// provinces map
		if (chart.chartType == 5) {
			// Only for code 5, an extra frame is outlined in model units.
			gc.setStroke(labelColor);
			gc.rect(0, 15500, 8500, 3500);gc.stroke();
		}
		// Base paths and shapes are drawn shifted 1000 model units left and up; the legend and
		// boxes above are not.
		gc.translate(-1000, -1000);
		gc.setStroke(labelColor);
		gc.setFill(new Color(0, 0, 1, 1));
		// The first base path is filled blue, every later one grey.
		for (int i = 0; i < model.getPaths().size(); i++) {
			if (i == 1) {
				gc.setFill(new Color(.5, .5, .5, 1.0));
			}
			String pathData = (String) model.getPaths().get(i);
			gc.beginPath();
			gc.appendSVGPath(pathData);
			gc.fill();
			gc.stroke();
		}
		gc.setStroke(labelColor);
		// For each shape, labels are searched in order for its key; the first match gives the
		// value, and a shape with no match keeps 0, which is hue 0 when min is 0.
		Iterator it = model.getValues().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			double currentValue = 0;
			for (int i = 0; i < chart.labels.size(); i++) {
				try {
					// -1 stays when the label text is not a number, since that parse error is
					// dropped silently.
					long value = -1;
					if (chart.labels.get(i) instanceof ReferenceValue) {
						ReferenceValue l = ((ReferenceValue) chart.labels
								.get(i));
						value = l.getRange().getLongValue();
					} else {
						if (chart.labels.get(i) instanceof NumericValue) {
							value = ((NumericValue) chart.labels.get(i)).getLongValue();
						} else {
							try {
								value = Long.parseLong(((Value) chart.labels.get(i))
										.asText());
							} catch (Exception e) {
							}
						}
					}
					if (value == (Long) pair.getKey()) {
						currentValue = Double.parseDouble(((Value) chart.currentValues
								.get(i)).asText());
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Hue is (v - min) / (max - min) × 130, so 10 on 0..40 gives 32.5; on the square-root
			// scale it is (sqrt(v) - min) / (sqrt(max) - min) × 130, so 25 on 0..100 gives 65.
			if (!chart.showLinear) {
				gc.setFill(Color.hsb(
						((currentValue - min) / (max - min)) * 130, .7, 1.0));
			} else {
				gc.setFill(Color
						.hsb(((Math.sqrt(currentValue) - min)
								/ (Math.sqrt(max) - min) * 130), .7, 1.0));
			}
			gc.beginPath();
			gc.appendSVGPath((String) pair.getValue());
			gc.fill();
			gc.stroke();
		}
		gc.restore();
	}
}
