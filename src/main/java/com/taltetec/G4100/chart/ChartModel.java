package com.taltetec.G4100.chart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Vector;

import javafx.scene.shape.Rectangle;

import com.taltetec.G4100.datetime.Value;

/**
 * Base for map models. Subclasses fill values, mapping each key to an SVG path, plus paths,
 * chartType and subtype. MapCanvas reads chartType and subtype as map width and height.
 */
public abstract class ChartModel {

	protected HashMap<Long, String> values;
	protected HashMap<Long, String> labels;
	protected Vector paths;
	protected Rectangle upperRect;
	protected Rectangle lowerRect;
	protected Rectangle legendRect;
	protected int chartType, subtype;
	
	public ChartModel() {
		values = new HashMap();
		labels = new HashMap();
		paths = new Vector();
		// Map units: two stacked 600-unit squares for the selector boxes and a 400 by 13500
		// legend.
		upperRect = new Rectangle(450, 1000, 600, 600);
		lowerRect = new Rectangle(450, 1800, 600, 600);
		legendRect = new Rectangle(1500, 1000, 400, 13500);
	}

	/**
	 * Fills the model from a map resource: lines "size width height" (the map units, into
	 * chartType and subtype), "base path" (a background shape, into paths in file order) and
	 * "shape key name path" (a region's SVG path under its numeric key, into values, and its name,
	 * into labels), fields split by tabs; blank lines and lines starting with # are skipped.
	 */
	protected void load(String resource) {
		try (InputStream in = ChartModel.class.getResourceAsStream(resource)) {
			if (in == null)
				throw new IOException("missing map resource " + resource);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.isBlank() || line.startsWith("#"))
					continue;
				String[] parts = line.split("\t");
				if (parts[0].equals("size")) {
					chartType = Integer.parseInt(parts[1]);
					subtype = Integer.parseInt(parts[2]);
				} else if (parts[0].equals("base")) {
					paths.add(parts[1]);
				} else if (parts[0].equals("shape")) {
					values.put(Long.valueOf(parts[1]), parts[3]);
					labels.put(Long.valueOf(parts[1]), parts[2]);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public HashMap<Long, String> getValues() {
		return values;
	}

	public HashMap<Long, String> getLabels() {
		return labels;
	}

	public Vector getPaths() {
		return paths;
	}

	public Rectangle getUpperRect() {
		return upperRect;
	}

	public Rectangle getLowerRect() {
		return lowerRect;
	}

	public int getChartType() {
		return chartType;
	}

	public int getSubtype() {
		return subtype;
	}
	
	/**
	 * Counts labels whose getValue() is not a key of values. Duplicates count each time, and a
	 * non-Value element throws ClassCastException.
	 */
	public int countUnmatched(Vector labels) {
	    int count = 0;
	    for (Value i : (Vector<Value>)labels) {
	        if (!values.containsKey(i.getValue())) {
	            count++;
	        }
	    }
	    return count;
	}

}
