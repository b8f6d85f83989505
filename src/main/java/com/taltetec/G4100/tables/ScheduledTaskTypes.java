/*
 * Lists seven kinds of scheduled task and turns a numeric code into its label through findType.
 * getInstance and its alias create each build a new list, so findType works on whichever copy the
 * caller holds.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;

public class ScheduledTaskTypes extends ListaTipo {
    private ScheduledTaskTypes(){
        super("ti_tipos_tareas_programadas",Messages.format("tiposDe1",new String[]{Messages.get("tareaProgramada")}));
        addItem(new TextValue(Messages.get("enviosDeEmail")));                                // 0
        addItem(new TextValue(Messages.get("copiaDeSeguridad")));                             // 1
        // The colon separator is a literal that joins two looked-up words, so catalogo entries 2
        // and 3 differ only in the word after it.
        addItem(new TextValue(Messages.get("catalogo")+": "+Messages.get("soloNuevos")));     // 2
        addItem(new TextValue(Messages.get("catalogo")+": "+Messages.get("todo")));           // 3
        addItem(new TextValue(Messages.format("actualizar1",new String[]{Messages.get("disponibilidad")})));              // 4
        addItem(new TextValue(Messages.format("importar1",new String[]{Messages.format("1API",new String[]{Messages.get("ficheros")})})));   // 5
        addItem(new TextValue(Messages.format("enviar1",new String[]{Messages.get("existencias")})));                      // 6
    }

    // Getter
    public static ScheduledTaskTypes getInstance(){
        return new ScheduledTaskTypes();
    }
    /** Same as {@link #getInstance()}, under the name its callers use. */
    public static ScheduledTaskTypes create() {
        return getInstance();
    }

    /** The text of the task type with this code, which the schedule dialog is titled with. */
    public TextValue findType(LongValue code) {
        // The lookup is left to valueAt, inherited from ListaTipo, which decides what happens for
        // a null code or one outside the seven entries.
        return valueAt(code);
    }
}
