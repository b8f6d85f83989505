/*
 * Settings group that gathers nineteen per-flag default descriptors from ValueCache, each looked
 * up by its exact name. The Articles singleton is its one child, and the inherited readOnly flag
 * is set.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.app.text.Messages;

public class DefaultArticleValues extends SettingsGroup {

    public DefaultArticleValues(int id) {

        super(Messages.get("valoresPorDefectoArticulos"), id);

        // Descriptors are found by exact name string, so a typo yields whatever findDescriptor
        // returns for an unknown name instead of a compile error. The keys list keeps this order,
        // so inserting a flag here shifts the position of every later one.
        keys.add(ValueCache.findDescriptor("valor_defecto_oferta"));
        keys.add(ValueCache.findDescriptor("valor_defecto_recomendado"));
        keys.add(ValueCache.findDescriptor("valor_defecto_novedad"));
        keys.add(ValueCache.findDescriptor("valor_defecto_agotado"));
        keys.add(ValueCache.findDescriptor("valor_defecto_descatalogado"));
        keys.add(ValueCache.findDescriptor("valor_defecto_interno"));
        keys.add(ValueCache.findDescriptor("valor_defecto_no_disponible"));
        keys.add(ValueCache.findDescriptor("valor_defecto_no_vender_en_web"));
        keys.add(ValueCache.findDescriptor("valor_defecto_si_vender_en_web"));
        keys.add(ValueCache.findDescriptor("valor_defecto_sustituido"));
        keys.add(ValueCache.findDescriptor("valor_defecto_lote_obligatorio"));
        keys.add(ValueCache.findDescriptor("valor_defecto_serial_ventas"));
        keys.add(ValueCache.findDescriptor("valor_defecto_serial_compras"));
        keys.add(ValueCache.findDescriptor("valor_defecto_fabricacion"));
        keys.add(ValueCache.findDescriptor("valor_defecto_variable"));
        keys.add(ValueCache.findDescriptor("valor_defecto_por_encargo"));
        keys.add(ValueCache.findDescriptor("valor_defecto_desglosar_ventas"));
        keys.add(ValueCache.findDescriptor("valor_defecto_no_inventariable"));
        keys.add(ValueCache.findDescriptor("valor_defecto_no_activo"));

        // Only one child is registered: the same Articles instance that ArticleVolumeDefaults
        // adds.
        children.add(Articles.getInstance());

        // Set last, after keys and children are filled; it is an inherited field, not a
        // constructor argument.
        readOnly = true;

    }

}
