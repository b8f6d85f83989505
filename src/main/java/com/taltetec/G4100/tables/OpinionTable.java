/*
 * Defines the opiniones section, which holds reviews of an article in a virtual store written by a
 * person, with a rating, text, a validation flag and a purchase date. The plural message becomes
 * the section title, while displayName gets the singular form. defineFields fixes the field order
 * that the IDX constants depend on. Only store, article, date, rating and text are made read-only,
 * so person, the show-user flag, validation and purchase date stay editable.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;

public class OpinionTable extends Section
{
  /**
   * Each constant is the position its field gets from the addItem order in defineFields. Adding or
   * moving a field there requires shifting these constants, or setReadOnly and outside callers
   * reach the wrong field.
   */
  static public int IDX_ID_TIENDA = 0;
  static public int IDX_ID_ARTICULO = 1;
  static public int IDX_FECHA = 2;
  static public int IDX_ID_PERSONA = 3;
  static public int IDX_MOSTRAR_USUARIO = 4;
  static public int IDX_VALORACION = 5;
  static public int IDX_OPINION = 6;
  static public int IDX_VALIDADO = 7;
  static public int IDX_FECHA_COMPRA = 8;

  public OpinionTable(DatabaseSession db)
  {
    super(db, "opiniones", Messages.get("opiniones"), false, 299L);
    // This is assigned after super(...) returns, so it replaces any displayName the base
    // constructor set.
    displayName = Messages.get("opinion");
  }

  @Override
  public void defineFields()
  {
    addItem(new ListField(this, "id_tienda", Messages.get("tiendaVirtual"), Tables.sections.getSection(142)));
    addItem(new ListField(this, "id_articulo", Messages.get("articulo"), Tables.sections.getSection(64)));
    addItem(new CheckField(this, "fecha", Messages.get("fecha"), new DateTime(true)));
    addItem(new ListField(this, "id_persona", Messages.get("persona"), Tables.sections.getSection(57)));
    // The label is built from the mostrar1 template with the person caption inserted, and the
    // field starts as true.
    addItem(new ReferenceField(this, "mostrar_usuario", Messages.format("mostrar1", new String[]{Messages.get("persona")}), new BooleanValue(true)));
    addItem(new RelationField(this, "valoracion", Messages.get("valoracion"), 1));
    addItem(new TextField(this, "opinion", Messages.get("opinion")));
    // Starts as false.
    addItem(new ReferenceField(this, "validado", Messages.get("validado"), new BooleanValue((false))));
    addItem(new ImageField(this, "fecha_compra", Messages.get("fechaCompra"), new CalendarDate((false))));

    getItem(IDX_ID_TIENDA).setReadOnly(true);
    getItem(IDX_ID_ARTICULO).setReadOnly(true);
    getItem(IDX_FECHA).setReadOnly(true);
    getItem(IDX_VALORACION).setReadOnly(true);
    getItem(IDX_OPINION).setReadOnly(true);
  }

  static public OpinionTable getInstance()
  {
    // Looks up registry code 298, one below the 299 passed to the constructor. The cast throws
    // ClassCastException if another class is registered there.
    return (OpinionTable) DatabaseSession.getInstance().sections.getSection(298);
  }
}
