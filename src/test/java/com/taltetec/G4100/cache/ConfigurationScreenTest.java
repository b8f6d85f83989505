package com.taltetec.G4100.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The configuration screen opened on one settings group, as the menus open it, with a value saved through it and read back by name. */
class ConfigurationScreenTest {

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDatabase.open();
		ThemeManager.applyTheme();
	}

	static BaseField globalField(ConfigurationPanel screen, String key) {
		for (Object panel : (Vector) ((Vector) screen.levelGroups.elementAt(3)).lastElement())
			for (Object control : ((BasePanel) panel).getControls())
				if (((BaseField) control).getTemplate().key.equals(key))
					return (BaseField) control;
		throw new AssertionError("no field for " + key);
	}

	@Test
	void groupOpenedAValueSavedAndReadBackByName() throws Exception {
		SettingsGroup group = null;
		for (SettingsGroup each : SettingsGroup.getAll())
			for (Object setting : each.keys)
				if (setting != null && ((Setting) setting).key.equals("referencia_articulos_1"))
					group = each;
		assertNotNull(group);
		long before = ((LongValue) ValueCache.getByName("referencia_articulos_1")).getLong();
		long after = before == 5 ? 2 : 5;

		ConfigurationPanel screen = new ConfigurationPanel(null, -1, group);
		SwingUtilities.invokeAndWait(() -> {});
		assertNotNull(screen.levelGroups);
		globalField(screen, "referencia_articulos_1").setValue(new LongValue(after));
		// The user ticks the global tab (after the local, agent and company tabs the setting has) to store a value there.
		Setting setting = globalField(screen, "referencia_articulos_1").getTemplate();
		screen.levelTabs.setTabChecked((setting.voice ? 1 : 0) + (setting.hidden ? 1 : 0) + (setting.required ? 1 : 0), true);
		screen.save();
		assertEquals(after, ((LongValue) ValueCache.getByName("referencia_articulos_1")).getLong());
		// Back to the value other tests (article references) expect.
		globalField(screen, "referencia_articulos_1").setValue(new LongValue(before));
		screen.save();
	}

	/** A colour setting (tone and saturation) keeps its value when the screen puts the focus in it. */
	@Test
	void colourSettingKeepsItsValueWhenFocused() {
		Setting colour = null;
		for (SettingsGroup each : SettingsGroup.getAll())
			for (Object setting : each.keys)
				if (setting != null && ((Setting) setting).type == 13)
					colour = (Setting) setting;
		assertNotNull(colour);
		BaseField field = (BaseField) ElementFactory.createElementFromRecord(colour).getControls().firstElement();
		field.setValue(new IntValue(45 + 361 * 80));
		field.focus();
		assertEquals(45 + 361 * 80, ((IntValue) field.getValue()).getInteger());
	}
}
