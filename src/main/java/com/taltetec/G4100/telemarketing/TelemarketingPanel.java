/*
 * Runs a telemarketing screen over a campaign's call rows in the campaign-person table. It picks
 * the next call for the connected user, opens an incident for it and links that incident to the
 * campaign. It then writes the chosen outcome (success, failure or a new schedule) back to both
 * records. Shared state lives in five fields: campaignId from the campaign selector, activeCallId
 * for the claimed call row, clientId and clientName for the person reached, and pendingCallId for
 * the incident opened when the call starts. A campaign must be selected before assignNextClient
 * can claim a call, and the outcome methods act only while activeCallId is set; each clears that
 * state and redraws the list. The constructor also builds the form and fills the report menus from
 * registered entries and role permissions.
 */
package com.taltetec.G4100.telemarketing;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.tasks.CallManager;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.model.EntryRegistry;
import com.taltetec.G4100.model.ArticleLine;
import com.taltetec.G4100.ui.field.DateInputPanel;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.views.ActionMenu;
import com.taltetec.G4100.views.IncidentView;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.CampanaTable;
import com.taltetec.G4100.tables.SavedDistributionTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.CampaignPersonTable;
import com.taltetec.G4100.tables.IncidentObservationTable;
import com.taltetec.G4100.tables.UnionIncidencias;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.ui.panels.GroupedMenu;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.MainPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.TextAreaPanel;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.SortOrder;

/**
 * Controller behind a MainPanel; the panel receives this instance at construction, and the public
 * methods below read and fill its widgets.
 */
public class TelemarketingPanel
{
	/**
	 * Main panel whose dialPanel, personModel, callsTable and report menus the methods below use.
	 */
	MainPanel view;
	/**
	 * Key of the selected campaign, or null when the selector is empty; both call-list queries
	 * filter on it.
	 */
	LongValue campaignId = null;
	/**
	 * Primary key of the campaign-person row now claimed; while set, assignNextClient skips
	 * choosing a new row and the outcome methods are enabled.
	 */
	LongValue activeCallId = null;
	/**
	 * Key of the incident created when a call starts; each outcome method closes it and resets it
	 * to null.
	 */
	LongValue pendingCallId = null;
	/**
	 * Person key loaded for the active call; the report and dialog actions do nothing while it is
	 * null.
	 */
	LongValue clientId = null;
	/**
	 * Display name of that person, used in the incident text and passed to CallManager when
	 * dialing.
	 */
	String clientName = null;
	/**
	 * Builds the outcome form, restores the last campaign from the value cache, then adds report
	 * menu items according to registered entries and role flags.
	 */
	public TelemarketingPanel()
	{
		view = new MainPanel(this);
		formPanel = new WatermarkedPanel();
		notesArea = new TextAreaPanel();
		notesArea.setSize2(new Dimension(200, 120));
		dateField = new HelpLabel(Messages.get("fechaHora"));
		// Bound to field 3 of the campaign-person table, the same column the call list reads as a
		// call's schedule and postponeCall writes the new date into.
		durationField = new DateInputPanel(new FilterCondition(CampaignPersonTable.getInstance().getField(3)));
		selfRadio = new RadioButtonField(Messages.get("yo"));
		anyRadio = new RadioButtonField(Messages.get("cualquiera"));
		// Grouping the two radios makes them exclusive, so postponeCall only needs to test
		// anyRadio.
		ButtonGroup group = new ButtonGroup();
		group.add(selfRadio.getRadioButton());
		group.add(anyRadio.getRadioButton());
		formPanel.setLayout2(new GridBagLayout());
		// The notes area spans both columns of row 0 and takes all spare space; rows 1 and 2 pair
		// their two widgets right- and left-aligned toward the center.
		formPanel.addChild(notesArea, new GridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0)); 
		formPanel.addChild(dateField, new GridBagConstraints(0, 1, 1, 1, 0.5, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		formPanel.addChild(durationField.getInput(), new GridBagConstraints(1, 1, 1, 1, 0.5, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		formPanel.addChild(selfRadio, new GridBagConstraints(0, 2, 1, 1, 0.5, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		formPanel.addChild(anyRadio, new GridBagConstraints(1, 2, 1, 1, 0.5, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// Only a positive cached key is looked up; if the record no longer loads, the selector
		// stays empty and campaignId stays null.
		LongValue savedCampaign = (LongValue) ValueCache.getByName("telemarketing_campana");
		if (savedCampaign != null && savedCampaign.getValue5() > 0)
		{
			ReferenceValue campaignRecord = DatabaseSession.getInstance().loadRecord(CampanaTable.getInstance(), savedCampaign);
			if (campaignRecord != null)
			{
				view.dialPanel.setReference(campaignRecord);
				// Reads the restored selection back so campaignId and the call list match it.
				updateSelectedCampaign();
			}
		}
		// For each persona relation column, builds a submenu of registered entries whose article
		// is that column's section.
		AttachmentBaseTable persona = PersonaTable.getPersonaTable();
		Vector entries = EntryRegistry.getEntries();
		Vector columns = persona.getRelations();
		for (int i = 0; i < columns.size(); i++)
		{
			// Hidden or excluded columns get no submenu.
			if (((FilterColumn) columns.elementAt(i)).hidden || ((FilterColumn) columns.elementAt(i)).excluded )
				continue;
			Section section = ((FilterColumn) columns.elementAt(i)).section;
			ListField listField = ((FilterColumn) columns.elementAt(i)).field ;
			GroupedMenu menu = new GroupedMenu(IconLoader.load(section.getImage(), ThemeManager.toolbarHeight, ThemeManager.toolbarHeight), ((FilterColumn) columns.elementAt(i)).title);
			int added = 0;
			for (ArticleLine line : (Vector<ArticleLine>) entries)
			{
				// Entries for other sections are ignored.
				if (!line.article.equals(section))
					continue;
				Vector lines = line.lines;
				LongValue articleId = line.articleId;
				int matched = 0;
				// Skip entries that already filter on this column
				for (Vector row : (Vector<Vector>) lines)
				{
					// The first cell of each saved filter row, as a condition on the section, is
					// compared with a condition on the column's field; one match is enough to drop
					// the entry.
					if (new FilterCondition(section, (TextValue) row.firstElement()).equals(new FilterCondition(((FilterColumn) columns.elementAt(i)).field)))
					{
						matched = 1;
						break;
					}
				}
				if (matched == 0)
				{
					added++;
					// The action captures this entry's saved rows, article key and the column's
					// field; it runs only once a client is loaded.
					menu.add(new ActionMenuItem(null, line.name, event ->
					{
						if (clientId != null)
						{
							// Rebuilds the entry's saved filter, then appends a condition tying
							// the column's field to the current clientId, so the listing is
							// narrowed to this person.
							FilterPanel filterPanel = new FilterPanel(section, false, null, true);
							filterPanel.loadRows(lines);
							Vector filterRows = filterPanel.getCurrentFilter();
							filterRows.add(new FilterNode(new FilterCondition(listField), clientId));
							MenuActions.showListingForPerson(section, filterRows, articleId);
						}
					}));
				}
			}
			// A submenu is added only when at least one entry survived, so sections with nothing
			// to offer never appear.
			if (added > 0)
				view.customReportsItem.add(menu);
		}
		// Looks up saved distributions recorded under the persona table name; if any exist they
		// get a submenu, otherwise one small generic item is added.
		if (RolePermissions.distributions)
		{
			Vector criteria = new Vector();
			criteria.add(new FilterNode(new FilterCondition(SavedDistributionTable.getInstance().getField(1)), new TextValue(PersonaTable.getPersonaTable().getName())));
			Vector reports = DatabaseSession.getInstance().queryDefault(SavedDistributionTable.getInstance(), criteria);
			if (reports.size() > 0)
			{
				view.reportsMenu.add(view.distributionsItem);
				ActionMenuItem reportsItem = new ActionMenuItem(IconLoader.load("informes.png", ThemeManager.toolbarHeight, ThemeManager.toolbarHeight), Messages.format("distribucionDe1", new String[] {Messages.get("personas")}), event -> MenuActions.showDistributionReport(PersonaTable.getPersonaTable()));
				// Each saved item reuses the generic item's icon, and its action captures that
				// report's key and tag text.
				for (ReferenceValue report : (Vector<ReferenceValue>) reports)
					view.distributionsItem.add(new ActionMenuItem(new ImageValue((ImageIcon) reportsItem.getMenuItem().getIcon()), report.getTag().getText(), event -> MenuActions.showSavedDistribution(report.getKey(), report.getTag().getText())));
				view.distributionsItem.add(reportsItem);
			}
			else
			{
				SmallActionMenuItem smallItem = new SmallActionMenuItem(IconLoader.load("informes.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("distribucionDe1", new String[] {Messages.get("personas")}), event -> MenuActions.showDistributionReport(PersonaTable.getPersonaTable()));
				view.reportsMenu.add(smallItem);
			}
		}
		if (RolePermissions.customerControl)
		{
			// Loads the person record at click time and passes its range to the customer control
			// report.
			view.reportsMenu.add(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("controlDe1", new String[] {Messages.get("cliente")}), event ->
			{
				if (clientId != null)
					MenuActions.showCustomersControlFor(DatabaseSession.getInstance().loadRecord(PersonaTable.getPersonaTable(), clientId).getRange());
			}));
		}
		if (RolePermissions.ledgerStatement)
		{
			view.reportsMenu.add(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("extractoContable") + " " + Messages.get("cliente"), event ->
			{
				if (clientId != null)
				{
					ReferenceValue record = DatabaseSession.getInstance().loadRecord(PersonaTable.getPersonaTable(), clientId);
					// The cached customers-account prefix is formatted to the account code mask,
					// the person's range is appended, and the whole string is formatted with the
					// mask again.
					String account = MaskFormatter2.formatWithMask(InvoiceAccounting.formatAccountCode(ValueCache.getByName("cont_fac_cuenta_clientes").asText(), AccountTable.getInstance().getCodeMask()) + record.getRange().asText(), AccountTable.getInstance().getCodeMask());
					MenuActions.showAccountingControlForCompany((ReferenceValue)null, new TextValue(account));
				}
			}));
		}
	}
	/**
	 * Sets campaignId to the selected reference's key, or to null when nothing is selected, then
	 * redraws the call list for that campaign.
	 */
	public void updateSelectedCampaign()
	{
		ReferenceValue selected = view.dialPanel.getSelectedReference();
		int isEmpty = (selected == null ? 1 : 0);
		if (isEmpty != 0)
			campaignId = null;
		else
			campaignId = selected.getKey();
		refreshCallList();
	}
	/**
	 * Works in two phases. The first runs only with no active call and a campaign set: it picks a
	 * row, claims it if it was shared and loads its client. The second runs whenever activeCallId
	 * is then set, including one kept from an earlier call. It opens an incident, links it to the
	 * campaign and starts dialing.
	 */
	public void assignNextClient()
	{
		if (activeCallId == null && campaignId != null)
		{
			Vector fields = new Vector();
			// The three selected columns become row cells 0, 1 and 2: key, schedule (field 3) and
			// owner (field 6); the loop below reads them by these positions.
			fields.add(new FilterCondition(CampaignPersonTable.getInstance().getPrimaryField()));
			fields.add(new FilterCondition(CampaignPersonTable.getInstance().getField(3)));
			fields.add(new FilterCondition(CampaignPersonTable.getInstance().getField(6)));
			Vector criteria = new Vector();
			// Criteria: the campaign, a condition on field 4 with operator 12 and a null value,
			// and a group node holding owner equal to the user's key and owner equal to 0.
			criteria.add(new FilterNode(new FilterCondition(CampaignPersonTable.getInstance().getField(0)), campaignId));
			criteria.add(new FilterNode(new FilterCondition(CampaignPersonTable.getInstance().getField(4)), null, 12));
			criteria.add(new FilterNode(6));
			((FilterNode) criteria.lastElement()).children.add(new FilterNode(new FilterCondition(CampaignPersonTable.getInstance().getField(6)), Aplicacion.connectionState.getKey()));
			((FilterNode) criteria.lastElement()).children.add(new FilterNode(new FilterCondition(CampaignPersonTable.getInstance().getField(6)), new LongValue(0)));
			// Rows come sorted ascending on field 2, so among equal candidates the first in that
			// order wins.
			Vector rows = DatabaseSession.getInstance().queryOrderedFull(CampaignPersonTable.getInstance(), fields, criteria, 0, new FilterCondition(CampaignPersonTable.getInstance().getField(2)), SortOrder.ASCENDING, false);
			DateTime earliestForUser = null;
			int userIndex = -1;
			DateTime earliestOther = null;
			int otherIndex = -1;
			int emptyIndex = -1;

			// Prefer an unscheduled call of this user, then this user's earliest due call,
			// then the earliest due shared call, then the first unscheduled shared call
			int index = 0;
			// Example: rows A (own, due 09:00), B (shared, unscheduled), C (own, unscheduled). A
			// sets userIndex 0, B is skipped because userIndex is set, C breaks the loop and
			// becomes the active call. Without C, A would be taken.
			for (;index < rows.size(); ++index)
			{
				// Cell 2 holds the owner, compared with the connected user's key.
				if (((Vector) rows.elementAt(index)).elementAt(2).equals(Aplicacion.connectionState.getKey()))
				{
					if (((Value) ((Vector) rows.elementAt(index)).elementAt(1)).isEmpty2())
					{
						activeCallId = (LongValue) ((Vector) rows.elementAt(index)).elementAt(0);
						break;
					}
					// Keeps only dates not after new DateTime(true), replacing the earlier
					// candidate when this date is older.
					if (((Value) ((Vector) rows.elementAt(index)).elementAt(1)).compareTo(new DateTime(true)) <= 0 && (earliestForUser == null || earliestForUser.compareWith((Value) ((Vector) rows.elementAt(index)).elementAt(1)) > 0))
					{
						earliestForUser = (DateTime) ((Vector) rows.elementAt(index)).elementAt(1);
						userIndex = index;
					}
				}
				else if (userIndex == -1)
				{
					// Shared rows are only considered until an own due row is found, since that
					// row outranks them.
					if (!((Value) ((Vector) rows.elementAt(index)).elementAt(1)).isEmpty2())
					{
						if (((Value) ((Vector) rows.elementAt(index)).elementAt(1)).compareTo(new DateTime(true)) <= 0 && (earliestOther == null || earliestOther.compareWith((Value) ((Vector) rows.elementAt(index)).elementAt(1)) > 0))
						{
							earliestOther = (DateTime) ((Vector) rows.elementAt(index)).elementAt(1);
							otherIndex = index;
						}
					}
					else if (otherIndex == -1 && emptyIndex == -1)
						emptyIndex = index;
				}

			}
			// No own unscheduled row broke the loop, so fall back through the remaining candidates
			// in priority order.
			if (activeCallId == null)
			{
				if (userIndex > -1)
					activeCallId = (LongValue) ((Vector) rows.elementAt(userIndex)).elementAt(0);
				else
				{
					// A due shared row is preferred over an unscheduled one even when emptyIndex
					// was recorded first, because this branch is tested first.
					if (otherIndex > -1)
					{
						activeCallId = (LongValue) ((Vector) rows.elementAt(otherIndex)).elementAt(0);
						Vector columnsToUpdate = new Vector();
						// Claiming writes the user's key into the owner column, so the row no
						// longer matches the owner-is-0 condition of other users' queries.
						columnsToUpdate.add(CampaignPersonTable.getInstance().getField(6));
						Vector valuesToUpdate = new Vector();
						valuesToUpdate.add(Aplicacion.connectionState.getKey());
						DatabaseSession.getInstance().updateLinks(CampaignPersonTable.getInstance(), activeCallId, columnsToUpdate, valuesToUpdate);
					}
					else if (emptyIndex > -1)
					{
						activeCallId = (LongValue) ((Vector) rows.elementAt(emptyIndex)).elementAt(0);
						Vector columnsToUpdate = new Vector();
						columnsToUpdate.add(CampaignPersonTable.getInstance().getField(6));
						Vector valuesToUpdate = new Vector();
						valuesToUpdate.add(Aplicacion.connectionState.getKey());
						DatabaseSession.getInstance().updateLinks(CampaignPersonTable.getInstance(), activeCallId, columnsToUpdate, valuesToUpdate);
					}
				}
			}
			// Loads the person linked through field 1 of the call row; the result's cell 0 is the
			// person key and cell 1 the text of persona field 9.
			if (activeCallId != null)
			{
				FilterList filter = new FilterList();
				filter.addCriterion((ListField) CampaignPersonTable.getInstance().getField(1), true);
				Vector clientFields = new Vector();
				clientFields.add(new FilterCondition(PersonaTable.getPersonaTable().getPrimaryField(), filter));
				clientFields.add(new FilterCondition(PersonaTable.getPersonaTable().getField(9), filter));
				Vector found = DatabaseSession.getInstance().queryByAgent(CampaignPersonTable.getInstance(), clientFields, activeCallId);
				// When no person is found the call is dropped and the person view cleared; the
				// owner value written above is left as it is.
				if (found != null && found.size() > 0)
				{
					clientId = (LongValue) found.elementAt(0);
					clientName = ((Value) found.elementAt(1)).asText();
					pendingCallId = null;
					view.personModel.applyKey(clientId);
				}
				else
				{
					activeCallId = null;
					clientName = null;
					clientId = null;
					pendingCallId = null;
					view.personModel.clearValues();
				}
				// Redraws the list, which now leaves out the claimed row.
				refreshCallList();
			}
		}
		// Creates the incident with six fields paired by position with six values: the user state,
		// client, user state again, 2, false and a sent-call message naming the client.
		if (activeCallId != null)
		{
			Vector fields = new Vector();
			fields.add(IncidentModule.getInstance().getField(0));
			fields.add(IncidentModule.getInstance().getField(1));
			fields.add(IncidentModule.getInstance().getField(3));
			fields.add(IncidentModule.getInstance().getField(5));
			fields.add(IncidentModule.getInstance().getField(6));
			fields.add(IncidentModule.getInstance().getField(2));
			Vector values = new Vector();
			values.add(Aplicacion.connectionState);
			values.add(clientId);
			values.add(Aplicacion.connectionState);
			values.add(new LongValue(2));
			values.add(new BooleanValue(false));
			values.add(new TextValue(Messages.format("llamadaEnviadaA1", new String[] {clientName})));
			pendingCallId = DatabaseSession.getInstance().firstRecord(IncidentModule.getInstance(), fields, values, true);
			// Inserts a link row joining the new incident key to the campaign key in the union
			// table found for campaigns.
			Vector keys = new Vector();
			keys.add(UnionIncidencias.findFor(CampanaTable.getInstance()).getField(0));
			keys.add(UnionIncidencias.findFor(CampanaTable.getInstance()).getField(1));
			Vector keyValues = new Vector();
			keyValues.add(pendingCallId);
			keyValues.add(campaignId);
			DatabaseSession.getInstance().firstRecord(UnionIncidencias.findFor(CampanaTable.getInstance()), keys, keyValues, false);
			// Dialing starts only with a non-empty name and an idle CallManager; otherwise the
			// incident exists but no call begins.
			if (clientName != null && clientName.length() > 0)
			{
				boolean idle2 = CallManager.isIdle();
				if (idle2)
					CallManager.tryBegin(clientName, pendingCallId);
			}
		}
	}
	/**
	 * Only hangs up; the call state is untouched, so an outcome must still be recorded.
	 */
	public void releaseLine()
	{
		CallManager.hangUpIfActive();
	}
	/**
	 * Disables the schedule inputs, clears the notes and shows the form in a confirm dialog. Only
	 * a return of 0 proceeds; any other value leaves all state as it was.
	 */
	public void markSuccess()
	{
		if (activeCallId != null)
		{
			dateField.setEnabled3(false);
			durationField.getInput().setEnabled3(false);
			selfRadio.setEnabled3(false);
			anyRadio.setEnabled3(false);
			notesArea.setText6("");
			if (Dialogs.confirmMessageIn(formPanel, Messages.get("exito")) == 0)
			{
				view.personModel.clearValues();
				view.personModel.clearValues();
				// The success status comes from the value cache and is written to both the
				// incident and the call row.
				LongValue successStatus = (LongValue) ValueCache.getByName("telemarketing_exito");
				// Skipped when no incident was opened.
				if (pendingCallId != null)
				{
					Vector fields = new Vector();
					// Incident field 13 gets today's date and field 8 the status.
					fields.add(IncidentModule.getInstance().getField(13));
					fields.add(IncidentModule.getInstance().getField(8));
					Vector values = new Vector();
					values.add(new CalendarDate(true));
					values.add(successStatus);
					DatabaseSession.getInstance().updateLinks(IncidentModule.getInstance(), pendingCallId, fields, values);
					Vector keys = new Vector();
					// The observation row stores the incident key, the user key and the success
					// text followed by the notes typed in the dialog.
					keys.add(IncidentObservationTable.getInstance().getField(0));
					keys.add(IncidentObservationTable.getInstance().getField(2));
					keys.add(IncidentObservationTable.getInstance().getField(3));
					Vector keyValues = new Vector();
					keyValues.add(pendingCallId);
					keyValues.add(Aplicacion.connectionState.getKey());
					keyValues.add(new TextValue(Messages.get("exito") + "\n" + notesArea.getText4()));
					DatabaseSession.getInstance().firstRecord(IncidentObservationTable.getInstance(), keys, keyValues, false);
					pendingCallId = null;
				}
				Vector callFields = new Vector();
				// The call row's field 4 gets today's date and field 5 the status.
				callFields.add(CampaignPersonTable.getInstance().getField(4));
				callFields.add(CampaignPersonTable.getInstance().getField(5));
				Vector callValues = new Vector();
				callValues.add(new CalendarDate(true));
				callValues.add(successStatus);
				DatabaseSession.getInstance().updateLinks(CampaignPersonTable.getInstance(), activeCallId, callFields, callValues);
				// Clearing the call state before the refresh lets the next assignNextClient pick a
				// new row.
				activeCallId = null;
				clientName = null;
				clientId = null;
				refreshCallList();
			}
		}
	}
	/**
	 * Same steps as markSuccess, writing the cached failure status and failure text instead.
	 */
	public void markFailure()
	{
		if (activeCallId != null)
		{
			dateField.setEnabled3(false);
			durationField.getInput().setEnabled3(false);
			selfRadio.setEnabled3(false);
			anyRadio.setEnabled3(false);
			notesArea.setText6("");
			if (Dialogs.confirmMessageIn(formPanel, Messages.get("fracaso")) == 0)
			{
				view.personModel.clearValues();
				view.personModel.clearValues();
				// The cached failure status fills incident field 8 and call field 5.
				LongValue failureStatus = (LongValue) ValueCache.getByName("telemarketing_fracaso");
				if (pendingCallId != null)
				{
					Vector fields = new Vector();
					fields.add(IncidentModule.getInstance().getField(13));
					fields.add(IncidentModule.getInstance().getField(8));
					Vector values = new Vector();
					values.add(new CalendarDate(true));
					values.add(failureStatus);
					DatabaseSession.getInstance().updateLinks(IncidentModule.getInstance(), pendingCallId, fields, values);
					Vector keys = new Vector();
					keys.add(IncidentObservationTable.getInstance().getField(0));
					keys.add(IncidentObservationTable.getInstance().getField(2));
					keys.add(IncidentObservationTable.getInstance().getField(3));
					Vector keyValues = new Vector();
					keyValues.add(pendingCallId);
					keyValues.add(Aplicacion.connectionState.getKey());
					keyValues.add(new TextValue(Messages.get("fracaso") + "\n" + notesArea.getText4()));
					DatabaseSession.getInstance().firstRecord(IncidentObservationTable.getInstance(), keys, keyValues, false);
					pendingCallId = null;
				}
				Vector callFields = new Vector();
				callFields.add(CampaignPersonTable.getInstance().getField(4));
				callFields.add(CampaignPersonTable.getInstance().getField(5));
				Vector callValues = new Vector();
				callValues.add(new CalendarDate(true));
				callValues.add(failureStatus);
				DatabaseSession.getInstance().updateLinks(CampaignPersonTable.getInstance(), activeCallId, callFields, callValues);
				activeCallId = null;
				clientName = null;
				clientId = null;
				refreshCallList();
			}
		}
	}
	/**
	 * Enables the schedule inputs, proposes a time 60 minutes after new DateTime(true) and
	 * preselects the current user. For example, a proposal at 10:15 becomes 11:15. The row then
	 * sits among own future calls until that time passes and then among own due calls.
	 */
	public void postponeCall()
	{
		if (activeCallId != null)
		{
			dateField.setEnabled3(true);
			durationField.getInput().setEnabled3(true);
			selfRadio.setEnabled3(true);
			anyRadio.setEnabled3(true);
			durationField.setValue2(new DateTime(true).addMinutes(60));
			selfRadio.setSelected2(true);
			notesArea.setText6("");
			if (Dialogs.confirmMessageIn(formPanel, Messages.get("exito")) == 0)
			{
				view.personModel.clearValues();
				view.personModel.clearValues();
				// The incident only gets its field 13 date and a postpone observation; no status
				// is written, unlike the other outcomes.
				if (pendingCallId != null)
				{
					Vector fields = new Vector();
					fields.add(IncidentModule.getInstance().getField(13));
					Vector values = new Vector();
					values.add(new CalendarDate(true));
					DatabaseSession.getInstance().updateLinks(IncidentModule.getInstance(), pendingCallId, fields, values);
					Vector keys = new Vector();
					keys.add(IncidentObservationTable.getInstance().getField(0));
					keys.add(IncidentObservationTable.getInstance().getField(2));
					keys.add(IncidentObservationTable.getInstance().getField(3));
					Vector keyValues = new Vector();
					keyValues.add(pendingCallId);
					keyValues.add(Aplicacion.connectionState.getKey());
					keyValues.add(new TextValue(Messages.get("retrasarLlamada") + "\n" + notesArea.getText4()));
					DatabaseSession.getInstance().firstRecord(IncidentObservationTable.getInstance(), keys, keyValues, false);
					pendingCallId = null;
				}
				Vector callFields = new Vector();
				// Both conditionals test the same radio, so the owner column and its 0 value come
				// first in both lists and stay paired by position.
				if (anyRadio.isSelected2())
					callFields.add(CampaignPersonTable.getInstance().getField(6));
				callFields.add(CampaignPersonTable.getInstance().getField(3));
				Vector callValues = new Vector();
				// Owner 0 returns the row to the shared pool for any user; with the self radio it
				// stays with this user.
				if (anyRadio.isSelected2())
					callValues.add(new LongValue(0));
				callValues.add(durationField.getDate());
				// Fields 4 and 5 are left untouched here, unlike in the other outcomes.
				DatabaseSession.getInstance().updateLinks(CampaignPersonTable.getInstance(), activeCallId, callFields, callValues);
				activeCallId = null;
				clientName = null;
				clientId = null;
				refreshCallList();
			}
		}
	}
	/**
	 * Opens the standard order document view for the current client in a dialog; does nothing
	 * without a client.
	 */
	public void showOrders()
	{
		if (clientId != null)
		{
			ActionMenu orders = new ActionMenu(OrderDocument.getStandardInstance());
			orders.saveFavorite(clientId);
			MenuActions.showDialogPanelWith(orders.getPanel(), Messages.get("pedidos"), "pedidos.png", orders);
		}
	}
	/**
	 * Opens the incident view for the current client in a dialog; does nothing without a client.
	 */
	public void showIncidents()
	{
		if (clientId != null)
		{
			IncidentView incidents = new IncidentView(IncidentModule.getInstance());
			incidents.saveFavorite(clientId);
			MenuActions.showDialogPanelWith(incidents.getPanel(), Messages.get("incidencias"), "incidencias.png", incidents);
		}
	}
	/**
	 * Pops up the reports menu 10 pixels right of and below the reports button's origin.
	 */
	public void showDatePicker()
	{
		view.reportsMenu.showAt(view.reportsButton, 10, 10);
	}
	/**
	 * Form shown inside every outcome dialog; its widgets are reused and reset on each call.
	 */
	WatermarkedPanel formPanel;
	TextAreaPanel notesArea;
	HelpLabel dateField;
	DateInputPanel durationField;
	RadioButtonField selfRadio;
	RadioButtonField anyRadio;
	/**
	 * Returns the main panel, typed as its WatermarkedPanel base.
	 */
	public WatermarkedPanel getView()
	{
		return view;
	}
	/**
	 * Rebuilds the calls table for the campaign with rows of key, position, field 1 value and
	 * schedule. It uses the same query as assignNextClient plus field 1, then makes six passes
	 * over the results.
	 */
	private void refreshCallList()
	{
		Vector fields = new Vector();
		fields.add(new FilterCondition(CampaignPersonTable.getInstance().getPrimaryField()));
		fields.add(new FilterCondition(CampaignPersonTable.getInstance().getField(3)));
		fields.add(new FilterCondition(CampaignPersonTable.getInstance().getField(6)));
		fields.add(new FilterCondition(CampaignPersonTable.getInstance().getField(1)));
		Vector criteria = new Vector();
		criteria.add(new FilterNode(new FilterCondition(CampaignPersonTable.getInstance().getField(0)), campaignId));
		criteria.add(new FilterNode(new FilterCondition(CampaignPersonTable.getInstance().getField(4)), null, 12));
		// Leaves the active call out so only waiting calls are listed.
		if (activeCallId != null)
			criteria.add(new FilterNode(new FilterCondition(CampaignPersonTable.getInstance().getPrimaryField()), activeCallId, 1));
		criteria.add(new FilterNode(6));
		((FilterNode) criteria.lastElement()).children.add(new FilterNode(new FilterCondition(CampaignPersonTable.getInstance().getField(6)), Aplicacion.connectionState.getKey()));
		((FilterNode) criteria.lastElement()).children.add(new FilterNode(new FilterCondition(CampaignPersonTable.getInstance().getField(6)), new LongValue(0)));
		Vector rows = DatabaseSession.getInstance().queryOrderedFull(CampaignPersonTable.getInstance(), fields, criteria, 0, new FilterCondition(CampaignPersonTable.getInstance().getField(2)), SortOrder.ASCENDING, true);
		Vector result = new Vector();
		int order = 1;
		// Listed in order: own unscheduled, own due, shared due, shared unscheduled, own future, shared future
		for (Vector row : (Vector<Vector>) rows)
		{
			// Example with new DateTime(true) at 12:00: X own unscheduled, W own 10:00, Y shared
			// 11:00, Z own 13:00 are numbered X 1, W 2, Y 3, Z 4.
			if (row.elementAt(2).equals(Aplicacion.connectionState.getKey()) && ((Value) row.elementAt(1)).isEmpty2())
			{
				result.add(new Vector());
				((Vector) result.lastElement()).add((Value) row.elementAt(0));
				((Vector) result.lastElement()).add(new IntValue(order++));
				((Vector) result.lastElement()).add((Value) row.elementAt(3));
				((Vector) result.lastElement()).add((Value) row.elementAt(1));
			}
		}
		for (Vector row : (Vector<Vector>) rows)
		{
			if (row.elementAt(2).equals(Aplicacion.connectionState.getKey()) && !((Value) row.elementAt(1)).isEmpty2() && ((Value) row.elementAt(1)).compareTo(new DateTime(true)) <= 0)
			{
				result.add(new Vector());
				((Vector) result.lastElement()).add((Value) row.elementAt(0));
				((Vector) result.lastElement()).add(new IntValue(order++));
				((Vector) result.lastElement()).add((Value) row.elementAt(3));
				((Vector) result.lastElement()).add((Value) row.elementAt(1));
			}
		}
		for (Vector row : (Vector<Vector>) rows)
		{
			// Shared rows are recognised by an owner value equal to 0.
			if (row.elementAt(2).equals(new LongValue(0)) && !((Value) row.elementAt(1)).isEmpty2() && ((Value) row.elementAt(1)).compareTo(new DateTime(true)) <= 0)
			{
				result.add(new Vector());
				((Vector) result.lastElement()).add((Value) row.elementAt(0));
				((Vector) result.lastElement()).add(new IntValue(order++));
				((Vector) result.lastElement()).add((Value) row.elementAt(3));
				((Vector) result.lastElement()).add((Value) row.elementAt(1));
			}
		}
		for (Vector row : (Vector<Vector>) rows)
		{
			if (row.elementAt(2).equals(new LongValue(0)) && ((Value) row.elementAt(1)).isEmpty2())
			{
				result.add(new Vector());
				((Vector) result.lastElement()).add((Value) row.elementAt(0));
				((Vector) result.lastElement()).add(new IntValue(order++));
				((Vector) result.lastElement()).add((Value) row.elementAt(3));
				((Vector) result.lastElement()).add((Value) row.elementAt(1));
			}
		}
		for (Vector row : (Vector<Vector>) rows)
		{
			if (row.elementAt(2).equals(Aplicacion.connectionState.getKey()) && !((Value) row.elementAt(1)).isEmpty2() && ((Value) row.elementAt(1)).compareTo(new DateTime(true)) > 0)
			{
				result.add(new Vector());
				((Vector) result.lastElement()).add((Value) row.elementAt(0));
				((Vector) result.lastElement()).add(new IntValue(order++));
				((Vector) result.lastElement()).add((Value) row.elementAt(3));
				((Vector) result.lastElement()).add((Value) row.elementAt(1));
			}
		}
		for (Vector row : (Vector<Vector>) rows)
		{
			if (row.elementAt(2).equals(new LongValue(0)) && !((Value) row.elementAt(1)).isEmpty2() && ((Value) row.elementAt(1)).compareTo(new DateTime(true)) > 0)
			{
				result.add(new Vector());
				((Vector) result.lastElement()).add((Value) row.elementAt(0));
				((Vector) result.lastElement()).add(new IntValue(order++));
				((Vector) result.lastElement()).add((Value) row.elementAt(3));
				((Vector) result.lastElement()).add((Value) row.elementAt(1));
			}
		}
		// Replaces the table content; numbering restarts at 1 on every refresh.
		view.callsTable.setRows(result);
	}
	/**
	 * Opens the configuration screen with the translated telemarketing title.
	 */
	public void openTelemarketing()
	{
		MenuActions.showConfigurationWithText(Messages.get("telemarketing"));
	}
}
