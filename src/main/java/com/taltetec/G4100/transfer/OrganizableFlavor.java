package com.taltetec.G4100.transfer;

import java.awt.datatransfer.DataFlavor;

import com.taltetec.G4100.tables.Section;

/**
 * El DataFlavor para transferir Organizables
 */
public class OrganizableFlavor extends DataFlavor {
	public Section element;

	public OrganizableFlavor(final Section element) {
		// The caption only changes the presentable name. Flavors for the same Section class still
		// compare equal.
		super(element.getClass(), "ElementoOrganizable"+element.getCaption());
		this.element = element;
	}

	/** The table whose records this flavor carries, when it was built for a table rather than a section. */
	public com.taltetec.G4100.tables.CatalogBase catalog;

	/** The flavor of the records of a table: flavors for the same table class compare equal. */
	public OrganizableFlavor(final com.taltetec.G4100.tables.CatalogBase catalog) {
		super(catalog.getClass(), "ElementoOrganizable"+catalog.getDisplayName());
		this.catalog = catalog;
	}
}
