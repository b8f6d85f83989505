/*
 * Lists the two mobile platforms, Android and IOS, as fixed labels under a Messages-built title;
 * getInstance builds a new list on each call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class DeviceTypes extends ListaTipo {
    private DeviceTypes(){
        super("ti_tipos_dispositivos",Messages.format("tiposDe1",new String[]{Messages.get("dispositivos")}));
        addItem(new TextValue("Android"));
        addItem(new TextValue("IOS"));
    }
    public static DeviceTypes getInstance(){ return new DeviceTypes(); }
}
