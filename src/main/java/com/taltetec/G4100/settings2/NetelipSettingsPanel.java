/*
 * Builds the settings group for a telephony integration: thirteen descriptors for API and drive
 * access, caller display, recorded messages, schedule and reception extension, plus three related
 * tables and one button in dialogs. Clicking the button opens an external page whose path includes
 * Aplicacion.lastActivityTime.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.ui.panels.ImageButton;

public class NetelipSettingsPanel extends SettingsGroup {
	public NetelipSettingsPanel(int firstId) {
		super("Netelip", firstId);
		// Each descriptor is looked up by exact name and appended in this order.
		keys.add(ValueCache.findDescriptor("netelip_nombre_api"));
		keys.add(ValueCache.findDescriptor("netelip_token"));
		keys.add(ValueCache.findDescriptor("netelip_usuario_drive"));
		keys.add(ValueCache.findDescriptor("netelip_clave_drive"));
		keys.add(ValueCache.findDescriptor("netelip_nombre_mostrar"));
		keys.add(ValueCache.findDescriptor("netelip_telefono_mostrar"));
		keys.add(ValueCache.findDescriptor("netelip_mensaje_bienvenida"));
		keys.add(ValueCache.findDescriptor("netelip_mensaje_de_identificacion"));
		keys.add(ValueCache.findDescriptor("netelip_mensaje_no_atendida"));
		keys.add(ValueCache.findDescriptor("netelip_horario"));
		keys.add(ValueCache.findDescriptor("netelip_mensaje_en_horario"));
		keys.add(ValueCache.findDescriptor("netelip_mensaje_fuera_horario"));
		keys.add(ValueCache.findDescriptor("netelip_extension_recepcion"));
		children.add(IncidentModule.getInstance());
		children.add(PersonaTable.getPersonaTable());
		children.add(AgentTable.getInstance());

		// Botón "recargar" que abre la URL de recarga de Netelip
		dialogs.add(new ImageButton(Messages.get("recargar")));
		// lastElement must come after the add above so the listener attaches to this new button;
		// the time value is read on each click, not when the panel is built.
		dialogs.lastElement().addActionListener3(e -> {
			DeviceUtils.openUrl("https://portal.vendor.example/netelip/" + Aplicacion.lastActivityTime + "/recargar");
		});
	}
}
