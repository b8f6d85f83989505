package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.Value;

/**
 * Objetos Setting que editan su propio valor
 */
public abstract class AbstractSetting extends Setting {
    /**
     * Referencia al handle que da acceso a la base de datos que contiene los valores de configuración.
     */
    DatabaseSession settingHandle;
    /**
     * Marca si el objeto esta habilitado.
     */
    boolean enabled=false;

    /**
     * Crea la instancia.
     * @param descriptor Tipo de la configuracion.
     * @param name Nombre de la configuracion.
     * @param value Valor inicial de la configuracion.
     * @param settingHandle Referencia al handle que da acceso a la base de datos que almacena la configuracion.
     */
    public AbstractSetting(String descriptor, String name, Value value, DatabaseSession settingHandle) {
        // Every subclass gets data type 12. The descriptor is passed where Setting expects the
        // key.
        super(12, descriptor, name, value);
        // The session is stored without a null check. It is kept for subclasses to use when they
        // write their value back.
        this.settingHandle = settingHandle;
    }

    /**
     * Responde si el objeto esta habilitado.
     * @return True si el objeto esta habilitado, false en caso contrario.
     */
    public boolean isEnabled() {
        // enabled starts false, and nothing in this class sets it. It reports false until a
        // subclass changes the field.
        return this.enabled;
    }

    /**
     * Aplica este ajuste a su origen.
     */
    public abstract void apply();
}
