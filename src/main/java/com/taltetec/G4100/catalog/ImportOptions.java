package com.taltetec.G4100.catalog;

/**
 * What a supplier's catalogue handler offers (CatalogHandler.createResult): each flag enables one
 * entry of the supplier API menu and of its scheduled tasks. The base handler offers nothing.
 */
public class ImportOptions {
	/** Import the supplier's catalogue (getFilter). */
	public boolean canImportCatalog;
	/** Read the supplier's stock of each article (queryRows). */
	public boolean canUpdateAvailability;
	/** Import the supplier's delivery notes and invoices (listEntries, listByKeys). */
	public boolean canImportFiles;
	/** Send our stock to the supplier (isReady). */
	public boolean canSendStock;
	/** Send our article movements to the supplier (getCount). */
	public boolean canSendMovements;
}
