/*
 * Defines the visible portadaTV section, the cover entries of a virtual store. Each entry has a
 * title, a type from CoverTypes defaulting to 1, four filter fields, a publication, a height, a
 * group and a locked position. defineFields must run before addRelations, because addRelations
 * reaches the filter fields at indices 3 to 6 and narrows each one's list. The store field is
 * required, drives the summary, and is the only referenced field.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import java.util.Vector;

public class TvCoverTable extends Section
{
  public TvCoverTable(DatabaseSession db)
  {
    super(db, "portadaTV", Messages.get("portada"), false, 224L);

    visible = true;
  }

  static public TvCoverTable getInstance()
  {
    return (TvCoverTable) DatabaseSession.getInstance().sections.getSection(223);
  }

  @Override
  public void defineFields()
  {
    addItem(new ListField(this,"id_tienda_virtual", Messages.get("tiendaVirtual"), Tables.sections.getSection(142)));
    addItem(new LookupField(this, "titulo", Messages.get("titulo"), 50, true));
    // Options come from CoverTypes.getTypes(), and new rows start at type 1.
    addItem(new ListField(this, "id_tipo", Messages.get("tipo"), CoverTypes.getTypes(), new LongValue(1L)));
    // Fields 3 to 6 all list section 40; addRelations later narrows each one to its own target
    // table.
    addItem(new ListField(this, "id_filtro_articulos", Messages.format("filtroDe1", new String[]{Messages.get("articulos")}), Tables.sections.getSection(40)));
    addItem(new ListField(this, "id_filtro_familias", Messages.format("filtroDe1", new String[]{Messages.get("familias")}), Tables.sections.getSection(40)));
    addItem(new ListField(this, "id_filtro_anuncios", Messages.format("filtroDe1", new String[]{Messages.get("anuncios")}), Tables.sections.getSection(40)));
    addItem(new ListField(this, "id_filtro_marcas", Messages.format("filtroDe1", new String[]{Messages.get("marcas")}), Tables.sections.getSection(40)));
    addItem(new ListField(this, "publicacion", Messages.get("publicacion"), Tables.sections.getSection(174)));
    addItem(new RelationField(this, "alto", Messages.get("alto"), 4, 390));
    addItem(new RelationField(this, "grupo", Messages.get("grupo"), 2));
    addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));

    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(4).setReadOnly(true);
    getItem(5).setReadOnly(true);
    getItem(6).setReadOnly(true);
    // Index 7, the publication, and index 10, the position, are left out here. The publication
    // stays editable, and the position is locked separately below.
    getItem(8).setReadOnly(true);
    getItem(9).setReadOnly(true);

    getItem(0).setRequired(true);
    getItem(10).setLocked(true);

    // The position is shown first, while the store field at 0 drives the summary and must stay a
    // ListField for the cast.
    firstItem = getItem(10);
    summary = (ListField)getItem(0);
  }

  @Override
  public void addRelations()
  {
    // The inherited relation setup runs first, so the setItems calls below are applied after it.
    super.addRelations();

    // Each filter field only offers the filters whose first item matches the code of its target table
    Vector relation;
    
    relation = new Vector();
    // The filter condition compares item 0 of section 40 with the code of section 64. Field 3 then
    // lists only section 40 rows whose item 0 equals that code. Each field gets a fresh Vector, so
    // no two fields share a list.
    relation.add(new FilterNode(new FilterCondition(Tables.sections.getSection(40).getItem(0)), new LongValue(Tables.sections.getSection(64).code)));
    ((ListField)getItem(3)).setItems(relation);

    relation = new Vector();
    // Same pattern for field 4, the familias filter, matched against the code of section 75.
    relation.add(new FilterNode(new FilterCondition(Tables.sections.getSection(40).getItem(0)), new LongValue(Tables.sections.getSection(75).code)));
    ((ListField)getItem(4)).setItems(relation);

    relation = new Vector();
    // Field 5, the anuncios filter, is matched against the code of section 173.
    relation.add(new FilterNode(new FilterCondition(Tables.sections.getSection(40).getItem(0)), new LongValue(Tables.sections.getSection(173).code)));
    ((ListField)getItem(5)).setItems(relation);

    relation = new Vector();
    // Field 6, the marcas filter, is matched against the code of section 181.
    relation.add(new FilterNode(new FilterCondition(Tables.sections.getSection(40).getItem(0)), new LongValue(Tables.sections.getSection(181).code)));
    ((ListField)getItem(6)).setItems(relation);
  }
  
  @Override
  public Vector getReferencedFields()
  {
    // Returns a fresh Vector on each call, holding only the store field.
    Vector references = new Vector();

    references.add((ListField)getItem(0));

    return references;
  }      
}
