package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;

/**
 * The frame every line editor is built in: the line form on top and, below it, the vertical
 * toolbar of line actions beside the list of lines. The toolbar is one of the line toolbars
 * (ArticleLinesToolbar, TaxLinesToolbar, DebitCreditToolbar, LineToolbar); the editor wires its
 * buttons through listView. An editor with a second view of its lines (a grid beside the
 * filtered list) hands both in and switches between them with setFilterVisible.
 */
public class PagedRecordListPanel<T extends ToolBarPanel> extends WatermarkedPanel {

	/** The toolbar of line actions, wired by the editor that owns the frame. */
	public final T listView;

	/** Holds the list of lines and, when there is one, the grid; one of them is shown. */
	public final JPanel views = new JPanel(new CardLayout());

	/** True when the frame was given a grid view besides the list. */
	final boolean hasGrid;

	/** Frame with a toolbar, the list of lines and the line form above it (form may be null). */
	public PagedRecordListPanel(T toolbar, ComponentPanel list, ComponentPanel form) {
		this(toolbar, list, null, form);
	}

	/**
	 * Frame with two views of the lines: the grid is shown first, and setFilterVisible(true)
	 * shows the list with its filter instead.
	 */
	public PagedRecordListPanel(T toolbar, ComponentPanel list, ComponentPanel grid, ComponentPanel form) {
		listView = toolbar;
		hasGrid = grid != null;
		setLayout2(new BorderLayout());
		if (hasGrid)
			views.add(grid.getComponent2(), "grid");
		views.add(list.getComponent2(), "list");
		JPanel body = new JPanel(new BorderLayout());
		body.setOpaque(false);
		views.setOpaque(false);
		body.add(toolbar.getComponent2(), BorderLayout.WEST);
		body.add(views, BorderLayout.CENTER);
		if (form != null)
			getPanel().add(form.getComponent2(), BorderLayout.NORTH);
		getPanel().add(body, BorderLayout.CENTER);
	}

	/**
	 * Shows the list of lines with its filter (true) or the grid (false). A frame without a grid
	 * always shows the list.
	 */
	public void setFilterVisible(boolean visible) {
		((CardLayout) views.getLayout()).show(views, visible || !hasGrid ? "list" : "grid");
		views.revalidate();
		views.repaint();
	}

	/** Marks the frame with the "IVA incluido" watermark while the typed prices include tax. */
	public void setPricesIncludeTax(boolean included) {
		setWatermarkText(included ? Messages.get("IVAIncluido") : null);
	}
}
