package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.a.menu.TablePanel;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The window of a TablePanel (a table shown as a list of rows). On top the header toolbar
 * (MainToolbar2), the bar of saved filters (optionToolbar) and the bar of the table's views
 * (mainToolbar); on the west side the filter and the header-record chooser; the rows in the
 * centre; at the foot the row source picker and the favourites tree.
 */
public class DocumentPanel extends WatermarkedPanel {

	/** Bar of the saved filters of the table; TablePanel fills it. */
	public final ToolBarPanel optionToolbar = new ToolBarPanel(0);

	/** Bar of the table's views (column sets); TablePanel fills it. */
	public final ToolBarPanel mainToolbar = new ToolBarPanel(0);

	final MainToolbar2 header;
	final JPanel side = new JPanel(new BorderLayout());
	final JPanel footer = new JPanel(new BorderLayout());

	/**
	 * @param owner      the table window whose actions the header's buttons run
	 * @param views      the saved views of the table (ReferenceValues), offered by the header
	 * @param filter     the filter panel, on the west side
	 * @param chooser    the chooser of the record the rows hang from, under the filter; may be null
	 * @param rows       the list of rows, in the centre
	 * @param showOptions whether the bar of saved filters is shown
	 * @param enableTrash whether the header offers the trash
	 * @param source     the row source picker, at the foot
	 * @param favourites the favourites tree, at the foot beside the picker
	 */
	public DocumentPanel(TablePanel owner, Vector views, ComponentPanel filter, ComponentPanel chooser,
			ComponentPanel rows, boolean showOptions, boolean enableTrash, ComponentPanel source,
			ComponentPanel favourites) {
		setLayout2(new BorderLayout());
		header = new MainToolbar2(owner, views, enableTrash);
		JPanel top = new JPanel();
		top.setOpaque(false);
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		top.add(header.getComponent2());
		top.add(optionToolbar.getComponent2());
		top.add(mainToolbar.getComponent2());
		optionToolbar.setVisible2(showOptions);
		getPanel().add(top, BorderLayout.NORTH);

		side.setOpaque(false);
		if (filter != null)
			side.add(filter.getComponent2(), BorderLayout.CENTER);
		if (chooser != null)
			side.add(chooser.getComponent2(), BorderLayout.SOUTH);
		getPanel().add(side, BorderLayout.WEST);

		getPanel().add(rows.getComponent2(), BorderLayout.CENTER);

		footer.setOpaque(false);
		if (source != null)
			footer.add(source.getComponent2(), BorderLayout.WEST);
		if (favourites != null)
			footer.add(favourites.getComponent2(), BorderLayout.CENTER);
		getPanel().add(footer, BorderLayout.SOUTH);
	}

	/** The header toolbar of the window. */
	public MainToolbar2 getHeader() {
		return header;
	}

	/** Shows or hides the foot (row source picker and favourites). */
	public void setFooterVisible(boolean visible) {
		footer.setVisible(visible);
		getPanel().revalidate();
	}

	/** Shows or hides the west side (filter and chooser). */
	public void setSideVisible(boolean visible) {
		side.setVisible(visible);
		getPanel().revalidate();
	}

	/** Other name of optionToolbar: the bar holding the saved filters' buttons. */
	public final ToolBarPanel buttonContainer = optionToolbar;

	/** Whether the amounts the rows show include the taxes (IVA). */
	boolean taxesIncluded = false;

	/** The bar of the table's views, where the table windows add their extra buttons. */
	public ToolBarPanel getToolbar() {
		return mainToolbar;
	}

	/** Other name of getToolbar. */
	public ToolBarPanel getToolBar() {
		return getToolbar();
	}

	/** Records whether the amounts include the taxes and repaints the rows, which the history model re-sorted. */
	public void setTaxesIncluded(boolean included) {
		taxesIncluded = included;
		getPanel().revalidate();
		getPanel().repaint();
	}

	/** Other name of setTaxesIncluded. */
	public void setIvaIncluded(boolean included) {
		setTaxesIncluded(included);
	}

	/** Whether the amounts shown include the taxes. */
	public boolean isTaxesIncluded() {
		return taxesIncluded;
	}
}
