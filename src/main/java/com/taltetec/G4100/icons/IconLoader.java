/*
 * Loads icon images from the classpath, optionally lightens, tints and stamps a check mark on
 * them, scales them and caches the result. Every overload ends in the seven-argument load, which
 * first searches the static cache for an equal IconEntry and otherwise builds the image and
 * appends a new entry. The foreground and background overload goes through the cache, then lays
 * the result on a filled square that is not cached.
 */
package com.taltetec.G4100.icons;

import com.taltetec.G4100.datetime.ImageValue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class IconLoader {
	/**
	 * Searched linearly with IconEntry.equals and only ever appended to; a failed load is not
	 * stored, so it is retried on the next call.
	 */
	static Vector cache = new Vector();

	public static ImageValue load(final String path) {
		return load(path, 0, 0, false, null);
	}

	public static ImageValue load(final String path, final int w, final int h) {
		return load(path, w, h, false, null);
	}

	public static ImageValue load(final String path, final int w, final int h, final boolean grayscale, final Color tint) {
		return load(path, w, h, grayscale, tint, false, null);
	}

	public static ImageValue load(final String path, final int w, final int h, final boolean grayscale, final Color tint, final boolean checkmarked, final Color checkTint) {
		if (path == null) return null;
		final IconEntry entry = new IconEntry();
		entry.path = path;
		entry.width = w;
		entry.height = h;
		entry.grayscale = grayscale;
		entry.tint = tint;
		entry.checkmarked = checkmarked;
		entry.checkTint = checkTint;
		final int indexOf = cache.indexOf(entry);
		if (indexOf > -1) return ((IconEntry) cache.elementAt(indexOf)).icon;
		BufferedImage img = null;
		BufferedImage check = null;
		try {
			// A missing resource makes this read fail, so the second folder is tried; if that
			// fails too the method returns null.
			img = ImageIO.read(IconLoader.class.getResource("/com/estudioinformatica/G4100/datos/imagenes/iconos/" + path));
		}
		catch (Exception e) {
			try {
				img = ImageIO.read(IconLoader.class.getResource("/com/estudioinformatica/G4100/datos/imagenes/" + path));
			}
			catch (Exception e2) {
				return null;
			}
		}
		if (checkmarked) {
			try {
				check = ImageIO.read(IconLoader.class.getResource("/com/taltetec/G4100/datos/imagenes/iconos/check-activos.png"));
			}
			catch (Exception e3) {
				// Without the check image the icon is drawn unmarked.
			}
		}
		if (grayscale) {
			// Type 2 is TYPE_INT_ARGB, so transparency survives the per-pixel rewrite.
			final BufferedImage bi2 = new BufferedImage(img.getWidth(), img.getHeight(), 2);
			for (int i = 0; i < img.getWidth(); ++i) {
				for (int j = 0; j < img.getHeight(); ++j) {
					final int rgb = img.getRGB(i, j);
					final Color c = new Color(rgb, true);
					// Each channel becomes 410 minus its value, capped at 255: up to 155 gives
					// 255, 200 gives 210 and 255 gives 155; alpha is kept.
					bi2.setRGB(i, j, new Color(Math.min(255 - c.getRed() + 155, 255), Math.min(255 - c.getGreen() + 155, 255), Math.min(255 - c.getBlue() + 155, 255), c.getAlpha()).getRGB());
				}
			}
			img = bi2;
		}
		if (tint != null) {
			final BufferedImage bi2 = new BufferedImage(img.getWidth(), img.getHeight(), 2);
			for (int i = 0; i < img.getWidth(); ++i) {
				for (int j = 0; j < img.getHeight(); ++j) {
					final int rgb = img.getRGB(i, j);
					final Color c = new Color(rgb, true);
					// Scales each channel by the tint's share of 255: a channel of 200 under a
					// tint of 128 gives 100.
					final int r = c.getRed() * tint.getRed() / 255;
					final int g = c.getGreen() * tint.getGreen() / 255;
					final int b = c.getBlue() * tint.getBlue() / 255;
					bi2.setRGB(i, j, new Color(r, g, b, c.getAlpha()).getRGB());
				}
			}
			img = bi2;
		}
		// The check image is laid from the top-left corner and clipped to the smaller of the two
		// images.
		if (checkmarked && check != null) for (int i = 0; i < check.getWidth() && i < img.getWidth(); ++i) {
			for (int j = 0; j < check.getHeight() && j < img.getHeight(); ++j) {
				final int rgb = check.getRGB(i, j);
				final Color c = new Color(rgb, true);
				// Bitwise AND with the check tint, so a white check pixel takes the tint's colour
				// and black stays black; fully transparent pixels leave the icon untouched.
				final Color c2 = new Color(c.getRed() & checkTint.getRed(), c.getGreen() & checkTint.getGreen(), c.getBlue() & checkTint.getBlue(), c.getAlpha());
				if (c2.getAlpha() > 0) img.setRGB(i, j, c2.getRGB());
			}
		}
		// Scaled only when both sizes are positive; hint 4 is Image.SCALE_SMOOTH.
		if (w > 0 && h > 0) entry.icon = new ImageValue(new ImageIcon(img.getScaledInstance(w, h, 4)));
		else entry.icon = new ImageValue(new ImageIcon(img));
		cache.add(entry);
		return entry.icon;
	}

	/**
	 * The icon tinted with the foreground colour and laid on a square of the background colour,
	 * as the report panels show their section icons in the panel's colours.
	 */
	public static ImageValue load(final String path, final int w, final int h, final Color foreground, final Color background) {
		final ImageValue icon = load(path, w, h, false, foreground);
		// Without a background the cached tinted icon itself is returned.
		if (icon == null || background == null) return icon;
		final ImageIcon tinted = icon.getImage();
		final BufferedImage img = new BufferedImage(tinted.getIconWidth(), tinted.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		final java.awt.Graphics2D g = img.createGraphics();
		g.setColor(background);
		// The background is filled first so transparent parts of the icon show it.
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.drawImage(tinted.getImage(), 0, 0, null);
		g.dispose();
		return new ImageValue(new ImageIcon(img));
	}
}
