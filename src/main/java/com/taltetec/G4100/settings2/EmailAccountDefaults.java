/*
 * Settings group titled by filling the 1PorDefecto pattern with the cuentaEmail text. It holds one
 * ValueCache descriptor and has the EmailServers singleton as its child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.EmailServers;
import com.taltetec.G4100.app.text.Messages;

public class EmailAccountDefaults extends SettingsGroup {

    public EmailAccountDefaults(int id) {

        super(Messages.format("1PorDefecto", Messages.get("cuentaEmail")), id);

        keys.add(ValueCache.findDescriptor("servidor_email_defecto"));

        children.add(EmailServers.getInstance());

    }

}
