/*
 * Defines an API table with a name, remarks, main and alternative URLs of up to 150 characters, a
 * responsible agent, notes, an articles flag, an article filter over registry table 40, and a
 * price from PriceBaseItems. Once the attachment relations are added, the article filter field
 * receives its fixed criteria.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Tables;
import com.taltetec.G4100.app.text.Messages;
import java.util.Vector;

public class ApiTable extends AttachmentBaseTable{
	
	public ApiTable(DatabaseSession session){
		super(session,"apis","API",true,191L);
	}
	
	public static ApiTable getInstance(){
		return (ApiTable)DatabaseSession.getInstance().sessionHelper.getTable(190);
	}
	
	@Override
	public void defineFields(){
		addItem(new LookupField(this,"nombre", Messages.get("nombre"),50));
		addItem(new LookupField(this,"observaciones",Messages.get("observaciones"),80));
		addItem(new LookupField(this,"url_principal",Messages.get("urlPrincipal"),150, 1));
		addItem(new LookupField(this,"url_alternativa",Messages.get("urlAlternativa"),150, 1));
		addItem(new ListField(this,"responsable",Messages.get("responsable"),Tables.DefinitionRegistry.getTable(67)));
		addItem(new TextField(this,"notas",Messages.get("notas")));
		addItem(new ReferenceField(this,"articulos",Messages.get("articulos"),new BooleanValue(true)));
		addItem(new ListField(this,"filtro_articulos",Messages.format("filtroDe1",new String[]{Messages.get("articulos")}),Tables.DefinitionRegistry.getTable(40)));
		addItem(new ListField(this,"precio",Messages.get("precio"),PriceBaseItems.getInstance()));
	}
	
	@Override
	public void addRelations(){
		super.addRelations();
		Vector criteria=new Vector();
		// Builds one criteria node that pairs a condition on table 40's first field with table
		// 64's code, wrapped as a LongValue. Item 7 is filtro_articulos (0 nombre, 1
		// observaciones, 2 and 3 the URLs, 4 responsable, 5 notas, 6 articulos), so this relies on
		// defineFields having added the fields in that order.
		criteria.add(new FilterNode(new FilterCondition(Tables.DefinitionRegistry.getTable(40).getItem(0)),new LongValue(Tables.DefinitionRegistry.getTable(64).code)));
		((ListField)getItem(7)).setItems(criteria);
	}

}
