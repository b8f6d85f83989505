/*
 * Groups the digits-per-level setting for file-cabinet codes under a title built from the
 * code-structure template, links the file-cabinet and document tables as children, and sets the
 * read-only flag.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.FileCabinet;
import com.taltetec.G4100.app.text.Messages;

public class ArchiveCodeStructureSetting extends SettingsGroup {
    public ArchiveCodeStructureSetting(int id) {
        super(Messages.format("estructuraCodigo1", Messages.get("archivadores")), id);
        keys.add(ValueCache.findDescriptor("digitos_por_nivel_archivadores"));
        children.add(FileCabinet.getFileCabinet());
        children.add(DocumentEntity.getInstance());
        readOnly=true;
    }
};
