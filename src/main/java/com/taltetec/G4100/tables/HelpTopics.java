/*
 * Defines the help-topic table "ayuda" with detail and summary enabled and nine columns. Each
 * column's position comes from the order of the addItem calls, and the getItem indices that follow
 * depend on that order. addRelations registers three filter columns: one from table 362 and two
 * from table 365, each tied to a list field chosen by position. The base relations are added after
 * them.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.DateTime;

public class HelpTopics extends AttachmentBaseTable
{
	public HelpTopics(DatabaseSession session)
	{
		super(session, "ayuda", com.taltetec.G4100.app.text.Messages.get("ayuda"), true, 361L);
		hasDetail = true;
		hasSummary = true;
	}
	public static HelpTopics getInstance()
	{
		return (HelpTopics) DatabaseSession.getInstance().sessionHelper.getTable(360);
	}
	@Override
	public void defineFields()
	{
		// Positions follow the addItem order, so 0 is nombre, 4 is situacion and 8 is
		// fecha_cambio. Inserting or moving a call here shifts which columns the getItem calls
		// below make read-only or locked.
		addItem(new TextField(this, "nombre", com.taltetec.G4100.app.text.Messages.get("nombre"), 80));
		addItem(new TextField(this, "referencia", com.taltetec.G4100.app.text.Messages.get("referencia"), 255));
		addItem(new TextField(this, "posicion_menu", com.taltetec.G4100.app.text.Messages.get("posicion")+" "+com.taltetec.G4100.app.text.Messages.get("menu").toLowerCase(), 8));
		addItem(new RelationField(this, "prioridad", com.taltetec.G4100.app.text.Messages.get("prioridad"), 3));
		addItem(new ListField(this, "situacion", com.taltetec.G4100.app.text.Messages.get("situacion"), DocumentationSituations.create()));
		addItem(new TextField(this, "texto_corto", com.taltetec.G4100.app.text.Messages.get("textoCorto"), 2));
		addItem(new TextField(this, "texto_largo", com.taltetec.G4100.app.text.Messages.get("textoLargo"), 2));
		addItem(new TextField(this, "notas", com.taltetec.G4100.app.text.Messages.get("notas")));
		addItem(new CheckField(this, "fecha_cambio", com.taltetec.G4100.app.text.Messages.get("fechaDeCambio"), new DateTime(true)));
		// The selection starts on nombre, the first column.
		selectedIndex = 0;
		getItem(0).setReadOnly(true);
		getItem(8).setReadOnly(true);
		getItem(4).setReadOnly(true);
		getItem(8).setLocked(true);
		lastItem = getItem(8);
	}
	@Override
	public void addRelations()
	{
		addSource(new FilterColumn(Tables.DefinitionRegistry.getTable(362), (ListField) Tables.DefinitionRegistry.getTable(362).getItem(4), true));
		// Table 365 contributes two sources, one for its list field at position 0 and one for
		// position 1, so both links appear as separate filter columns.
		addSource(new FilterColumn(Tables.DefinitionRegistry.getTable(365), (ListField) Tables.DefinitionRegistry.getTable(365).getItem(0), true));
		addSource(new FilterColumn(Tables.DefinitionRegistry.getTable(365), (ListField) Tables.DefinitionRegistry.getTable(365).getItem(1), true));
		super.addRelations();
	}
}
