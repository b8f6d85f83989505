package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.CatalogBase;

import java.util.Vector;

/**
 *
 * Gestiona un elemento Setting que referencia a una fila de una tabla de la base de datos.
 */
public abstract class AbstractListSetting extends Setting {

    /**
     * Valores que el usuario podra seleccionar como valor de configuracion.
     */
    public Vector items = new Vector();
    /**
     * items under the name the format options use: the same Vector, so both see every node added.
     */
    public Vector selected = items;
    /**
     * Acceso a la base de datos para obtener los valores de los items.
     */
    DatabaseSession handle;
    /**
     * handle under the name most apply() methods read it by; the constructor sets both.
     */
    DatabaseSession session;
    /**
     * Vista en la que el usuario selecciona el valor.
     */
    public CatalogBase panel;


    /**
     * Genera un setting que referencia a un item.
     * @param handle Acceso a la base de datos que contendra los items.
     * @param key Llave que identifica el Setting.
     * @param name Nombre que permite al usuario identificar el Setting.
     * @param value Valor del Setting.
     */
    public AbstractListSetting(DatabaseSession handle, String key,String name,Value value) {
        // The data type defaults to 1. Use the other constructor when the referenced value needs a
        // different type.
        this(1,handle,key,name,value);
    }

    /**
     * Genera un setting que referencia a un item.
     * @param dataType Tipo de dato del valor del Setting.
     * @param handle Acceso a la base de datos que contendra los items.
     * @param key Llave que identifica el Setting.
     * @param name Nombre que permite al usuario identificar el Setting.
     * @param value Valor del Setting.
     */
    public AbstractListSetting(int dataType, DatabaseSession handle, String key,String name,Value value) {
        // items is already an empty Vector when this runs, and panel is still null. Subclasses
        // must fill both before they show the setting.
        super(dataType, key, name, value);
        // The session is stored without a null check. It is the one subclasses use to load the
        // items.
        this.handle = handle;
        this.session = handle;
    }

    /**
     * Hay que sobrecargar este metodo para guardar el valor del Setting en su origen.
     */
    public abstract void apply();

}
