/*
 * Settings group with six ValueCache descriptors and Series as its child. It also puts one extra
 * ImageButton in the inherited dialogs list; clicking it passes an https address to
 * DeviceUtils.openUrl.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ImageButton;

public class MobileWebServerDefaults extends SettingsGroup {

    public MobileWebServerDefaults(int id) {

        super(Messages.get("servidorWebMovil"), id);

        keys.add(ValueCache.findDescriptor("serie_ventas_moviles"));
        keys.add(ValueCache.findDescriptor("caja_ventas_moviles"));
        keys.add(ValueCache.findDescriptor("filtro_de_personas_moviles"));
        keys.add(ValueCache.findDescriptor("filtro_de_articulos_moviles"));
        keys.add(ValueCache.findDescriptor("filtro_de_familias_moviles"));
        keys.add(ValueCache.findDescriptor("url_documentos"));

        children.add(Series.getInstance());

        dialogs.add(new ImageButton(Messages.get("recargar")));

        // lastElement is the button added just above, so this line must follow that add. The
        // address is rebuilt on each click from the current values of the Aplicacion.userName and
        // lastActivityTime fields.
        dialogs.lastElement().addActionListener3(event ->
                DeviceUtils.openUrl("https://" + Aplicacion.userName + "/SW/" + Aplicacion.lastActivityTime + "/recargar"));

    }

}
