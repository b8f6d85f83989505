/*
 * Registers the installation table with a shared table framework. The constructor passes the table
 * name, a localized title and numeric settings to AttachmentBaseTable. defineFields adds the
 * columns in a fixed order and then flags several of them by position, so those read-only, locked
 * and default-item calls depend on the order of the addField calls above them. addRelations links
 * rows of other registry tables through one of their list columns, and getInstance returns the
 * shared instance from the session registry instead of building one.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class Instalaciones extends AttachmentBaseTable
{

/**
 * After super has stored the table name, the title, the boolean flag and 213L, this sets the logo
 * image and turns on the summary panel; what the flag and the number mean is up to
 * AttachmentBaseTable.
 */
public Instalaciones(DatabaseSession session)
{
  super(session, "instalaciones_g4100", Messages.get("instalacionesIsbue"), true, 213L);
  image = "isbue-logo.png";
  summaryPanel = true;
}

/**
 * Reads entry 212 from the session's table registry and casts it, so the cast throws
 * ClassCastException if that entry holds a table of another type.
 */
public static Instalaciones getInstance()
{
  return (Instalaciones) DatabaseSession.getInstance().registry.getTable(212);
}

@Override
public void defineFields()
{
  // The order of these calls fixes the positions that getField uses below, counting from zero:
  // nombre is 0, id_situacion 10, fecha_caducidad 12, no_activo 13 and observaciones 14, so
  // inserting or removing a column above shifts every later index.
  addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
  addField(new ListField(this, "id_tipo", Messages.get("tipo"), InstallationTypes.getInstance()));
  addField(new LookupField(this, "url", Messages.get("url"), 80));
  addField(new RelationField(this, "puerto", Messages.get("puerto"), 8));
  addField(new LookupField(this, "usuario", Messages.get("usuario"), 50));
  addField(new LookupField(this, "clave", Messages.get("clave"), 90, 4));
  addField(new LookupField(this, "bd", Messages.get("baseDeDatos"), 50));
  addField(new LookupField(this, "url_ftp", Messages.get("urlFTP"), 80));
  addField(new LookupField(this, "usuario_ftp", Messages.get("usuarioFTP"), 50));
  addField(new LookupField(this, "clave_ftp", Messages.get("claveFTP"), 90, 4));
  addField(new ListField(this, "id_situacion", Messages.get("situacion"), InstallationSituations.getInstance()));
  // The label comes from formatting the "modulo1" message with this table's own title as its only
  // argument, and the flag defaults to false; the other module flags further down use the same
  // pattern with different titles.
  addField(new ReferenceField(this, "modulo_instalaciones_g4100", Messages.format("modulo1", new String[]{Messages.get("instalacionesIsbue")}), new BooleanValue(false)));
  addField(new ImageField(this, "fecha_caducidad", Messages.get("fechaDeCaducidad"), new CalendarDate(false)));
  addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
  addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
  addField(new RelationField(this, "espacio_bd", Messages.get("espacioBD"), 6));
  addField(new RelationField(this, "espacio_ftp", Messages.get("espacioFTP"), 6));
  addField(new RelationField(this, "sms", "SMS", 6));
  addField(new RelationField(this, "usuarios", Messages.get("usuarios"), 3));
  addField(new RelationField(this, "usuarios_concurrentes", Messages.get("usuariosConcurrentes"), 3));
  addField(new RelationField(this, "tiendas_virtuales", Messages.get("tiendasVirtuales"), 3));
  addField(new RelationField(this, "copias_diarias", Messages.get("copiasDiarias"), 3));
  addField(new RelationField(this, "copias_semanales", Messages.get("copiasSemanales"), 3));
  addField(new RelationField(this, "copias_mensuales", Messages.get("copiasMensuales"), 3));
  addField(new RelationField(this, "a_espacio_bd", "A. " + Messages.get("espacioBD"), 6));
  addField(new RelationField(this, "a_espacio_ftp", "A. " + Messages.get("espacioFTP"), 6));
  addField(new RelationField(this, "a_sms", "A. SMS", 6));
  addField(new RelationField(this, "a_usuarios", "A. " + Messages.get("usuarios"), 3));
  addField(new CheckField(this, "fecha_auditoria", Messages.get("fechaAuditoria"), new DateTime(false)));
  addField(new LookupField(this, "version_auditoria", Messages.get("version"), 8));
  addField(new ListField(this, "contrato", Messages.get("contrato"), Tables.registry.getTable(100)));
  addField(new ListField(this, "persona_contacto", Messages.get("personaContacto"), Tables.registry.getTable(57)));
  addField(new TextField(this, "aviso_entrada", Messages.format("avisoDe1", new String[]{Messages.get("entrada_AP")})));
  // The cloud type list takes its entries from CloudTypes and starts out with the value 2 unless
  // the user picks another.
  addField(new ListField(this, "tipo_nube", Messages.format("tipoDe1", new String[]{Messages.get("nube")}), CloudTypes.getInstance(), new LongValue(2L)));
  // aws_region, aws_bucket and url_api pass a fixed default string as a fifth argument, while
  // aws_prefix and aws_key_id have no default.
  addField(new LookupField(this, "aws_region", "AWS REGION", 50, "eu-west-3"));
  addField(new LookupField(this, "aws_bucket", "AWS BUCKET", 50, "northwind-prod"));
  addField(new LookupField(this, "aws_prefix", "AWS PREFIX", 100));
  addField(new LookupField(this, "aws_key_id", "AWS KEY ID", 100));
  addField(new LookupField(this, "aws_key_secret", "AWS KEY SECRET", 150, 4));
  addField(new LookupField(this, "url_api", "URL API", 80, "api.northwind.example"));
  addField(new CheckField(this, "a_ultimo_acceso", "A. " + Messages.format("ultimo1", new String[]{Messages.get("acceso")}), new DateTime(false)));
  addField(new CheckField(this, "a_primer_acceso", "A. " + Messages.format("primer1", new String[]{Messages.get("acceso")}), new DateTime(false)));
  addField(new RelationField(this, "a_accesos_mes", "A." + Messages.get("accesosMes"), 5));
  addField(new ReferenceField(this, "modulo_registro_presencia", Messages.format("modulo1", new String[]{Messages.get("registroDePresencia")}), new BooleanValue(false)));
  addField(new CheckField(this, "ultima_copia_seguridad", Messages.get("ultimaCopiaDeSeguridad"), new DateTime(false)));
  addField(new ReferenceField(this, "modulo_cuadros_mando", Messages.format("modulo1", new String[]{Messages.get("cuadrosDeMando")}), new BooleanValue(false)));
  // From here to the end every module flag defaults to true, whereas the three module flags added
  // earlier (instalaciones, registro de presencia and cuadros de mando) default to false.
  addField(new ReferenceField(this, "modulo_contabilidad", Messages.format("modulo1", new String[]{Messages.get("contabilidad")}), new BooleanValue(true)));
  addField(new ReferenceField(this, "modulo_impuestos", Messages.format("modulo1", new String[]{Messages.get("impuestos")}), new BooleanValue(true)));
  addField(new ReferenceField(this, "modulo_marketing", Messages.format("modulo1", new String[]{Messages.get("marketing")}), new BooleanValue(true)));
  addField(new ReferenceField(this, "modulo_produccion", Messages.format("modulo1", new String[]{Messages.get("produccion")}), new BooleanValue(true)));
  addField(new ReferenceField(this, "modulo_sat", Messages.format("modulo1", new String[]{Messages.get("sat")}), new BooleanValue(true)));
  addField(new ReferenceField(this, "modulo_tablas_personalizadas", Messages.format("modulo1", new String[]{Messages.get("tablasPersonalizadas")}), new BooleanValue(true)));
  // By the order above, indices 10, 14 and 12 are id_situacion, observaciones and fecha_caducidad.
  getField(10).setReadOnly(true);
  getField(14).setReadOnly(true);
  getField(12).setReadOnly(true);
  // Indices 24 to 29 are a_espacio_bd, a_espacio_ftp, a_sms, a_usuarios, fecha_auditoria and
  // version_auditoria. Indices 40, 42 and 44 are a_ultimo_acceso, a_accesos_mes and
  // ultima_copia_seguridad, so a_primer_acceso at 41 stays unlocked.
  getField(24).setLocked(true);
  getField(25).setLocked(true);
  getField(26).setLocked(true);
  getField(27).setLocked(true);
  getField(28).setLocked(true);
  getField(29).setLocked(true);
  getField(40).setLocked(true);
  getField(42).setLocked(true);
  getField(44).setLocked(true);
  // Index 13 is no_activo, so that check column becomes the table's default item.
  defaultItem = getField(13);
}

@Override
public void addRelations()
{
  // Each relation pairs a registry table with one of its fields, cast to ListField, so this throws
  // ClassCastException if the field at that index is another kind. The first two relations carry a
  // localized caption, and the other four pass false instead.
  addRelation(new FilterColumn(Tables.registry.getTable(213), (ListField) Tables.registry.getTable(213).getField(1), Messages.get("personas")));
  addRelation(new FilterColumn(Tables.registry.getTable(84), (ListField) Tables.registry.getTable(84).getField(25), Messages.get("incidencias")));
  addRelation(new FilterColumn(Tables.registry.getTable(362), (ListField) Tables.registry.getTable(362).getField(1), false));
  addRelation(new FilterColumn(Tables.registry.getTable(367), (ListField) Tables.registry.getTable(367).getField(0), false));
  addRelation(new FilterColumn(Tables.registry.getTable(368), (ListField) Tables.registry.getTable(368).getField(0), false));
  addRelation(new FilterColumn(Tables.registry.getTable(393), (ListField) Tables.registry.getTable(393).getField(0), false));
  // The superclass runs last, so any inherited relations are added after these six.
  super.addRelations();
}
}
