/*
 * Option list for table ti_tipos_datos_aa with six data types in order: cuenta, concepto, texto,
 * importe, IVA and apartado.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class TiposDatosAsientos extends ListaTipo
{
    private TiposDatosAsientos()
    {
        // The title has two parts joined by " - ": tiposDe1 formatted with the datos label, then
        // the definicionesAsientos text.
        super("ti_tipos_datos_aa", Messages.format("tiposDe1", new String [] {Messages.get("datos")}) + " - " + Messages.get("definicionesAsientos"));
        addItem(new TextValue(Messages.get("cuenta")));
        addItem(new TextValue(Messages.get("concepto")));
        addItem(new TextValue(Messages.get("texto")));
        addItem(new TextValue(Messages.get("importe")));
        addItem(new TextValue(Messages.get("IVA")));
        addItem(new TextValue(Messages.get("apartado")));
    }
    
    static public TiposDatosAsientos getInstance()
    {
        // No shared instance: each call runs the constructor and its six addItem calls.
        return new TiposDatosAsientos();
    }

}
