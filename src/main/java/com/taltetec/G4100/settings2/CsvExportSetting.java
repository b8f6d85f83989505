/*
 * Groups the three CSV export settings, field separator, quote character and line break, under a
 * localized title, with no linked tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class CsvExportSetting extends SettingsGroup {
    public CsvExportSetting(int id) {
        super(Messages.get("exportarCSV"), id);
        keys.add(ValueCache.findDescriptor("exportacion_csv_separador"));
        keys.add(ValueCache.findDescriptor("exportacion_csv_comillas"));
        keys.add(ValueCache.findDescriptor("exportacion_csv_salto_linea"));
    }
};
