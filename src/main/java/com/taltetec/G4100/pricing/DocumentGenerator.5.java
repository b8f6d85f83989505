package com.taltetec.G4100.pricing;

import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.app.MenuActions;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.data.DatabaseSession;
import com.taltetec.G4100.app.permissions.RolePermissions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.fields.ListField;
import com.taltetec.G4100.core.filter.FilterNode;
import com.taltetec.G4100.core.query.FilterCondition;
import com.taltetec.G4100.core.query.FilterList;
import com.taltetec.G4100.core.tables.Articles;
import com.taltetec.G4100.core.tables.DocumentoComercial;
import com.taltetec.G4100.core.tables.FamilyTable;
import com.taltetec.G4100.core.tables.PersonSpecialPriceTable;
import com.taltetec.G4100.core.tables.PersonaTable;
import com.taltetec.G4100.core.tables.RateSpecialPriceTable;
import com.taltetec.G4100.core.tables.Rates;
import com.taltetec.G4100.core.tables.TariffFamilyTable;
import com.taltetec.G4100.core.tables.Warehouse;
import com.taltetec.G4100.core.values.CalendarDate;
import com.taltetec.G4100.core.values.CurrencyValue;
import com.taltetec.G4100.core.values.DecimalValue;
import com.taltetec.G4100.core.values.IntValue;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.ReferenceValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.ui.components.HelpLabel;
import com.taltetec.G4100.ui.components.ImageButton;
import com.taltetec.G4100.ui.components.ImagePanel;
import com.taltetec.G4100.ui.components.WatermarkedPanel;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.icons.IconLoader;
import com.taltetec.G4100.ui.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.SortOrder;

public class DocumentGenerator {

    /**
     * Muestra un panel con el origen del precio y del descuento calculados
     * para un artículo, junto con los últimos precios, las existencias y los
     * precios de venta de la ficha.
     *
     * @param articleId       identificador del artículo
     * @param rateId          tarifa (o <code>null</code>)
     * @param clientId        identificador del cliente (o <code>null</code>)
     * @param onlyPriceMode   si no es <code>null</code> se muestra además el precio de acabados
     * @param document        documento comercial del que se leen las últimas líneas
     * @param actualPrice     precio actual
     * @param actualDiscount  descuento actual
     */
    static public void showPanel(LongValue articleId, LongValue rateId, LongValue clientId, IntValue onlyPriceMode, DocumentoComercial document, DecimalValue actualPrice, CurrencyValue actualDiscount ) {
    
            Value calculatedPrice = null;
            Value calculatedDiscount = null;
            // Origin codes, where -1 means no source yet. Price codes are 0 client special, 1 rate
            // special, 2 family and rate, 3 rate, 4 default sale price 1. Discount codes are 0
            // client special, 1 rate special, 2 family and rate, 3 rate, 4 family, 5 article. The
            // codes double as row offsets for the markers in the panel, so they must stay in step
            // with the label rows.
            int priceOriginUp= -1;
            int discountOriginUp=-1;
    
    
            Value specialPrice=null;
        // A zero id counts as none, so every later check, and calculateUnitPrice, sees null.
        if (rateId!=null && rateId.getLongValue()==0) rateId=null;
        if (clientId!=null && clientId.getLongValue()==0) clientId=null;

        if (clientId!=null){
//Miramos si tenemos precio especial para ese cliente. Un artículo, un precio y % de descuento
            Vector of=new Vector();
            of.add(new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getField(1)), articleId));
            of.add(new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getField(0)),clientId));
            Vector ds=new Vector();
            ds.add(new FilterCondition(PersonSpecialPriceTable.getInstance().getField(2)));
            ds.add(new FilterCondition(PersonSpecialPriceTable.getInstance().getField(3)));
            ds.add(new FilterCondition(PersonSpecialPriceTable.getInstance().getField(5)));
            ds.add(new FilterCondition(PersonSpecialPriceTable.getInstance().getField(6)));
            // Each row follows the order of ds: 0 price, 1 discount, 2 start date, 3 end date.
            Vector r=DatabaseSession.getInstance().queryFromStart(PersonSpecialPriceTable.getInstance(), ds, of);
            Enumeration en=r.elements();
            while (en.hasMoreElements()){
                Vector registro=(Vector) en.nextElement();

                CalendarDate ini=(CalendarDate)registro.elementAt(2);
                CalendarDate fin=(CalendarDate)registro.elementAt(3);
                // An empty start or end date leaves that side open, and both bounds are inclusive
                // against new CalendarDate(true). Only the first matching row in query order is
                // used, so with overlapping windows the later rows are ignored.
                if ((ini.isEmpty() || ini.compareWith(new CalendarDate(true))<=0) && (fin.isEmpty() || fin.compareWith(new CalendarDate(true))>=0)){ //Comprobamos que la fecha validez es válida
                    DecimalValue price=(DecimalValue) registro.firstElement();
                    // A zero price means the record only carries a discount. The price is left to
                    // later sources, but the discount below is still taken from this record.
                    if (price.getAmount()!=0) {
                        calculatedPrice=price;
                        priceOriginUp=0;
                    }
                    calculatedDiscount=(Value) registro.elementAt(1);
                    discountOriginUp=0;
                    break;
                }
            }
        }
        if (rateId!=null){ //Hay tarifa seleccionada
//Miramos si tenemos precio especial para ese artículo y tarifa. Un artículo, un precio y % de descuento
            Vector of=new Vector();
            of.add(new FilterNode(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getField(1)), articleId));
            of.add(new FilterNode(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getField(0)),rateId));
            Vector ds=new Vector();
            ds.add(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getField(2)));
            ds.add(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getField(3)));
            ds.add(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getField(4)));
            ds.add(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getField(5)));
            // Each row follows the order of ds: 0 price, 1 discount, 2 start date, 3 end date,
            // with the same validity rule as the client step.
            Vector r=DatabaseSession.getInstance().queryFromStart(RateSpecialPriceTable.getRateSpecialPriceTable(), ds, of);
            Enumeration en=r.elements();
            while (en.hasMoreElements()){
                Vector registro=(Vector) en.nextElement();

                CalendarDate ini=(CalendarDate)registro.elementAt(2);
                CalendarDate fin=(CalendarDate)registro.elementAt(3);
                if ((ini.isEmpty() || ini.compareWith(new CalendarDate(true))<=0) && (fin.isEmpty() || fin.compareWith(new CalendarDate(true))>=0)){ //Comprobamos que la fecha validez es válida
                    DecimalValue price=(DecimalValue) registro.firstElement();
                    if (price.getAmount()!=0){
                        // A client special price keeps priority. specialPrice is recorded anyway
                        // so the rate special price row on the right is still filled.
                        if (priceOriginUp==-1) {
                            calculatedPrice=price;
                            priceOriginUp=1;
                        }
                        specialPrice=price;
                    }
                    // The rate's special discount is taken only when the client step gave none. A
                    // client record with a zero price still sets the discount, so the client
                    // discount wins even when the price falls through to this rate record.
                    if ((priceOriginUp==-1 || priceOriginUp==1) && discountOriginUp==-1){
                        calculatedDiscount=(Value) registro.elementAt(1);
                        discountOriginUp=1;
                    }
                    break;
                }
            }
        }
        if (priceOriginUp==-1){ //No tenemos precio especial: vemos la jerarquía
            LongValue articleFamily=null;
            LongValue articleDerivatedFrom=null;
            LongValue articleFinalPrice=null;
            DecimalValue articleFinalPriceModeValue=null;
            Vector db=new Vector();

            db.add(new FilterCondition(Articles.getInstance().getField(15)));
            // The family key may be null, and then both the family and rate step and the family
            // discount step are skipped.
            articleFamily= ((ReferenceValue) DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), db, articleId).firstElement()).getKey(); //Familia del artículo


            if (rateId!=null &&  articleFamily!=null){ //Si hay una tarifa en la transacción vemos cómo calcular el precio y % desde la familia y la tarifa.
                Vector of=new Vector();
                of.add(new FilterNode(new FilterCondition(TariffFamilyTable.getInstance().getField(1)), articleFamily));
                of.add(new FilterNode(new FilterCondition(TariffFamilyTable.getInstance().getField(0)),rateId));
                Vector ds=new Vector();
                ds.add(new FilterCondition(TariffFamilyTable.getInstance().getField(2)));
                ds.add(new FilterCondition(TariffFamilyTable.getInstance().getField(3)));

                ds=DatabaseSession.getInstance().queryFromStart(TariffFamilyTable.getInstance(), ds, of);
                if (ds.size()>0){
                    articleDerivatedFrom=((ReferenceValue)((Vector)ds.firstElement()).firstElement()).getKey();
                    priceOriginUp=2;
                    // A zero derivation column in the family and rate row counts as unset, so the
                    // rate's own column is used below. priceOriginUp then moves on to 3, or to 4
                    // if the rate has none either.
                    if (articleDerivatedFrom.getLongValue()==0) articleDerivatedFrom=null;
                    // A zero discount counts as none, so the rate or the family can still supply
                    // one. The same rule applies to the rate and family discounts below.
                    if (discountOriginUp==-1 && ((Long)((Value)((Vector)ds.firstElement()).elementAt(1)).getValue()!=0)) {
                        calculatedDiscount=(Value)((Vector)ds.firstElement()).elementAt(1);
                        discountOriginUp=2;
                    }
                }
            }


            if (rateId!=null){ //Si hay una tarifa en la transacción vemos cómo calcular el precio y % desde la tarifa en vez de desde el artículo.
                Vector db2=new Vector();
                db2.add(new FilterCondition(Rates.find().getField(3)));
                db2.add(new FilterCondition(Rates.find().getField(4)));
                db2.add(new FilterCondition(Rates.find().getField(2)));
                db2.add(new FilterCondition(Rates.find().getField(5)));
                // The result follows the request order: 0 derivation column, 1 final price column,
                // 2 discount, 3 multiplying factor.
                db2=DatabaseSession.getInstance().queryByAgent(Rates.find(), db2, rateId);
                // The rate's derivation column applies only when the family and rate row gave
                // none. articleFinalPrice only ever comes from here, while the factor is read
                // whenever there is a rate.
                if (articleDerivatedFrom==null){
                    articleDerivatedFrom=((ReferenceValue)db2.get(0)).getKey();
                    articleFinalPrice=((ReferenceValue)db2.get(1)).getKey();
                    priceOriginUp=3;
                    if (discountOriginUp==-1 && ((Long)((Value)db2.get(2)).getValue()!=0)) {
                        calculatedDiscount=(Value)db2.get(2);
                        discountOriginUp=3;
                    }
                }
                articleFinalPriceModeValue=(DecimalValue)db2.get(3);
            }

            // The family discount is considered only when no higher source gave a discount.
            if (articleFamily!=null && discountOriginUp==-1){
//Calculamos si puede haber descuento en familia
                db=new Vector();
                db.add(new FilterCondition(FamilyTable.getInstance().getField(3)));
                Vector f=DatabaseSession.getInstance().queryByAgent(FamilyTable.getInstance(), db, articleFamily); //Viene el descuento

                if (f!=null && f.size()>0){
                    if (((Long)((Value)f.firstElement()).getValue()!=0)){
                        calculatedDiscount=(Value)f.firstElement();
                        discountOriginUp=4;
                    }
                }
            }
            // A missing derivation column, or one below 1, falls back to sale price 1. This is
            // shown as the default row.
            if (articleDerivatedFrom==null || articleDerivatedFrom.getLongValue()<1){
                articleDerivatedFrom=new LongValue(1L); //Cogemos el precio desde el primero por defecto
                priceOriginUp=4;
            }
            // what tracks the price column actually read, and it changes when the rate's final
            // price column is used instead.
            int what=articleDerivatedFrom.getLongValue().intValue();
            Vector ads=new Vector();
            // Column codes map 1 to 5 onto fields 16 to 20, 6 to 8 onto 27 to 29, 9 onto 86 and 10
            // onto 26. A code outside 1 to 10 adds no column, which moves every later index in r.
            // The same map appears three times and all copies must agree.
            switch (articleDerivatedFrom.getLongValue().intValue()){
        case 1: ads.add(new FilterCondition(Articles.getInstance().getField(16))); break;
        case 2: ads.add(new FilterCondition(Articles.getInstance().getField(17)));  break;
        case 3: ads.add(new FilterCondition(Articles.getInstance().getField(18)));  break;
        case 4: ads.add(new FilterCondition(Articles.getInstance().getField(19)));  break;
        case 5: ads.add(new FilterCondition(Articles.getInstance().getField(20)));  break;
        case 6: ads.add(new FilterCondition(Articles.getInstance().getField(27)));  break;
        case 7: ads.add(new FilterCondition(Articles.getInstance().getField(28)));  break;
        case 8: ads.add(new FilterCondition(Articles.getInstance().getField(29)));  break;
        case 9: ads.add(new FilterCondition(Articles.getInstance().getField(86)));  break;  
        case 10: ads.add(new FilterCondition(Articles.getInstance().getField(26)));  break;  
            }
            if (articleFinalPrice!=null) {
                switch (articleFinalPrice.getLongValue().intValue()){
            case 1: ads.add(new FilterCondition(Articles.getInstance().getField(16))); break;
            case 2: ads.add(new FilterCondition(Articles.getInstance().getField(17)));  break;
            case 3: ads.add(new FilterCondition(Articles.getInstance().getField(18)));  break;
            case 4: ads.add(new FilterCondition(Articles.getInstance().getField(19)));  break;
            case 5: ads.add(new FilterCondition(Articles.getInstance().getField(20)));  break;
            case 6: ads.add(new FilterCondition(Articles.getInstance().getField(27)));  break;
            case 7: ads.add(new FilterCondition(Articles.getInstance().getField(28)));  break;
            case 8: ads.add(new FilterCondition(Articles.getInstance().getField(29)));  break;
            case 9: ads.add(new FilterCondition(Articles.getInstance().getField(86)));  break;  
            case 10: ads.add(new FilterCondition(Articles.getInstance().getField(26)));  break;  
                }
            }
    
            // Field 116 always follows the price columns. After the choice below it sits at
            // r.get(1) and is the article level discount.
            ads.add(new FilterCondition(Articles.getInstance().getField(116)));
            boolean saleWithVat=(Boolean)ValueCache.getByName("iva_incluido_en_ventas").getValue();
            boolean purchaseWithVat=(Boolean)ValueCache.getByName("iva_incluido_en_compras").getValue();
            // The VAT conversion applies only to derivation columns 6 to 9, and only when the
            // sales and purchases VAT settings differ. Only in that case is field 36 requested as
            // an extra column, and the size check below depends on it.
            if (articleDerivatedFrom.getLongValue()>5 && articleDerivatedFrom.getLongValue()<10 && saleWithVat!=purchaseWithVat){
                ads.add(new FilterCondition(Articles.getInstance().getField(36)));
            }
            Vector r=DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), ads, articleId);
            // When the rate names a final price column, the query returns two candidate price
            // columns ahead of field 116. That gives 4 entries in the VAT case or 3 otherwise, so
            // a choice is needed. The first column is kept if it has a value. Otherwise the rate's
            // final price column is used, and what follows it so the column 10 check below sees
            // the column actually read.
            if (r.size()==4 || (r.size()==3 &&  ( !(articleDerivatedFrom.getLongValue()>5 && articleDerivatedFrom.getLongValue()<10 && saleWithVat!=purchaseWithVat) ))){ //Hay que sacar que punto es el bueno calculado desde la tarifa
                if (((Value)r.get(0)).isNotEmpty()){
                    r.removeElementAt(1);
                }
                else{
                    r.removeElementAt(0);
                    what=articleFinalPrice.getLongValue().intValue();
                }
            }
            if (articleDerivatedFrom.getLongValue()>5 && articleDerivatedFrom.getLongValue()<10 && saleWithVat!=purchaseWithVat){  //compras con iva y ventas sin iva o viceversa. Hay que quitar o poner el iva en base a lo indicado en el iva nominal
                long damount=(Long)((Value)r.firstElement()).getValue();  //Precio maestro
                int decimals=((DecimalValue)r.firstElement()).getDecimals();
                long pivavalueasmicros=(Long)((Value)r.elementAt(1)).getValue();  //Iva para trasladar
                if (saleWithVat){
                    // The factor is 1_000_000 + 100·v in micros. For example, v = 2_100 gives
                    // 1_210_000, which is 1.21 times with 1_000_000 as one. The result keeps the
                    // decimals of the master price.
                    calculatedPrice= FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(damount, 1000_000L + pivavalueasmicros*100L),decimals);
                }
                else{
                    long divisor = 1000_000L + pivavalueasmicros*100L;
                    // The divisor is zero only when v·100 equals -1_000_000. In that case the
                    // master price is kept unconverted instead of dividing.
                    if (divisor != 0) {
                        calculatedPrice= FixedPointMath.fromMicros(FixedPointMath.divideToMicros(damount,divisor),decimals);
                    } else {
                        calculatedPrice= FixedPointMath.fromMicros(damount, decimals);
                    }
                }
            }
            else{
                // Column 10 is a base value multiplied by a factor rather than a price. The factor
                // is the rate's (Rates field 5), replaced by the client's field 111 when a client
                // is given and that field is not empty. The result takes the factor's decimals, so
                // a factor must come from the rate or the client.
                if (what==10){
                    if (clientId!=null && clientId.isNotEmpty()){
                        Vector rs=new Vector();
                        rs.add(new FilterCondition(PersonaTable.getPersonaTable().getField(111)));
                        Vector rrr=DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), rs, clientId);
                        if (((Value)rrr.get(0)).isNotEmpty()){
                            articleFinalPriceModeValue=(DecimalValue)rrr.get(0);
                        }
                    }

                    calculatedPrice=FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(((DecimalValue)r.get(0)).getAmount(), articleFinalPriceModeValue.getAmount()),articleFinalPriceModeValue.getDecimals());


                }
                else{
                    calculatedPrice=(Value)r.firstElement();    //Valor cogido desde el valor fijo en la ficha del artículo
                }
            }

            // The article discount is taken without a zero check, so the discount always ends with
            // a source.
            if (discountOriginUp==-1){
                calculatedDiscount=(Value)r.get(1);
                discountOriginUp=5;
            }
        }
        LongValue articleDerivatedFrom=null;
        LongValue articleFinalPrice=null;
        // This second read of the rate is independent of the hierarchy above and only feeds the
        // comparison rows on the right.
        if (rateId!=null){
            Vector db2=new Vector();
            db2.add(new FilterCondition(Rates.find().getField(3)));
            db2.add(new FilterCondition(Rates.find().getField(4)));
            db2=DatabaseSession.getInstance().queryByAgent(Rates.find(), db2, rateId);
            articleFinalPrice=((ReferenceValue)db2.get(0)).getKey();
            articleDerivatedFrom=((ReferenceValue)db2.get(1)).getKey();
        }
    
        Value calculatedPurchasePrice=null;

        Vector ads=new Vector();
        // Field 27 is always first, so r.firstElement() is shown as the last purchase net price
        // whatever the rate says.
        ads.add(new FilterCondition(Articles.getInstance().getField(27)));
        if (articleFinalPrice!=null){
            switch (articleFinalPrice.getLongValue().intValue()){

            case 1: ads.add(new FilterCondition(Articles.getInstance().getField(16))); break;
            case 2: ads.add(new FilterCondition(Articles.getInstance().getField(17)));  break;
            case 3: ads.add(new FilterCondition(Articles.getInstance().getField(18)));  break;
            case 4: ads.add(new FilterCondition(Articles.getInstance().getField(19)));  break;
            case 5: ads.add(new FilterCondition(Articles.getInstance().getField(20)));  break;
            case 6: ads.add(new FilterCondition(Articles.getInstance().getField(27)));  break;
            case 7: ads.add(new FilterCondition(Articles.getInstance().getField(28)));  break;
            case 8: ads.add(new FilterCondition(Articles.getInstance().getField(29)));  break;
            case 9: ads.add(new FilterCondition(Articles.getInstance().getField(86)));  break;  
            case 10: ads.add(new FilterCondition(Articles.getInstance().getField(26)));  break;  
            }
        }
        if (articleDerivatedFrom!=null) {
            switch (articleDerivatedFrom.getLongValue().intValue()){
        case 1: ads.add(new FilterCondition(Articles.getInstance().getField(16))); break;
        case 2: ads.add(new FilterCondition(Articles.getInstance().getField(17)));  break;
        case 3: ads.add(new FilterCondition(Articles.getInstance().getField(18)));  break;
        case 4: ads.add(new FilterCondition(Articles.getInstance().getField(19)));  break;
        case 5: ads.add(new FilterCondition(Articles.getInstance().getField(20)));  break;
        case 6: ads.add(new FilterCondition(Articles.getInstance().getField(27)));  break;
        case 7: ads.add(new FilterCondition(Articles.getInstance().getField(28)));  break;
        case 8: ads.add(new FilterCondition(Articles.getInstance().getField(29)));  break;
        case 9: ads.add(new FilterCondition(Articles.getInstance().getField(86)));  break; 
        case 10: ads.add(new FilterCondition(Articles.getInstance().getField(26)));  break; 
            }
        }

        Vector r=DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), ads, articleId);
        calculatedPurchasePrice=(Value)r.firstElement();
        // When both rate columns were requested, the first non-empty one becomes the rate price
        // row. Without a rate only field 27 is read and that row stays empty.
        if (r.size()==3){ //Hay que sacar que punto es el bueno calculado desde la tarifa
            if (((Value)r.get(1)).isNotEmpty()){
                r.removeElementAt(2);
            }
            else{
                r.removeElementAt(1);
            }
        }
        Value ruppricefrom=null;
        if (r.size()>1){
            ruppricefrom=(Value)r.elementAt(1);
        }
    

    
    
        Value lastSalePrice = null;
        Value lastSaleDiscount=null;
        String lastSaledesc="";
        if (clientId!=null){

            FilterList fl=new FilterList();
            // The criterion joins each line to its document through line item 0, so that document
            // fields 1 and 3 can be selected and filtered.
            fl.addCriterion((ListField)document.lineas.getItem(0), true);

            Vector fs=new Vector();
            fs.add(new FilterCondition(document.lineas.getItem(3)));
            fs.add(new FilterCondition(document.lineas.getItem(4)));
            fs.add(new FilterCondition(document.getField(1), fl));

            Vector of=new Vector();
            of.add(new FilterNode(new FilterCondition(document.getField(3), fl),clientId));
            of.add(new FilterNode(new FilterCondition(document.lineas.getItem(1)), articleId));
            // Rows are sorted descending on the last selected column, document field 1, and only
            // the first row is read. Its text is shown in parentheses next to the price and
            // discount labels.
            r=DatabaseSession.getInstance().queryOrderedFull(document.lineas, fs, of, 1,(FilterCondition)fs.lastElement(), SortOrder.DESCENDING, false);
            if (r.size() > 0) {
                lastSalePrice=(Value)((Vector)r.firstElement()).elementAt(0);
                lastSaleDiscount=(Value)((Vector)r.firstElement()).elementAt(1);
                lastSaledesc=" ("+((Value)((Vector)r.firstElement()).elementAt(2)).asText()+ ")";
            }


        }
    


        String lastArticleSaleDesc="";
        Value lastArticleSalePrice=null;
        Value lastArticleSaleDiscount=null;
    
        FilterList fl=new FilterList();
        fl.addCriterion((ListField)document.lineas.getItem(0), true);

        Vector fs=new Vector();
        fs.add(new FilterCondition(document.lineas.getItem(3)));
        fs.add(new FilterCondition(document.lineas.getItem(4)));
        fs.add(new FilterCondition(document.getField(1), fl));
        Vector of=new Vector();
        of.add(new FilterNode(new FilterCondition(document.lineas.getItem(1)), articleId));
        // This is the same query without the client filter, giving the last line for this article
        // in any document.
        r=DatabaseSession.getInstance().queryOrderedFull(document.lineas, fs, of, 1,(FilterCondition)fs.lastElement(), SortOrder.DESCENDING, false);
        if (r.size() > 0) {
            lastArticleSalePrice=(Value)((Vector)r.firstElement()).elementAt(0);
            lastArticleSaleDiscount=(Value)((Vector)r.firstElement()).elementAt(1);
            lastArticleSaleDesc=" ("+((Value)((Vector)r.firstElement()).elementAt(2)).asText()+ ")";
        }

        String r0="";
        Vector her=new Vector();
        her.add(new FilterCondition(Articles.getInstance().getField(50)));
        her=DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), her, articleId);
        // The stock text is set only when exactly one value comes back. Otherwise row 15 holds an
        // empty label.
        if (her!=null && her.size()==1){
            r0=Messages.get("existencias")+": "+((Value)her.elementAt(0)).asText();
        }

    
    
        final WatermarkedPanel p=new WatermarkedPanel();
        p.applyLayout(new GridBagLayout());
        p.addChild(new HelpLabel(Messages.get("origenDelPrecio")), new GridBagConstraints(0,0,2,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("precioEspecialCliente")), new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("precioEspecialTarifa")), new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("precioSegunFamiliaYTarifa")), new GridBagConstraints(1,3,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("precioSegunTarifa")), new GridBagConstraints(1,4,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.format("precioDeVenta1",new String[]{"1"})+" ("+Messages.get("porDefecto")+")"), new GridBagConstraints(1,5,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        // priceOriginUp always ends between 0 and 4 here, because the hierarchy falls back to 4.
        // Adding 1 puts the marker on rows 1 to 5 beside the matching label. A new price source
        // needs a new label row and moves every row below it.
        p.addChild(new ImagePanel(IconLoader.load("marcado.png", 20,20,false,ThemeManager.foregroundColor)), new GridBagConstraints(0,priceOriginUp+1,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(" "), new GridBagConstraints(1,6,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("origenDelDescuento")), new GridBagConstraints(0,7,2,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("descuentoEspecialCliente")), new GridBagConstraints(1,8,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("descuentoEspecialTarifa")), new GridBagConstraints(1,9,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("descuentoSegunFamiliaYTarifa")), new GridBagConstraints(1,10,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5*8),0,0));
        p.addChild(new HelpLabel(Messages.get("descuentoSegunTarifa")), new GridBagConstraints(1,11,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("descuentoSegunFamilia")), new GridBagConstraints(1,12,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("descuentoSegunArticulo")), new GridBagConstraints(1,13,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        // discountOriginUp always ends between 0 and 5, because the article discount at the end of
        // the hierarchy is taken unconditionally. Adding 8 gives rows 8 to 13.
        p.addChild(new ImagePanel(IconLoader.load("marcado.png", 20,20,false,ThemeManager.foregroundColor)), new GridBagConstraints(0,discountOriginUp+8,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(r0), new GridBagConstraints(1,15,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));




        if (RolePermissions.articleMovementsEnabled){
            ImageButton b1=new ImageButton(Messages.get("movimientosDeArticulo"));
            // Each button closes this panel before opening the article view, which is why the
            // lambdas capture the final p.
            b1.addClickListener((ae) -> {
                MenuActions.closeWindow(p);
                MenuActions.showArticleControlWith(3,articleId);
            });


            p.addChild(b1, new GridBagConstraints(1,16,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        }
        // The warehouse breakdown is offered only when more than one warehouse exists.
        if (RolePermissions.stockBreakdownEnabled && DatabaseSession.getInstance().countFor(Warehouse.getWarehouse(), new Vector())>1){
            ImageButton stockButton=new ImageButton(Messages.format("desglosePor1",new String[]{Messages.get("almacen")}));
            stockButton.addClickListener((ae) -> {
                MenuActions.closeWindow(p);
                MenuActions.showArticleControlWith(0,articleId);
            });

            p.addChild(stockButton, new GridBagConstraints(1,17,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        }
        if (RolePermissions.stockBreakdownEnabled && ((Boolean)ValueCache.getByName("usar_lotes").getValue())){
            ImageButton stockButton=new ImageButton(Messages.format("desglosePor1",new String[]{Messages.get("lote")}));
            stockButton.addClickListener((ae) -> {
                MenuActions.closeWindow(p);
                MenuActions.showArticleControlWith(2,articleId);
            });

            p.addChild(stockButton, new GridBagConstraints(1,18,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        }
        if (RolePermissions.priceCalculationEnabled){
            ImageButton c=new ImageButton(Messages.get("calculoDePrecios"));
            c.addClickListener((ae) -> {
                MenuActions.closeWindow(p);
                MenuActions.showArticleControlWith(4,articleId);
            });
            p.addChild(c, new GridBagConstraints(1,19,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        }
    
    
        ImageButton ayudaArticulos=new ImageButton("ayuda.png",ThemeManager.largeSpacing);
        ayudaArticulos.setTooltip(Messages.get("ayuda"));
    
        ayudaArticulos.addClickListener((ae) -> {
            MenuActions.closeWindow(p);
            MenuActions.showHelpForTopic(4365);
        });
    
    
        // The help button sits in column 4, spanning 30 rows and anchored to the south east, so it
        // stays bottom right however many rows are added.
        p.addChild(ayudaArticulos, new GridBagConstraints(4,0,1,30,0,0,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));

        // base2 counts the rows of the value columns 2 and 3 separately from the fixed label rows
        // in column 1.
        int base2=0;
        p.addChild(new HelpLabel(Messages.get("precioActual")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(actualPrice.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.get("precioCalculado")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(calculatedPrice.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.get("precioTarifa")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));


        if (ruppricefrom!=null) p.addChild(new HelpLabel(ruppricefrom.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.get("precioEspecialTarifa")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        if (specialPrice!=null) p.addChild(new HelpLabel(specialPrice.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.get("precioNetoUltimaCompra")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(calculatedPurchasePrice.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.get("ultimoPrecioCliente")+lastSaledesc+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        if (lastSalePrice!=null) p.addChild(new HelpLabel(lastSalePrice.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.format("ultimo1",new String[]{Messages.get("precio")})+lastArticleSaleDesc+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        if (lastArticleSalePrice!=null) p.addChild(new HelpLabel(lastArticleSalePrice.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;

        // rateId and clientId were already normalised, so zero ids arrive here as null. The row is
        // added only when a result comes back.
        if (onlyPriceMode!=null){ //Precio de acabados
            DecimalValue result=calculateUnitPrice(DatabaseSession.getInstance(), articleId, rateId, onlyPriceMode, clientId);
            if (result!=null){
                p.addChild(new HelpLabel(Messages.get("preciosAcabados")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
                p.addChild(new HelpLabel(result.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
                base2++;
            }
        }
        // This leaves an empty row between the price block and the discount block.
        base2++;

        p.addChild(new HelpLabel(Messages.get("descuentoActual")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(actualDiscount.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.get("descuentoCalculado")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(calculatedDiscount.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.get("ultimoDescuentoCliente")+lastSaledesc+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        if (lastSaleDiscount!=null) p.addChild(new HelpLabel(lastSaleDiscount.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.format("ultimo1",new String[]{Messages.get("descuento")})+lastArticleSaleDesc+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        if (lastArticleSaleDiscount!=null) p.addChild(new HelpLabel(lastArticleSaleDiscount.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        // The second increment leaves an empty row before the sale prices.
        base2++;


        Vector db=new Vector();
        // Consecutive fields from 16 are read up to the configured number of sale prices. One row
        // is added per value returned.
        for (int i=0; i<((Integer)ValueCache.getByName("numero_de_precios_de_venta").getValue()); i++){
            db.add(new FilterCondition(Articles.getInstance().getField(16+i)));
        }
        r=DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), db, articleId);
        for (int i=0; i<r.size();i++){
            p.addChild(new HelpLabel(Messages.format("precioDeVenta1",new String[]{String.valueOf(i+1)})+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
            p.addChild(new HelpLabel(((Value)r.elementAt(i)).asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
            base2++;
        }



    
        Dialogs.showPanel(p, Messages.get("informacionPrecios"));

    }
    
    

}
