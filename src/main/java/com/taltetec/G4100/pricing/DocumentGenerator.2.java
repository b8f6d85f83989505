package com.taltetec.G4100.pricing;

import com.taltetec.G4100.core.FixedPointMath;
import com.taltetec.G4100.model.tables.Articles;
import com.taltetec.G4100.model.tables.FamilyTable;
import com.taltetec.G4100.model.tables.PersonaTable;
import com.taltetec.G4100.model.tables.PersonSpecialPriceTable;
import com.taltetec.G4100.model.tables.Rates;
import com.taltetec.G4100.model.tables.RateSpecialPriceTable;
import com.taltetec.G4100.model.tables.TariffFamilyTable;
import com.taltetec.G4100.model.tables.Section;
import com.taltetec.G4100.core.cache.ValueCache;
import com.taltetec.G4100.core.access.DatabaseSession;
import com.taltetec.G4100.model.criteria.FilterNode;
import com.taltetec.G4100.model.filter.FilterCondition;
import com.taltetec.G4100.model.datetime.Value;
import com.taltetec.G4100.model.datetime.DecimalValue;
import com.taltetec.G4100.model.datetime.CurrencyValue;
import com.taltetec.G4100.model.datetime.TextValue;
import com.taltetec.G4100.model.datetime.LongValue;
import com.taltetec.G4100.model.datetime.CalendarDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Holds only the static buildPriceTable, so all state lives in that call's local maps.
 */
public class DocumentGenerator {

    /**
     * Construye la tabla de precios personalizados.
     * <p>
     * Cada registro se resuelve en cascada: precios especiales de la persona y de
     * la tarifa, indices de precio de la tarifa y, por ultimo, el precio de venta
     * del articulo.
     *
     * @param articles   vector of LongValue articulos
     * @param tariffs    vector of LongValue personas, or null
     * @param families   vector of LongValue tarifas (se recalcula si tariffs no es null)
     * @param applyVat   true = precios con IVA, false = precios sin IVA
     * @return HashMap: articulo -> (persona o tarifa -> AccountRecord)
     */
    public static HashMap buildPriceTable(Vector articles, Vector tariffs, Vector families, boolean applyVat) {
        // The outer keys are the Long article codes from articles. The inner keys are Long person
        // codes when tariffs is given, otherwise Long tariff codes from families. Every later
        // stage looks records up with these same keys.
        HashMap result = new HashMap();
        // Mapa auxiliar: codigoPersona -> codigoTarifa.
        HashMap personTariff = null;
        // Mapa: codigoPersona -> campo 111 de la persona (factor propio de la persona).
        HashMap personPricePercent = null;
        
        // When persons are given, the families argument is discarded. It is rebuilt from the
        // persons' own tariffs plus the default tariff.
        if(tariffs != null) {
            personTariff = new HashMap();
            personPricePercent = new HashMap();
            families = new Vector();
            Vector fields = new Vector();
            fields.add(new FilterCondition(PersonaTable.getPersonaTable().keyField()));
            fields.add(new FilterCondition(PersonaTable.getPersonaTable().field(25)));
            // These columns give the row indices read below: 0 person code, 1 tariff (field 25), 2
            // factor (field 111).
            fields.add(new FilterCondition(PersonaTable.getPersonaTable().field(111)));

            Vector selection = new Vector();
            FilterNode node = new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().keyField()), tariffs);
            selection.add(node);

            Vector persons = DatabaseSession.getInstance().queryOrderedFull(PersonaTable.getPersonaTable(), fields, selection, 0, null, null, false);

            for (Iterator itr = persons.iterator(); itr.hasNext(); ) {
                Vector person = (Vector) itr.next();
                Long personCode = (Long) ((Value) person.elementAt(0)).getValue();
                Long tariffCode = (Long) ((Value) person.elementAt(1)).getValue();
                // A tariff of zero or less counts as none; such persons get the default tariff
                // below.
                if (tariffCode > 0) {
                    personTariff.put(personCode, tariffCode);
                    if(!families.contains(new LongValue(tariffCode)))
                        families.add(new LongValue(tariffCode));
                }
                // Factor propio de la persona.
                personPricePercent.put(personCode, (DecimalValue) person.get(2));
            }

            // Tarifa por omision para las personas sin tarifa.
            long gdefamilia = (Long) ValueCache
                    .getByName("tarifa_por_omision_en_ventas").getValue();

            // Every requested person gets a tariff here, including persons the query did not
            // return and those with no tariff. This keeps personTariff.get non-null in stages 3, 5
            // and 6, which unbox it directly.
            for (Iterator itr = tariffs.iterator(); itr.hasNext(); ) {
                LongValue personCode = (LongValue) itr.next();
                if (!personTariff.containsKey(personCode.getLongValue())) {
                    personTariff.put(personCode.getLongValue(), gdefamilia);
                }
            }

            // The default tariff must be in families so its special prices, family indices and
            // rate data are queried too.
            if(!families.contains(new LongValue(gdefamilia)))
                families.add(new LongValue(gdefamilia));
        }

        // ------------------------------------------------------------------------
        // Inicializar la tabla de resultados.
        // Para cada articulo se crea un HashMap con un AccountRecord por cada persona o tarifa.
        // Los AccountRecord se llenan en las etapas siguientes de la cascada.
        // ------------------------------------------------------------------------
        for (Iterator aitr = articles.iterator(); aitr.hasNext();) {
            LongValue article = (LongValue) aitr.next();
            // Every requested article gets an inner map even if it is missing from the article
            // table. If both tariffs and families are null, the map stays empty.
            HashMap persons = new HashMap();

            if(tariffs != null) {
                for (Iterator itr = tariffs.iterator(); itr.hasNext();) {
                    LongValue c = (LongValue) itr.next();
                    persons.put(c.getLongValue(), new AccountRecord());
                }
            }
            else if(families != null) {
                for (Iterator itr = families.iterator(); itr.hasNext();) {
                    LongValue c = (LongValue) itr.next();
                    persons.put(c.getLongValue(), new AccountRecord());
                }                
            }
            result.put(article.getLongValue(), persons);
        }
        
        // This stage runs first and writes unconditionally, so person special prices take
        // precedence over every later source.
        if(tariffs != null && tariffs.size() > 0) {
            // --------------------------------------------------------------------
            // ETAPA 2: Precios especiales por PERSONA (mayor peso).
            // --------------------------------------------------------------------
            Section priceTable = PersonSpecialPriceTable.getInstance();
            Vector sections = new Vector();
            FilterNode node = new FilterNode(new FilterCondition(priceTable.field(1)), articles);
            sections.add(node);
            node = new FilterNode(new FilterCondition(priceTable.field(0)), tariffs);
            sections.add(node);

            Vector columns = new Vector();
            columns.add(new FilterCondition(priceTable.field(2)));
            columns.add(new FilterCondition(priceTable.field(3)));
            columns.add(new FilterCondition(priceTable.field(4)));
            columns.add(new FilterCondition(priceTable.field(5)));
            columns.add(new FilterCondition(priceTable.field(6)));

            columns.add(new FilterCondition(priceTable.field(1)));
            // These columns give the row indices read below: 0 price, 1 office, 2 account number,
            // 3 start, 4 end, 5 article, 6 person.
            columns.add(new FilterCondition(priceTable.field(0)));

            Vector prices = DatabaseSession.getInstance().queryOrderedFull(priceTable, columns, sections, 0, null, null, false);

            for(Iterator i = prices.iterator(); i.hasNext();) {
                Vector price = (Vector) i.next();
                Long article = (Long) ((Value) price.elementAt(5)).getValue();
                Long tariff = (Long) ((Value) price.elementAt(6)).getValue();

                // A row is skipped when its start is after, or its end is before, the reference
                // date from CalendarDate(true). An empty date leaves that side open.
                CalendarDate estar = (CalendarDate) price.elementAt(3);
                CalendarDate estsp = (CalendarDate) price.elementAt(4);

                // Estar es el inicio de la vigencia
                if (!estar.isEmpty() && estar.compareWith(new CalendarDate(true)) > 0)
                    continue;
                if (!estsp.isEmpty() && estsp.compareWith(new CalendarDate(true)) < 0)
                    continue;

                // A non-zero price fixes bank and marks the record EC. A zero price still supplies
                // office and account number but leaves bank null, so later stages can price it. If
                // several valid rows hit one record, the last row returned overwrites the others.
                if(((DecimalValue) price.firstElement()).getAmount() != 0) {
                    ((AccountRecord) ((HashMap) result.get(article)).get(tariff)).bank = (DecimalValue) price.elementAt(0);
                    ((AccountRecord) ((HashMap) result.get(article)).get(tariff)).office = (CurrencyValue) price.elementAt(1);
                    ((AccountRecord) ((HashMap) result.get(article)).get(tariff)).accountNumber = (TextValue) price.elementAt(2);
                    ((AccountRecord) ((HashMap) result.get(article)).get(tariff)).ibanCode = new TextValue("EC");
                }
                else {
                    ((AccountRecord) ((HashMap) result.get(article)).get(tariff)).office = (CurrencyValue) price.elementAt(1);
                    ((AccountRecord) ((HashMap) result.get(article)).get(tariff)).accountNumber = (TextValue) price.elementAt(2);
                }
            }
        }

        // This stage only fills records whose bank is still null, so person prices from stage 2
        // win. For the same record, the first row with a non-zero price wins, and office is only
        // taken if still null.
        if(families != null && families.size() > 0) {
            // --------------------------------------------------------------------
            // ETAPA 3: Precios especiales por TARIFA (menor peso).
            // --------------------------------------------------------------------
            Section priceTable = RateSpecialPriceTable.getInstance();
            Vector sections = new Vector();
            FilterNode node = new FilterNode(new FilterCondition(priceTable.field(1)), articles);
            sections.add(node);
            node = new FilterNode(new FilterCondition(priceTable.field(0)), families);
            sections.add(node);

            Vector columns = new Vector();
            columns.add(new FilterCondition(priceTable.field(2)));
            columns.add(new FilterCondition(priceTable.field(3)));

            columns.add(new FilterCondition(priceTable.field(4)));
            columns.add(new FilterCondition(priceTable.field(5)));

            columns.add(new FilterCondition(priceTable.field(1)));
            // These columns give the row indices read below: 0 price, 1 office, 2 start, 3 end, 4
            // article, 5 tariff.
            columns.add(new FilterCondition(priceTable.field(0)));

            Vector prices = DatabaseSession.getInstance().queryOrderedFull(priceTable, columns, sections, 0, null, null, false);

            for(Iterator i = prices.iterator(); i.hasNext();) {
                Vector price = (Vector) i.next();
                Long article = (Long) ((Value) price.elementAt(4)).getValue();
                Long tariff = (Long) ((Value) price.elementAt(5)).getValue();

                CalendarDate estar = (CalendarDate) price.elementAt(2);
                CalendarDate estsp = (CalendarDate) price.elementAt(3);

                // Estar es el inicio de la vigencia
                if (!estar.isEmpty() && estar.compareWith(new CalendarDate(true)) > 0)
                    continue;
                if (!estsp.isEmpty() && estsp.compareWith(new CalendarDate(true)) < 0)
                    continue;

                HashMap f = (HashMap) result.get(article);

                DecimalValue price2 = ((DecimalValue) price.firstElement());

                if(tariffs == null) // Sin personas: las claves son las tarifas.
                {
                    AccountRecord tariffRecord = (AccountRecord) f.get(tariff);
                    if(tariffRecord.bank == null) {
                        if(price2.getAmount() != 0) {
                            tariffRecord.bank = (DecimalValue) price2;
                            if(tariffRecord.office == null) {
                                tariffRecord.office = (CurrencyValue) price.elementAt(1);
                            }
                            tariffRecord.ibanCode = new TextValue("ET");
                        }
                        else {
                            if(tariffRecord.office == null) {
                                tariffRecord.office = (CurrencyValue) price.elementAt(1);                            
                            }
                        }
                    }
                }
                else {
                    // The tariff row applies to every person of this article whose tariff, per
                    // personTariff, is this one.
                    for(Iterator iitr = f.entrySet().iterator(); iitr.hasNext(); ) {
                        Map.Entry tariff2 = (Map.Entry) iitr.next();
                        
                        Long pc = (Long) personTariff.get(tariff2.getKey());
                        
                        if (pc.longValue() == tariff.longValue()) {
                            AccountRecord tariffRecord = (AccountRecord) tariff2.getValue();
                            if (tariffRecord.bank == null) {
                                if (price2.getAmount() != 0) {
                                    tariffRecord.bank = (DecimalValue) price2;
                                    if(tariffRecord.office == null) {
                                        tariffRecord.office = (CurrencyValue) price.elementAt(1);
                                    }
                                    tariffRecord.ibanCode = new TextValue("ET");
                                }
                                else {
                                    if(tariffRecord.office == null) {
                                        tariffRecord.office = (CurrencyValue) price.elementAt(1);
                                    }
                                }
                            }
                        }
                    }                    
                }
            }
        }

        // articles2 holds family codes, not article codes, each at most once. It feeds the family
        // filters in stages 5 and 7.
        Vector articles2 = new Vector();

        // ------------------------------------------------------------------------
        // ETAPA 4: Obtener la familia de cada articulo solicitado.
        // Se construye articleFamilies: codigoArticulo → codigoFamilia, y articles2
        // como lista deduplicada de familias.
        // ------------------------------------------------------------------------
        Vector fields = new Vector();
        fields.add(new FilterCondition(Articles.getInstance().keyField()));
        fields.add(new FilterCondition(Articles.getInstance().field(15)));

        HashMap articleFamilies = new HashMap();

        Vector selection = new Vector();
        FilterNode node = new FilterNode(new FilterCondition(Articles.getInstance().keyField()), articles);
        selection.add(node);

        // Only articles found here get an entry in articleFamilies.
        Vector familyArticles = DatabaseSession.getInstance().queryOrderedFull(Articles.getInstance(), fields, selection, 0, null, null, false);
        
        for(Iterator itr = familyArticles.iterator(); itr.hasNext();) {
            Vector familyArticle = (Vector) itr.next();            
            final Long article = (Long)((Value) familyArticle.elementAt(0)).getValue();
            final Long family = (Long)((Value) familyArticle.elementAt(1)).getValue();
            
            articleFamilies.put(article, family);
            
            if(!articles2.contains(new LongValue(family)))
                articles2.add(new LongValue(family));
        }
        
        // Etapa 5: indices de precio por tarifa y familia de articulo.
        if (families != null && families.size() > 0 && articles2.size() > 0) {

            // Buscar por las familias.
            Vector selection2 = new Vector();

            node = new FilterNode(new FilterCondition(TariffFamilyTable.getInstance().field(1)), articles2);

            selection2.add(node);
            node = new FilterNode(new FilterCondition(TariffFamilyTable.getInstance().field(0)), families);
            selection2.add(node);

            Vector fields2 = new Vector();
            fields2.add(new FilterCondition(TariffFamilyTable.getInstance().field(2)));
            fields2.add(new FilterCondition(TariffFamilyTable.getInstance().field(3)));

            fields2.add(new FilterCondition(TariffFamilyTable.getInstance().field(1))); // Familia.
            // These columns give the row indices read below: 0 price index, 1 office, 2 family, 3
            // tariff.
            fields2.add(new FilterCondition(TariffFamilyTable.getInstance().field(0))); // Tarifa.

            Vector tariffs2 = DatabaseSession.getInstance().queryOrderedFull(TariffFamilyTable.getInstance(), fields2, selection2, 0, null, null, false);

            for (Iterator itr = tariffs2.iterator(); itr.hasNext();) {
                Vector tariff2 = (Vector)itr.next();
            
                final Long t2family = (Long)((Value) tariff2.elementAt(2)).getValue();
                final Long t2tariff = (Long)((Value) tariff2.elementAt(3)).getValue();

                // Each tariff-family row is checked against every article through that article's
                // family.
                for(Iterator iitr = result.entrySet().iterator(); iitr.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) iitr.next();
                    HashMap t = (HashMap) entry.getValue(); // Articulo.
                        
                    // Solo se procesan el resto de los campos si cumple la condicion.
                    Long ca = (Long) articleFamilies.get(entry.getKey());
                        
                    if (t2family.longValue() == ca.longValue()) {
                        if(tariffs == null) // Sin personas: las claves son las tarifas.
                        {
                            AccountRecord t2tariffR = (AccountRecord) t.get(t2tariff);

                            // Only a positive index is taken, and it marks the record TF even if
                            // an earlier stage set another mark. An index of zero or less is left
                            // for the default of 1.
                            if (((LongValue) tariff2.firstElement()).getLongValue() > 0) {
                                t2tariffR.representative = (LongValue) tariff2.firstElement();
                                t2tariffR.ibanCode = new TextValue("TF");
                            }

                            // A zero office is ignored so it does not block the rate and family
                            // fallbacks that follow.
                            if (t2tariffR.office == null
                                    && ((Long) ((Value) tariff2.elementAt(1)).getValue()) != 0) {
                                t2tariffR.office = (CurrencyValue) tariff2.elementAt(1);
                            }
                            
                        }
                        else {
                            // Insertar precios por tarifa.
                            for(Iterator iitr2 = t.entrySet().iterator(); iitr2.hasNext();) {
                                Map.Entry tariffa = (Map.Entry) iitr2.next();

                                // Solo se procesan el resto de los campos si cumple la condicion.
                                if (((Long)personTariff.get(tariffa.getKey())).longValue() == t2tariff.longValue()) {
                                    AccountRecord t2tariffR = (AccountRecord) tariffa.getValue();

                                    if (((LongValue) tariff2.firstElement()).getLongValue() > 0) {
                                        t2tariffR.representative = (LongValue) tariff2.firstElement();
                                        t2tariffR.ibanCode = new TextValue("TF");
                                    }

                                    if (t2tariffR.office == null
                                            && ((Long) ((Value) tariff2.elementAt(1)).getValue()) != 0) {
                                        t2tariffR.office = (CurrencyValue) tariff2.elementAt(1);
                                    }
                                }
                            }                           
                        }
                    }
                }
            }
        }

        // Etapa 6: datos de la tarifa para los registros sin precio.
        if (families != null && families.size() > 0) {
            Vector fields2 = new Vector();
            fields2.add(new FilterCondition(Rates.find().field(3)));
            fields2.add(new FilterCondition(Rates.find().field(4)));
            fields2.add(new FilterCondition(Rates.find().field(2)));
            fields2.add(new FilterCondition(Rates.find().keyField()));
            // These columns give the row indices read below: 0 price index, 1 fallback index, 2
            // office, 3 tariff code, 4 factor.
            fields2.add(new FilterCondition(Rates.find().field(5)));

            Vector selection2 = new Vector();
            node = new FilterNode(new FilterCondition(Rates.find().keyField()), families);
            selection2.add(node);

            Vector rates = DatabaseSession.getInstance().queryOrderedFull(Rates.find(), fields2, selection2, 0, null, null, false);

            for (Iterator aitr = result.entrySet().iterator(); aitr.hasNext();) {
                Map.Entry entry = (Map.Entry) aitr.next();
                HashMap t = (HashMap)entry.getValue();

                // The rates are scanned once per article, so the work grows with articles times
                // rates times keys.
                for (Iterator itr = rates.iterator(); itr.hasNext();) {
                    Vector rate = (Vector)itr.next();

                    final Long rate2 = (Long) ((Value)rate.elementAt(3)).getValue();

                    if (tariffs == null) {
                        AccountRecord tariffa = (AccountRecord) t.get(rate2);

                        // Records already priced in stages 2 or 3 are left alone. The others take
                        // the price index, fallback index, factor and mark T from the tariff,
                        // overwriting any index set in stage 5.
                        if (tariffa.bank == null) {
                            tariffa.representative = (LongValue) rate.get(0);
                            tariffa.contact = (LongValue) rate.get(1);
                            if (tariffa.office == null
                                    && ((Long) ((Value) rate.get(2)).getValue()) != 0) {
                                tariffa.office = (CurrencyValue) rate.get(2);
                            }
                            tariffa.ibanCode = new TextValue("T");
                            tariffa.factor = (DecimalValue) rate.get(4);
                        }
                    }
                    else {
                        // Insertar precios por tarifa.
                        for (Iterator iitr = t.entrySet().iterator(); iitr.hasNext();) {
                            Map.Entry tt = (Map.Entry) iitr.next();
                            Long pc = (Long)personTariff.get(tt.getKey());

                            if (pc.longValue() == rate2.longValue()) {
                                AccountRecord tariffa = (AccountRecord) tt.getValue();

                                if (tariffa.bank == null) {
                                    tariffa.representative = (LongValue) rate.get(0);
                                    tariffa.contact = (LongValue) rate.get(1);
                                    if (tariffa.office == null
                                            && ((Long) ((Value) rate.get(2)).getValue()) != 0) {
                                        tariffa.office = (CurrencyValue) rate.get(2);
                                    }
                                    tariffa.ibanCode = new TextValue("T");
                                    // El factor de la persona tiene prioridad sobre el de la tarifa.
                                    DecimalValue ppercent = (DecimalValue) personPricePercent.get(tt.getKey());
                                    // The person's own factor (field 111) is used when it is not
                                    // empty; otherwise the tariff's factor applies.
                                    if (ppercent.isNotEmpty()) {
                                        tariffa.factor = ppercent;
                                    }
                                    else {
                                        tariffa.factor = (DecimalValue) rate.get(4);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // ------------------------------------------------------------------------
        // ETAPA 7: Valor de la familia del articulo para los registros sin office.
        // ------------------------------------------------------------------------
        if (articles2.size() > 0) {
            // The family office is the last source before the zero default, and it only fills a
            // null office.
            fields = new Vector();
            fields.add(new FilterCondition(FamilyTable.getInstance().field(3)));
            fields.add(new FilterCondition(FamilyTable.getInstance().keyField())); // Familia.

            selection = new Vector();
            node = new FilterNode(new FilterCondition(FamilyTable.getInstance().keyField()), articles2);
            selection.add(node);

            Vector catalogo = DatabaseSession.getInstance().queryOrderedFull(FamilyTable.getInstance(), fields, selection, 0, null, null, false);

            for (Iterator itr = catalogo.iterator(); itr.hasNext();) {
                Vector distribuidor = (Vector)itr.next();

                final Long family = ((Long)((Value) distribuidor.elementAt(1)).getValue());
                
                for (Iterator aitr = result.entrySet().iterator(); aitr.hasNext();) {
                    Map.Entry entry = (Map.Entry) aitr.next();
                    HashMap t = (HashMap)entry.getValue();
                    
                    final Long ca = (Long) articleFamilies.get(entry.getKey());

                    // Solo se procesan el resto de los campos si cumple la condicion.
                    if (family.longValue() == ca.longValue()) {
                        for (Iterator ait = t.entrySet().iterator(); ait.hasNext();) {
                            AccountRecord tariffa = (AccountRecord) ((Map.Entry)ait.next()).getValue(); // Tarifa.
                            if(tariffa.office == null) {
                                tariffa.office = (CurrencyValue) distribuidor.elementAt(0); // office
                            }
                        }
                    }
                }
            }
        }

        // Valores por omision: indice de precio 1 y campos vacios.
        for (Iterator aitr = result.entrySet().iterator(); aitr.hasNext();) {
            Map.Entry entry = (Map.Entry) aitr.next();
            HashMap t = (HashMap) entry.getValue();
            for (Iterator ait = t.entrySet().iterator(); ait.hasNext();) {
                Map.Entry entry2 = (Map.Entry)ait.next();
                AccountRecord tariffa = (AccountRecord)entry2.getValue();

                // An index below 1 becomes 1, so stage 8 never reads element 0 of the article row,
                // which is the article code, as a price.
                if (tariffa.representative == null || tariffa.representative.getLongValue() < 1) {
                    tariffa.representative = new LongValue(1L);
                }
                // After this pass every record has office, account number and mark set, so stage 8
                // and the VAT step see no null in these fields.
                if (tariffa.office == null) {
                    tariffa.office = new CurrencyValue((long) 0, 2);
                }
                if (tariffa.accountNumber == null) {
                    tariffa.accountNumber = new TextValue("");
                }
                if(tariffa.ibanCode == null) {
                    tariffa.ibanCode = new TextValue("");
                }
            }
            
        }        
        
        // ========== Etapa 8: Cargar precios de venta desde articulos ==========

        // Indica si los precios de venta incluyen IVA.
        boolean ivaFlag = (boolean) ValueCache
                .getByName("iva_incluido_en_ventas").getValue();

        // Los elementos 1 a 10 se eligen por el indice de precio; el 11 es el porcentaje de IVA.
        fields = new Vector();
        // Row index 0 is the article code, 1 to 10 are the prices chosen by index, and 11 is the
        // VAT percent. This order must match the index values from stages 5 and 6.
        fields.add(new FilterCondition(Articles.getInstance().keyField()));
        fields.add(new FilterCondition(Articles.getInstance().field(16)));
        fields.add(new FilterCondition(Articles.getInstance().field(17)));
        fields.add(new FilterCondition(Articles.getInstance().field(18)));
        fields.add(new FilterCondition(Articles.getInstance().field(19)));
        fields.add(new FilterCondition(Articles.getInstance().field(20)));
        fields.add(new FilterCondition(Articles.getInstance().field(27)));
        fields.add(new FilterCondition(Articles.getInstance().field(28)));
        fields.add(new FilterCondition(Articles.getInstance().field(29)));
        fields.add(new FilterCondition(Articles.getInstance().field(86)));
        fields.add(new FilterCondition(Articles.getInstance().field(26)));
        fields.add(new FilterCondition(Articles.getInstance().field(36)));

        selection = new Vector();
        selection.add(new FilterNode(new FilterCondition(Articles.getInstance().keyField()), articles));

        Vector articulosServ = DatabaseSession.getInstance().queryOrderedFull(Articles.getInstance(), fields, selection, 0, null, null, false);

        for (Iterator itr = articulosServ.iterator(); itr.hasNext();) {
            Vector articulo = (Vector)itr.next();

            final Long artCode = (Long) ((Value)articulo.elementAt(0)).getValue();

            // Only articles returned here are priced and adjusted for VAT. Records of missing
            // articles keep bank null unless a special price set it, and they keep their index.
            HashMap t = (HashMap) result.get(artCode);

            for (Iterator iitr = t.entrySet().iterator(); iitr.hasNext();) { // Tarifa (persona o tarifa)
                Map.Entry entry2 = (Map.Entry)iitr.next();
                AccountRecord tariffa = (AccountRecord) entry2.getValue(); // Row de la tarifa

                // Sin precio asignado: se toma el precio de venta indicado por el indice.
                if (tariffa.bank == null) {
                    // The index picks a column of the article row. After the defaults pass it is
                    // at least 1, and values above 10 would reach the VAT column or beyond.
                    tariffa.bank = (DecimalValue) articulo.elementAt(tariffa.representative.getLongValue().intValue());

                    if(tariffa.bank.isNotEmpty()) {
                        // El indice 10 se ajusta con el factor.
                        if (tariffa.representative.getLongValue() == 10) {
                            // Only index 10 is scaled by the record's factor, and the result takes
                            // the factor's decimals. The factor is only set in stage 6.
                            tariffa.bank = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(
                                    (tariffa.bank).getAmount(), (tariffa.factor).getAmount()), (tariffa.factor).getDecimals());
                        }
                    }

                    // If the chosen price is empty, the fallback index from stage 6 is tried once,
                    // with the same index-10 rule. Records that stage 6 did not fill have no
                    // contact and skip this.
                    if (!(tariffa.bank).isNotEmpty() && tariffa.contact != null) {
                        tariffa.bank = (DecimalValue) articulo.elementAt(tariffa.contact.getLongValue().intValue());

                        if(tariffa.bank.isNotEmpty()) {
                            // El indice 10 se ajusta con el factor.
                            if (tariffa.contact.getLongValue() == 10) {
                                tariffa.bank = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(
                                        (tariffa.bank).getAmount(), (tariffa.factor).getAmount()), (tariffa.factor).getDecimals());
                            }
                        }
                    }

                    // Si sigue siendo vacio es porque el articulo no tiene asignado ese tipo de precio.
                }

                // El indice ya no se necesita.
                tariffa.representative = null; 

                // Ajustar el IVA del precio segun lo pedido.
                if(applyVat && !ivaFlag) {
                    // Prices stored without VAT get it added by multiplying by 1000000 + vat * 100
                    // on a micro scale, keeping the price's own decimals. For example, a VAT field
                    // of 2100 gives 1000000 + 210000 = 1210000, a multiplier of 1.21, so 100.00
                    // becomes 121.00.
                    tariffa.bank = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(
                            (tariffa.bank).getAmount(), Long.valueOf((1000000 + ((Long)((Value)articulo.elementAt(11)).getValue()) * 100))), (tariffa.bank).getDecimals());
                }
                else if(!applyVat && ivaFlag) {
                    // Prices stored with VAT have it removed by dividing by the same factor. When
                    // applyVat matches ivaFlag the price is left unchanged. Empty prices also pass
                    // through both branches.
                    tariffa.bank = FixedPointMath.fromMicros(FixedPointMath.divideToMicros(
                            (tariffa.bank).getAmount(), Long.valueOf((1000000 + ((Long)((Value)articulo.elementAt(11)).getValue()) * 100))), (tariffa.bank).getDecimals());
                }
            }
        }

		return result;
	}


}
