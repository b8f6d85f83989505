/*
 * Builds one shared list of chart kinds, with its title and every label looked up through
 * Messages, and hands that same list out through getInstance.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ChartTypes  extends ListaTipo {
    /**
     * Created once when the class is loaded, so every getInstance call returns this same object
     * and the Messages lookups run only that one time.
     */
    private static ChartTypes instance=new ChartTypes();
    private ChartTypes(){
        super("ti_tipos_grafica",Messages.format("tiposDe1",new String[]{Messages.get("grafica")}));
        addItem(new TextValue(Messages.get("tabla")));
        addItem(new TextValue(Messages.get("lineas")));
        addItem(new TextValue(Messages.get("barras")));
        addItem(new TextValue(Messages.get("areas")));
        addItem(new TextValue(Messages.get("puntos")));
        addItem(new TextValue(Messages.get("tarta")));
        addItem(new TextValue(Messages.get("provincias")));
        addItem(new TextValue(Messages.get("europa")));
        addItem(new TextValue(Messages.get("mundo")));
    }

    // Getter
    public static ChartTypes getInstance() {
        return instance;
    }
}
