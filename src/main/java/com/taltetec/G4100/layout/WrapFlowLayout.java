/*
 * A FlowLayout whose preferred and minimum sizes wrap the components into rows no wider than the
 * nearest ancestor with a non-zero width, so the container asks for the height its wrapped rows
 * need. Placing the components is left to the inherited FlowLayout code.
 */
package com.taltetec.G4100.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

// Gestor de diseño tipo flow que se ajusta al tamaño de la pantalla

public class WrapFlowLayout extends FlowLayout {
	public WrapFlowLayout() {
		super();
	}

	public WrapFlowLayout(final int align) {
		super(align);
	}

	@Override
	public Dimension preferredLayoutSize(final Container target) {
		return layoutSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(final Container target) {
		final Dimension minimum = layoutSize(target, false);
		minimum.width -= getHgap() + 1;
		return minimum;
	}

	// me quedo con la altura pero ajusto mi anchura a la anchura del padre
	// que no puede ser superior al contenedor scroll si lo hay
	private Dimension layoutSize(final Container target, final boolean preferred) {
		synchronized (target.getTreeLock()) {
			Container parent = target;
			while (parent.getSize().width == 0 && parent.getParent() != null) parent = parent.getParent();
			int targetWidth = parent.getSize().width;
			// With no sized ancestor every component fits on one row.
			if (targetWidth == 0) targetWidth = Integer.MAX_VALUE;
			final int hgap = getHgap();
			final int vgap = getVgap();
			final Insets insets = target.getInsets();
			final int horizontalInsetsAndGap = insets.left + insets.right + hgap * 2;
			final int maxWidth = targetWidth - horizontalInsetsAndGap;
			final Dimension dim = new Dimension(0, 0);
			int rowWidth = 0;
			int rowHeight = 0;
			final int nmembers = target.getComponentCount();
			for (int i = 0; i < nmembers; ++i) {
				final Component m = target.getComponent(i);
				if (m.isVisible()) {
					final Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();
					// Wraps when a component would pass maxWidth, without counting the gap: width
					// 300, no insets and hgap 5 give maxWidth 290, so three 100 px components wrap
					// before the third (205 + 100 > 290).
					if (rowWidth + d.width > maxWidth) {
						addRowSize(dim, rowWidth, rowHeight);
						rowWidth = 0;
						rowHeight = 0;
					}
					if (rowWidth != 0) rowWidth += hgap;
					rowWidth += d.width;
					rowHeight = Math.max(rowHeight, d.height);
				}
			}
			addRowSize(dim, rowWidth, rowHeight);
			dim.width += horizontalInsetsAndGap;
			dim.height += insets.top + insets.bottom + vgap * 2;
			final Container scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, target);
			// Inside a scroll pane, once the target is laid out, the width is trimmed by one gap
			// and a pixel so it stays below the width it was measured against.
			if (scrollPane != null && target.isValid()) dim.width -= hgap + 1;
			return dim;
		}
	}

	private void addRowSize(final Dimension dim, final int rowWidth, final int rowHeight) {
		dim.width = Math.max(dim.width, rowWidth);
		// The vertical gap goes only between rows, not before the first.
		if (dim.height > 0) dim.height += getVgap();
		dim.height += rowHeight;
	}
}
