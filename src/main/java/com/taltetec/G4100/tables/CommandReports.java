package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla que define qué componentes formarán un informe de cuadro de mando
 */
public class CommandReports extends Section {

  /** Crea una nueva instancia de CommandReports 
   * @param dbSession Sesión de datos con la que está asociada esta tabla
   */
  public CommandReports (DatabaseSession dbSession) {
    super(dbSession, "informes_mando", Messages.get("informesDeMando"), true, 384L);
  }

  /**
   * Devuelve la instancia única de esta tabla registrada en la sesión
   */
  public static CommandReports getInstance() {
    // 383 is one less than the 384 given to the constructor.
    return (CommandReports) DatabaseSession.getInstance().sessionHelper.getSection(383);
  }

  /**
   * Define los campos de la tabla
   */
  @Override
  public void defineFields () {
    addItem(new ListField(this, "cuadro_mando", Messages.get("cuadroDeMando"), Tables.DefinitionRegistry.getSection(382)));
    // Both type fields take their option lists from getInstance rather than from sections of the
    // definition registry.
    addItem(new ListField(this, "tipo_informe_mando", Messages.format("tipoDe1", new String[]{Messages.get("informeDeMando")}), ManagementReportOptions.getInstance()));
    addItem(new ListField(this, "distribucion", Messages.get("distribucion"), Tables.DefinitionRegistry.getSection(6)));
    addItem(new ListField(this, "tipo_grafica", Messages.format("tipoDe1", new String[]{Messages.get("grafica")}), ChartTypes.getInstance()));
    // The four geometry fields pass 1 as the last argument and use the literal labels X and Y
    // instead of message keys.
    addItem(new RelationField(this, "x", "X", 1));
    addItem(new RelationField(this, "y", "Y", 1));
    addItem(new RelationField(this, "ancho", Messages.get("ancho"), 1));
    addItem(new RelationField(this, "alto", Messages.get("alto"), 1));
    addItem(new LookupField(this, "referencia", Messages.get("referencia"), 10));
    addItem(new LookupField(this, "referencia_padre", Messages.get("referenciaPadre"), 10));
    // Only the four list references are read-only. The geometry fields and the two reference
    // lookups are not.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(3).setReadOnly(true);
  }

  /** Same as {@link #getInstance()}, under the name its callers use. */
  public static CommandReports instance() {
    return getInstance();
  }
}
