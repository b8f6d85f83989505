/*
 * Keeps two hash-chained tables per company, one of invoice registration records and one of audit
 * events, and sends invoice records to a registration web service over JAX-WS. submitRecords reads
 * an invoice with its issuer and series, derives the type codes and hands them to applyChanges
 * together with a RegistrationTask. It then runs checkChaining on the newest records and stores a
 * check link on the invoice. submitPendingRecords takes the latest record of each invoice, builds
 * requests in groups with buildRecordRequest and writes the service's verdict back per record.
 * validateRecords and validateEventRecords recompute hashes, chain links, numbering and time order
 * and verify XAdES signatures, logging every failure through sendEvent, whose widths transformer
 * builds the next chained event row; the two zip exports write rows in code order and log the
 * exported id range as an event.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.OptionRangeFilter;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.signature.Certificates;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.EventLogTable;
import com.taltetec.G4100.tables.InvoiceRecord;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.SalesInvoiceBreakdownDef;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.support.callbacks.Transformer2;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.layout.WrapFlowLayout;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.FileChooserPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import io.isbue.verifactu.CabeceraType;
import io.isbue.verifactu.CalificacionOperacionType;
import io.isbue.verifactu.ClaveTipoFacturaType;
import io.isbue.verifactu.CountryType2;
import io.isbue.verifactu.DesgloseType;
import io.isbue.verifactu.DetalleType;
import io.isbue.verifactu.EncadenamientoFacturaAnteriorType;
import io.isbue.verifactu.FinRequerimientoType;
import io.isbue.verifactu.IDFacturaExpedidaType;
import io.isbue.verifactu.IDOtroType;
import io.isbue.verifactu.PersonaFisicaJuridicaESType;
import io.isbue.verifactu.PersonaFisicaJuridicaType;
import io.isbue.verifactu.PrimerRegistroCadenaType;
import io.isbue.verifactu.RegFactuSistemaFacturacion;
import io.isbue.verifactu.RegistroFacturaType;
import io.isbue.verifactu.RegistroFacturacionAltaType;
import io.isbue.verifactu.RespuestaExpedidaType;
import io.isbue.verifactu.RespuestaRegFactuSistemaFacturacionType;
import io.isbue.verifactu.SfPortTypePorRequerimiento;
import io.isbue.verifactu.SfRequerimiento;
import io.isbue.verifactu.SiNoType;
import io.isbue.verifactu.SistemaInformaticoType;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.ws.BindingProvider;

import java.io.File;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;
import javax.swing.JOptionPane;
import javax.swing.SortOrder;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;

import org.apache.commons.codec.binary.Base16;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import xades4j.providers.ValidationData;
import xades4j.verification.XadesVerificationProfile;
import xades4j.verification.XadesVerifier;

public class VerifactuService {

    /**
     * Returns 0 once the record and the check link are written; 1 when no row comes back or no
     * timestamp can be built, 2 when the company's variosDes value is below 2, and 3 when the
     * invoice date precedes ssFecha. vSelected is the invoice key: the row lookup and the final
     * link update both use it.
     */
    public static int submitRecords(DatabaseSession databaseSession, LongValue vSelected) {
        InvoiceListView t_Vw = (InvoiceListView) databaseSession.sessionHelper.getTable(98);
        Series t_Sc = (Series) databaseSession.sessionHelper.getTable(88);
        CompanyEntity t_Em = (CompanyEntity) databaseSession.sessionHelper.getTable(86);
        PersonaTable t_Ag = (PersonaTable) databaseSession.sessionHelper.getTable(57);
        InvoiceRecord t_Rf = (InvoiceRecord) databaseSession.sessionHelper.getTable(392);
        // Company columns are read through fl_Sc (view field 0, then series field 0), person
        // columns through fl_Ag (view field 3) and the series code through fl_Vw; view columns
        // take no path.
        FilterList fl_Vw = new FilterList((ListField) t_Vw.getField(0), true);
        FilterList fl_Sc = fl_Vw.copy();
        fl_Sc.add((ListField) t_Sc.getField(0), true);
        FilterList fl_Ag = new FilterList((ListField) t_Vw.getField(3), true);
        Vector<FilterCondition> vFInf = new Vector<>();

        // queriedRow follows this order exactly: 0 company id, 1–3 company fields 11, 0 and 10,
        // 4–7 person fields 13, 0, 12 and 113, 8 series code, 9 view code, 10–18 view fields 1,
        // 20, 35, 21, 71–74 and 78, 19–21 company fields 43–45, 22 view field 91. Every cast below
        // depends on this order.
        vFInf.add(new FilterCondition(t_Em.getIdField(), fl_Sc));
        vFInf.add(new FilterCondition(t_Em.getField(11), fl_Sc));
        vFInf.add(new FilterCondition(t_Em.getField(0), fl_Sc));
        vFInf.add(new FilterCondition(t_Em.getField(10), fl_Sc));
        vFInf.add(new FilterCondition(t_Ag.getField(13), fl_Ag));
        vFInf.add(new FilterCondition(t_Ag.getField(0), fl_Ag));
        vFInf.add(new FilterCondition(t_Ag.getField(12), fl_Ag));
        vFInf.add(new FilterCondition(t_Ag.getField(113), fl_Ag));
        vFInf.add(new FilterCondition(t_Sc.getCodeField(), fl_Vw));
        vFInf.add(new FilterCondition(t_Vw.getCodeField()));
        vFInf.add(new FilterCondition(t_Vw.getField(1)));
        vFInf.add(new FilterCondition(t_Vw.getField(20)));
        vFInf.add(new FilterCondition(t_Vw.getField(35)));
        vFInf.add(new FilterCondition(t_Vw.getField(21)));
        vFInf.add(new FilterCondition(t_Vw.getField(71)));
        vFInf.add(new FilterCondition(t_Vw.getField(72)));
        vFInf.add(new FilterCondition(t_Vw.getField(73)));
        vFInf.add(new FilterCondition(t_Vw.getField(74)));
        vFInf.add(new FilterCondition(t_Vw.getField(78)));
        vFInf.add(new FilterCondition(t_Em.getField(43), fl_Sc));
        vFInf.add(new FilterCondition(t_Em.getField(44), fl_Sc));
        vFInf.add(new FilterCondition(t_Em.getField(45), fl_Sc));
        vFInf.add(new FilterCondition(t_Vw.getField(91)));
        Vector queriedRow = databaseSession.queryByAgent(t_Vw, vFInf, vSelected);
        if (queriedRow != null) {
            // The generation time is fixed once, before any check; buildTimestamp returns null
            // only when DatatypeFactory.newInstance fails, which ends the call with 1.
            CalculationResult tiempo = buildTimestamp(new GregorianCalendar());
            if (tiempo == null) {
                return 1;
            }

            // idFactura is column 0, the company's id field, so the record chain read and written
            // below is filtered per company, not per invoice.
            LongValue idFactura = (LongValue) queriedRow.get(0);
            TextValue NIFEmisor = (TextValue) queriedRow.get(1);
            TextValue NombreEmisor = (TextValue) queriedRow.get(2);
            TextValue idClabe = (TextValue) queriedRow.get(3);
            TextValue cNorma = (TextValue) queriedRow.get(4);
            TextValue nDefecto = (TextValue) queriedRow.get(5);
            TextValue rdDefecto = (TextValue) queriedRow.get(6);
            ReferenceValue tSerie = (ReferenceValue) queriedRow.get(7);
            NumericValue cSerie = (NumericValue) queriedRow.get(8);
            NumericValue nSerie = (NumericValue) queriedRow.get(9);
            CalendarDate fechaFactura = (CalendarDate) queriedRow.get(10);
            DecimalValue cuotaa = (DecimalValue) queriedRow.get(11);
            DecimalValue cuotar = (DecimalValue) queriedRow.get(12);
            DecimalValue totalF = (DecimalValue) queriedRow.get(13);
            ReferenceValue tFactura = (ReferenceValue) queriedRow.get(14);
            ReferenceValue razonDR = (ReferenceValue) queriedRow.get(15);
            ReferenceValue tOtroDR = (ReferenceValue) queriedRow.get(16);
            ReferenceValue defeId = (ReferenceValue) queriedRow.get(17);
            ReferenceValue imputacion = (ReferenceValue) queriedRow.get(18);
            ReferenceValue variosDes = (ReferenceValue) queriedRow.get(19);
            CalendarDate ssFecha = (CalendarDate) queriedRow.get(20);
            CalendarDate vSSnoVeri = (CalendarDate) queriedRow.get(21);
            TextValue descrOper = (TextValue) queriedRow.get(22);

            // Adds the two raw amounts and rebuilds a DecimalValue with cuotaa's decimals, so both
            // quotas must share that scale; e.g. raw amounts 2100 and 520 at the same scale give
            // raw 2620.
            DecimalValue totalFa = FixedPointMath.fromMicros(cuotaa.getAmount() + cuotar.getAmount(), cuotaa.getDecimals());

            // Any variosDes value below 2 stops the call with code 2 before anything is written.
            if (variosDes.getLongValue() < 2) {
                return 2;
            }

            // Only a negative comparison rejects, so an invoice dated exactly on ssFecha passes.
            if (fechaFactura.compareWith(ssFecha) < 0) {
                return 3;
            }

            // && binds tighter than ||: true for variosDes 2, or for any other value when
            // vSSnoVeri is set and the invoice is dated on or before it. For example variosDes 3
            // with an empty vSSnoVeri gives false, which later selects the NoVerifactu link.
            boolean Verifactu = variosDes.getLongValue() == 2 || !vSSnoVeri.isEmpty() && fechaFactura.compareWith(vSSnoVeri) <= 0;

            int tFactu = CodeDefaults.resolveCodeByType(2, tFactura.getLongValue().intValue(), rdDefecto.getText());
            int DESRMO = CodeDefaults.resolveCodeWithOther(2, razonDR.getLongValue().intValue(), imputacion.getLongValue().intValue());
            int GSION = CodeDefaults.defaultToFive(2, tSerie.getLongValue().intValue());
            // invalid249 is derived from tFactu and then feeds XOVES together with DESRMO, so
            // tFactu, DESRMO and invalid249 must be computed before XOVES.
            boolean invalid249 = CodeDefaults.isCodeTwoFourNine(2, tFactu);
            int XOVES = CodeDefaults.resolveCodeWithFlag(2, defeId.getLongValue().intValue(), invalid249, DESRMO);
            int VACION = CodeDefaults.clampCodeToOne(2, tOtroDR.getLongValue().intValue());
            String TFactura;

            // Codes 2 and 3 map to F2 and F3, 5 to 9 map to R1 to R5, and 1, 4 or any other value
            // fall back to F1; e.g. tFactu 4 gives F1. The same table is repeated in
            // buildRecordRequest, checkChaining and validateRecords, and all four must change
            // together.
            switch (tFactu) {
                case 2:
                    TFactura = ClaveTipoFacturaType.F_2.value();
                    break;
                case 3:
                    TFactura = ClaveTipoFacturaType.F_3.value();
                    break;
                case 5:
                    TFactura = ClaveTipoFacturaType.R_1.value();
                    break;
                case 6:
                    TFactura = ClaveTipoFacturaType.R_2.value();
                    break;
                case 7:
                    TFactura = ClaveTipoFacturaType.R_3.value();
                    break;
                case 8:
                    TFactura = ClaveTipoFacturaType.R_4.value();
                    break;
                case 9:
                    TFactura = ClaveTipoFacturaType.R_5.value();
                    break;
                default:
                    TFactura = ClaveTipoFacturaType.F_1.value();
                    break;
            }

            // A description that is blank after trimming falls back first to the cached
            // descripcion_operacion_ventas value and then to the venta message.
            String dOpera = descrOper.asText().trim();
            if (dOpera.isEmpty()) {
                dOpera = ValueCache.getByName("descripcion_operacion_ventas").asText().trim();
            }
            if (dOpera.isEmpty()) {
                dOpera = Messages.get("venta");
            }

            // Read side of applyChanges: code and fields 6, 11, 12 and 22 of the company's newest
            // record (field 0 equals idFactura, code descending). buildRecordRequest sends these
            // as issuer, number, date and hash, and sends fields 23–26 as the previous record's
            // same four values.
            Vector<FilterCondition> TfFld = new Vector<>();
            Vector<FilterNode> TfCnd = new Vector<>();
            Vector<SortOrder> TfDir = new Vector<>();

            TfFld.add(new FilterCondition(t_Rf.getCodeField()));
            TfFld.add(new FilterCondition(t_Rf.getField(6)));
            TfFld.add(new FilterCondition(t_Rf.getField(11)));
            TfFld.add(new FilterCondition(t_Rf.getField(12)));
            TfFld.add(new FilterCondition(t_Rf.getField(22)));
            TfCnd.add(new FilterNode(new FilterCondition(t_Rf.getField(0)), idFactura));
            TfDir.add(SortOrder.DESCENDING);

            Vector<FilterCondition> vOrder = new Vector<>();
            vOrder.add(new FilterCondition(t_Rf.getCodeField()));

            // Columns of the inserted row in order: field 0, code, fields 1–13, 19–21, 14–17,
            // 22–32, 34 and finally 18; RegistrationTask's row has to follow this same order.
            Vector<Field> vinse = new Vector<>();
            vinse.add(t_Rf.getField(0));
            vinse.add(t_Rf.getCodeField());
            vinse.add(t_Rf.getField(1));
            vinse.add(t_Rf.getField(2));
            vinse.add(t_Rf.getField(3));
            vinse.add(t_Rf.getField(4));
            vinse.add(t_Rf.getField(5));
            vinse.add(t_Rf.getField(6));
            vinse.add(t_Rf.getField(7));
            vinse.add(t_Rf.getField(8));
            vinse.add(t_Rf.getField(9));
            vinse.add(t_Rf.getField(10));
            vinse.add(t_Rf.getField(11));
            vinse.add(t_Rf.getField(12));
            vinse.add(t_Rf.getField(13));
            vinse.add(t_Rf.getField(19));
            vinse.add(t_Rf.getField(20));
            vinse.add(t_Rf.getField(21));
            vinse.add(t_Rf.getField(14));
            vinse.add(t_Rf.getField(15));
            vinse.add(t_Rf.getField(16));
            vinse.add(t_Rf.getField(17));
            vinse.add(t_Rf.getField(22));
            vinse.add(t_Rf.getField(23));
            vinse.add(t_Rf.getField(24));
            vinse.add(t_Rf.getField(25));
            vinse.add(t_Rf.getField(26));
            vinse.add(t_Rf.getField(27));
            vinse.add(t_Rf.getField(28));
            vinse.add(t_Rf.getField(29));
            vinse.add(t_Rf.getField(30));
            vinse.add(t_Rf.getField(31));
            vinse.add(t_Rf.getField(32));
            vinse.add(t_Rf.getField(34));
            vinse.add(t_Rf.getField(18));

            String dOper = dOpera;
            // vsOne is handed to RegistrationTask and read afterwards as the code for
            // checkChaining; if it is still null, checkChaining returns at once.
            NumericValue[] vsOne = new NumericValue[1];
            String finalTFactura = TFactura;
            databaseSession.applyChanges(t_Rf, TfFld, TfCnd, vOrder, TfDir, vinse, new RegistrationTask(vsOne, idFactura, cSerie, nSerie, tiempo, vSelected, NIFEmisor, NombreEmisor, idClabe, cNorma, nDefecto, rdDefecto, GSION, fechaFactura, totalFa, totalF, tFactu, DESRMO, VACION, XOVES, finalTFactura, Verifactu, dOper));
            // Runs after applyChanges so the record just written is among the rows checkChaining
            // reads.
            checkChaining(databaseSession, idFactura, vsOne[0]);

            // The check link gets the NoVerifactu suffix when Verifactu is false; nif, numserie,
            // fecha and importe are URL-encoded as UTF-8, so a series text A and a number 15 give
            // numserie=A%2F15.
            StringBuilder url = new StringBuilder();
            url.append("https://prewww2.aeat.es/wlpl/TIKE-CONT/ValidarQR");
            if (Verifactu == false) {
                url.append("NoVerifactu");
            }
            url.append("?nif=").append(URLEncoder.encode(idClabe.asText(), StandardCharsets.UTF_8)).append("&");
            url.append("numserie=").append(URLEncoder.encode(cSerie.asText() + "/" + nSerie.asText(), StandardCharsets.UTF_8)).append("&");
            url.append("fecha=").append(URLEncoder.encode(fechaFactura.asText(), StandardCharsets.UTF_8)).append("&");
            url.append("importe=").append(URLEncoder.encode(totalF.asText(), StandardCharsets.UTF_8));

            // The finished link goes to view field 85 of invoice vSelected through updateLinks.
            Vector<Field> vFlds = new Vector<>();
            vFlds.add(t_Vw.getField(85));
            Vector vVals = new Vector();
            vVals.add(new TextValue(url.toString()));
            databaseSession.updateLinks(t_Vw, vSelected, vFlds, vVals);
        } else {
            return 1;
        }

        return 0;
    }

    /**
     * vSelected holds invoice ids matched against record field 4. A non-null refReq marks every
     * request as an answer to that requirement and makes buildRecordRequest replay each record's
     * stored XML. Per-line results land in record fields 35–37; the first exception shows its
     * message and abandons every group not yet sent.
     */
    public static void submitPendingRecords(DatabaseSession databaseSession, Vector<LongValue> vSelected, String refReq) {
        InvoiceRecord t_Rf = (InvoiceRecord) databaseSession.sessionHelper.getTable(392);
        Vector<LongValue> NoEnviadas = new Vector<>();
        Vector<FilterCondition> TnEnv = new Vector<>();
        TnEnv.add(new FilterCondition(t_Rf.getIdField()));
        TnEnv.add(new FilterCondition(t_Rf.getField(4)));
        Vector<FilterNode> UnEnv = new Vector<>();
        UnEnv.add(new FilterNode(new FilterCondition(t_Rf.getField(4)), vSelected));
        // Newest first by code with no row limit, so the first row met for each field-4 value is
        // that invoice's latest record.
        Vector<Vector> ynes = databaseSession.queryOrderedFull(t_Rf, TnEnv, UnEnv, 0, new FilterCondition(t_Rf.getCodeField()), SortOrder.DESCENDING, false);
        // Encolados holds the field-4 values already taken, so NoEnviadas gets one record id per
        // invoice: rows with codes 9 and 7 for invoice A and 8 for invoice B yield the ids of
        // codes 9 and 8.
        HashSet Encolados = new HashSet();
        for (Vector InforF : ynes) {
            Long idEmpre = (Long) ((Value) InforF.get(1)).getValue();
            if (!Encolados.contains(idEmpre)) {
                Encolados.add(idEmpre);
                NoEnviadas.add((LongValue) InforF.get(0));
            }
        }

        // Groups of at most 1000 ids, the same cap as buildRecordRequest's query. Only the last
        // group is built with Final true, so with three groups the first two carry
        // FinRequerimiento N and the third S.
        Vector<Vector> agrupada = DatabaseSession.partitionList(NoEnviadas, 1000);
        for (int i = 0; i < agrupada.size(); i++) {
            // A fresh map for each group: buildRecordRequest fills it with issuer:number keys
            // pointing at record ids, and the response lines are matched back through it.
            HashMap mapIdIf = new HashMap();
            RegFactuSistemaFacturacion peticion = buildRecordRequest(databaseSession, agrupada.get(i), mapIdIf, refReq, i == agrupada.size() - 1);

            // null means no rows for the group, no DatatypeFactory, or a stored XML that failed to
            // unmarshal; the group is skipped and the loop moves on.
            if (peticion != null) {
                SfRequerimiento servicio = new SfRequerimiento();
                SfPortTypePorRequerimiento puerto = servicio.getSistemaRequerimientoPruebas();
                // When no certificate alias is chosen or setup fails, this group is skipped
                // without a message and the next group calls configureSslFactory again.
                if (configureSslFactory((BindingProvider) puerto)) {
                    try {
                        RespuestaRegFactuSistemaFacturacionType respuesta = puerto.regFactuSistemaFacturacion(peticion);
                        // The CSV belongs to the whole response, so every line of this group is
                        // stored with the same value, or with empty text when it is null.
                        String cSVResp = respuesta.getCSV();
                        List<RespuestaExpedidaType> lista = respuesta.getRespuestaLinea();
                        for (RespuestaExpedidaType line : lista) {
                            String lineNumero = line.getIDFactura().getNumSerieFactura();
                            String lineDescripcion = line.getEstadoRegistro().value();
                            LongValue estadoR;
                            // Correcto becomes status 1, AceptadoConErrores 2, and every other
                            // state text 3.
                            switch (lineDescripcion) {
                                case "Correcto":
                                    estadoR = new LongValue((long) 1);
                                    break;
                                case "AceptadoConErrores":
                                    estadoR = new LongValue((long) 2);
                                    break;
                                default:
                                    estadoR = new LongValue((long) 3);
                                    break;
                            }
                            String lineError = line.getDescripcionErrorRegistro();
                            // Built the same way as the keys in buildRecordRequest; a line whose
                            // issuer and number match no key is skipped without an update.
                            LongValue registro = (LongValue) mapIdIf.get(line.getIDFactura().getIDEmisorFactura() + ":" + lineNumero);
                            if (registro != null) {
                                // Fields 35, 36 and 37 receive the CSV, the status and the error
                                // text, with null texts stored as empty ones.
                                Vector<Field> vFlds = new Vector<>(List.of(t_Rf.getField(35), t_Rf.getField(36), t_Rf.getField(37)));
                                databaseSession.update(t_Rf, registro, vFlds, new Vector(List.of(new TextValue(cSVResp == null ? "" : cSVResp), estadoR, new TextValue(lineError == null ? "" : lineError))));
                            }
                        }
                    } catch (Exception e) {
                        // A SOAP fault or transport error ends the whole run after the message;
                        // lines of earlier groups keep the updates already written.
                        Dialogs.showError(e.getMessage());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds one registration request for the record ids in vSelected, or returns null when none
     * of them exists, no DatatypeFactory can be made, or a stored XML fails to unmarshal. mapIdIf
     * may be null; when given it receives an issuer:number key per row. refReq and Final only fill
     * the requirement header.
     */
    private static RegFactuSistemaFacturacion buildRecordRequest(DatabaseSession databaseSession, Vector<LongValue> vSelected, HashMap mapIdIf, String refReq, boolean Final) {
        InvoiceRecord t_Rf = (InvoiceRecord) databaseSession.sessionHelper.getTable(392);
        Vector<FilterCondition> TIF = new Vector<>();
        Vector<FilterNode> UIF = new Vector<>();
        // Row columns follow TIF: 0 f4, 1 f5, 2 f6, 3 f11, 4 f12, 5 f7, 6 f8, 7 f20, 8 f21, 9 f2,
        // 10 f3, 11 f22, 12 code, 13–22 f23–f32, 23 id, 24 f33, 25 f9, 26 f14, 27 f15, 28 f16, 29
        // f17, 30 f18. Every get(n) below counts on this order.
        TIF.add(new FilterCondition(t_Rf.getField(4)));
        TIF.add(new FilterCondition(t_Rf.getField(5)));
        TIF.add(new FilterCondition(t_Rf.getField(6)));
        TIF.add(new FilterCondition(t_Rf.getField(11)));
        TIF.add(new FilterCondition(t_Rf.getField(12)));
        TIF.add(new FilterCondition(t_Rf.getField(7)));
        TIF.add(new FilterCondition(t_Rf.getField(8)));
        TIF.add(new FilterCondition(t_Rf.getField(20)));
        TIF.add(new FilterCondition(t_Rf.getField(21)));
        TIF.add(new FilterCondition(t_Rf.getField(2)));
        TIF.add(new FilterCondition(t_Rf.getField(3)));
        TIF.add(new FilterCondition(t_Rf.getField(22)));
        TIF.add(new FilterCondition(t_Rf.getCodeField()));
        TIF.add(new FilterCondition(t_Rf.getField(23)));
        TIF.add(new FilterCondition(t_Rf.getField(24)));
        TIF.add(new FilterCondition(t_Rf.getField(25)));
        TIF.add(new FilterCondition(t_Rf.getField(26)));
        TIF.add(new FilterCondition(t_Rf.getField(27)));
        TIF.add(new FilterCondition(t_Rf.getField(28)));
        TIF.add(new FilterCondition(t_Rf.getField(29)));
        TIF.add(new FilterCondition(t_Rf.getField(30)));
        TIF.add(new FilterCondition(t_Rf.getField(31)));
        TIF.add(new FilterCondition(t_Rf.getField(32)));
        TIF.add(new FilterCondition(t_Rf.getIdField()));
        TIF.add(new FilterCondition(t_Rf.getField(33)));
        TIF.add(new FilterCondition(t_Rf.getField(9)));
        TIF.add(new FilterCondition(t_Rf.getField(14)));
        TIF.add(new FilterCondition(t_Rf.getField(15)));
        TIF.add(new FilterCondition(t_Rf.getField(16)));
        TIF.add(new FilterCondition(t_Rf.getField(17)));
        TIF.add(new FilterCondition(t_Rf.getField(18)));
        UIF.add(new FilterNode(new FilterCondition(t_Rf.getIdField()), vSelected));
        // Capped at 1000 rows, matching submitPendingRecords' group size; with no sort column the
        // records appear in the request in whatever order the query returns them.
        Vector<Vector> tiFac = databaseSession.queryOrderedFull(t_Rf, TIF, UIF, 1000, null, null, false);
        // Column 0 (field 4) of each record is the value its breakdown rows are looked up by.
        Vector vFacturas = new Vector();
        for (Vector cRws : tiFac) {
            vFacturas.add((LongValue) cRws.get(0));
        }
        SalesInvoiceBreakdownDef t_Fa = (SalesInvoiceBreakdownDef) databaseSession.sessionHelper.getTable(17);
        Vector<FilterCondition> vFpla = new Vector<>();
        vFpla.add(new FilterCondition(t_Fa.getField(0)));
        vFpla.add(new FilterCondition(t_Fa.getField(1)));
        vFpla.add(new FilterCondition(t_Fa.getField(2)));
        vFpla.add(new FilterCondition(t_Fa.getField(3)));
        UIF = new Vector<>();
        UIF.add(new FilterNode(new FilterCondition(t_Fa.getField(0)), vFacturas));
        // Breakdown rows whose field 0 is one of those values; the loop reads column 0 as that key
        // and columns 1–3 as the values the DetalleType rate, base and quota setters take.
        Vector<Vector> mVencs = databaseSession.queryOrderedFull(t_Fa, vFpla, UIF, 0, null, null, false);

        if (!tiFac.isEmpty()) {
            DatatypeFactory fabrica;

            try {
                fabrica = DatatypeFactory.newInstance();
            } catch (Exception e) {
                return null;
            }

            RegFactuSistemaFacturacion peticion = new RegFactuSistemaFacturacion();
            peticion.setCabecera(new CabeceraType());
            peticion.getCabecera().setObligadoEmision(new PersonaFisicaJuridicaESType());
            // The header takes name and NIF from the first row only, so every record in a group is
            // sent under that one issuer.
            peticion.getCabecera().getObligadoEmision().setNombreRazon(((Value) tiFac.get(0).get(1)).asText());
            peticion.getCabecera().getObligadoEmision().setNIF(((Value) tiFac.get(0).get(2)).asText());

            // Without refReq no requirement block is written; with it, FinRequerimiento tells
            // whether this group is the last one.
            if (refReq != null) {
                peticion.getCabecera().setRemisionRequerimiento(new CabeceraType.RemisionRequerimiento());
                peticion.getCabecera().getRemisionRequerimiento().setRefRequerimiento(refReq);
                if (Final) {
                    peticion.getCabecera().getRemisionRequerimiento().setFinRequerimiento(FinRequerimientoType.S);
                } else {
                    peticion.getCabecera().getRemisionRequerimiento().setFinRequerimiento(FinRequerimientoType.N);
                }
            }

            for (Vector cRws : tiFac) {
                // Both flags come from CodeDefaults: the type code in column 26 decides whether
                // recipients are written, and the column 27 code decides how the recipient is
                // identified.
                boolean Rectifi = CodeDefaults.isCodeTwoFourNine(2, ((Long) ((Value) cRws.get(26)).getValue()).intValue());
                boolean Provee = CodeDefaults.isCodeTwo(2, ((Long) ((Value) cRws.get(27)).getValue()).intValue());

                // The key joins columns 2 and 3, the same values set below as IDEmisorFactura and
                // NumSerieFactura, so response lines can find the record id in column 23.
                if (mapIdIf != null) {
                    mapIdIf.put(((Value) cRws.get(2)).asText() + ":" + ((Value) cRws.get(3)).asText(), (LongValue) cRws.get(23));
                }

                RegistroFacturaType registroFacturaType = new RegistroFacturaType();
                // With a requirement the stored XML in column 24 (field 33) is replayed unchanged
                // instead of being rebuilt; a JAXB context is created for every row, and any
                // failure prints its trace and drops the whole group.
                if (refReq != null) {
                    try {
                        Unmarshaller unmarshaller = JAXBContext
                                .newInstance(RegistroFacturacionAltaType.class)
                                .createUnmarshaller();
                        JAXBElement<RegistroFacturacionAltaType> element = (JAXBElement<RegistroFacturacionAltaType>) unmarshaller
                                .unmarshal(
                                        new StringReader(
                                                ((Value) cRws.get(24)).asText()));
                        registroFacturaType.setRegistroAlta(element.getValue());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }
                } else {
                    // Column 9 with its space turned into T, followed by the zone text of column
                    // 10: a stored YYYY-MM-DD hh:mm:ss and +01:00 become
                    // YYYY-MM-DDThh:mm:ss+01:00.
                    XMLGregorianCalendar fecha = fabrica.newXMLGregorianCalendar(((String) ((Value) cRws.get(9)).getValue()).replace(" ", "T")
                            + ((Value) cRws.get(10)).asText());
                    registroFacturaType.setRegistroAlta(new RegistroFacturacionAltaType());
                    registroFacturaType.getRegistroAlta().setIDVersion("1.0");
                    registroFacturaType.getRegistroAlta().setIDFactura(new IDFacturaExpedidaType());
                    // Issuer, number and date come from columns 2, 3 and 4, matching the mapIdIf
                    // key and the fields a later record's previous columns hold.
                    registroFacturaType.getRegistroAlta().getIDFactura().setIDEmisorFactura(((Value) cRws.get(2)).asText());
                    registroFacturaType.getRegistroAlta().getIDFactura().setNumSerieFactura(((Value) cRws.get(3)).asText());
                    registroFacturaType.getRegistroAlta().getIDFactura().setFechaExpedicionFactura(((Value) cRws.get(4)).asText());
                    registroFacturaType.getRegistroAlta().setNombreRazonEmisor(((Value) cRws.get(1)).asText());
                    // Same type table as submitRecords, read here from column 26 (field 14).
                    switch (((Long) ((Value) cRws.get(26)).getValue()).intValue()) {
                        case 2:
                            registroFacturaType.getRegistroAlta().setTipoFactura(ClaveTipoFacturaType.F_2);
                            break;
                        case 3:
                            registroFacturaType.getRegistroAlta().setTipoFactura(ClaveTipoFacturaType.F_3);
                            break;
                        case 5:
                            registroFacturaType.getRegistroAlta().setTipoFactura(ClaveTipoFacturaType.R_1);
                            break;
                        case 6:
                            registroFacturaType.getRegistroAlta().setTipoFactura(ClaveTipoFacturaType.R_2);
                            break;
                        case 7:
                            registroFacturaType.getRegistroAlta().setTipoFactura(ClaveTipoFacturaType.R_3);
                            break;
                        case 8:
                            registroFacturaType.getRegistroAlta().setTipoFactura(ClaveTipoFacturaType.R_4);
                            break;
                        case 9:
                            registroFacturaType.getRegistroAlta().setTipoFactura(ClaveTipoFacturaType.R_5);
                            break;
                        default:
                            registroFacturaType.getRegistroAlta().setTipoFactura(ClaveTipoFacturaType.F_1);
                            break;
                    }
                    registroFacturaType.getRegistroAlta().setDescripcionOperacion(TextUtils.truncateAndPad(((Value) cRws.get(30)).asText().trim(), 1, 500, ' '));
                    // When the column 26 code passes isCodeTwoFourNine, no recipient block is
                    // written at all; otherwise exactly one recipient named from column 5 is
                    // added.
                    if (!Rectifi) {
                        registroFacturaType.getRegistroAlta().setDestinatarios(new RegistroFacturacionAltaType.Destinatarios());
                        registroFacturaType.getRegistroAlta().getDestinatarios().getIDDestinatario().add(new PersonaFisicaJuridicaType());
                        registroFacturaType.getRegistroAlta().getDestinatarios().getIDDestinatario().get(0).setNombreRazon(((Value) cRws.get(5)).asText());
                        // The column 6 value goes in as NIF normally; when Provee is true it goes
                        // into IDOtro instead, with a fixed country code and an ID type made from
                        // column 25 plus one, passed to padLeft with '0' and 2.
                        if (!Provee) {
                            registroFacturaType.getRegistroAlta().getDestinatarios().getIDDestinatario().get(0).setNIF(((Value) cRws.get(6)).asText());
                        } else {
                            registroFacturaType.getRegistroAlta().getDestinatarios().getIDDestinatario().get(0).setIDOtro(new IDOtroType());
                            registroFacturaType.getRegistroAlta().getDestinatarios().getIDDestinatario().get(0).getIDOtro().setCodigoPais(CountryType2.fromValue("AL"));
                            registroFacturaType.getRegistroAlta().getDestinatarios().getIDDestinatario().get(0).getIDOtro().setIDType(TextUtils.padLeft(String.valueOf(((Long) ((Value) cRws.get(25)).getValue()).longValue() + 1), '0', 2));
                            registroFacturaType.getRegistroAlta().getDestinatarios().getIDDestinatario().get(0).getIDOtro().setID(((Value) cRws.get(6)).asText());
                        }
                    }
                    // Every breakdown row is scanned for each record; each one whose column 0
                    // equals this record's column 0 adds one DetalleType, and a record without a
                    // match gets an empty breakdown.
                    registroFacturaType.getRegistroAlta().setDesglose(new DesgloseType());
                    for (Vector mVenc : mVencs) {
                        if (((Value) mVenc.get(0)).equals(cRws.get(0))) {
                            DetalleType detalles = new DetalleType();
                            // The regime key is the raw column 27 value, the same code that
                            // decided Provee above, left-padded with '0'.
                            detalles.setClaveRegimen(TextUtils.padLeft(((Value) cRws.get(27)).getValue().toString(), '0', 2));
                            // Column 28: 2 gives S2, 4 gives N1, 5 gives N2, and 1, 3 or any other
                            // value give S1.
                            switch (((Long) ((Value) cRws.get(28)).getValue()).intValue()) {
                                case 2:
                                    detalles.setCalificacionOperacion(CalificacionOperacionType.S_2);
                                    break;
                                case 4:
                                    detalles.setCalificacionOperacion(CalificacionOperacionType.N_1);
                                    break;
                                case 5:
                                    detalles.setCalificacionOperacion(CalificacionOperacionType.N_2);
                                    break;
                                default:
                                    detalles.setCalificacionOperacion(CalificacionOperacionType.S_1);
                                    break;
                            }
                            detalles.setTipoImpositivo(((Value) mVenc.get(1)).asText());
                            detalles.setBaseImponibleOimporteNoSujeto(((Value) mVenc.get(2)).asText());
                            detalles.setCuotaRepercutida(((Value) mVenc.get(3)).asText());
                            registroFacturaType.getRegistroAlta().getDesglose().getDetalleDesglose().add(detalles);
                        }
                    }
                    // CuotaTotal is rebuilt from column 7's raw long at that column's own
                    // decimals; ImporteTotal uses column 8's text as it is.
                    registroFacturaType.getRegistroAlta().setCuotaTotal(FixedPointMath.fromMicros(((Long) ((Value) cRws.get(7)).getValue()).longValue(), ((DecimalValue) cRws.get(7)).getDecimals()).asText());
                    registroFacturaType.getRegistroAlta().setImporteTotal(((Value) cRws.get(8)).asText());
                    registroFacturaType.getRegistroAlta().setEncadenamiento(new RegistroFacturacionAltaType.Encadenamiento());
                    // A record code below 2 marks the first link of the chain; from 2 on, columns
                    // 13–16 (fields 23–26) supply the previous record's issuer, number, date and
                    // hash.
                    if (((NumericValue) cRws.get(12)).getNumber() < 2) {
                        registroFacturaType.getRegistroAlta().getEncadenamiento().setPrimerRegistro(PrimerRegistroCadenaType.S);
                    } else {
                        registroFacturaType.getRegistroAlta().getEncadenamiento().setRegistroAnterior(new EncadenamientoFacturaAnteriorType());
                        registroFacturaType.getRegistroAlta().getEncadenamiento().getRegistroAnterior().setIDEmisorFactura(((Value) cRws.get(13)).asText());
                        registroFacturaType.getRegistroAlta().getEncadenamiento().getRegistroAnterior().setNumSerieFactura(((Value) cRws.get(14)).asText());
                        registroFacturaType.getRegistroAlta().getEncadenamiento().getRegistroAnterior().setFechaExpedicionFactura(((Value) cRws.get(15)).asText());
                        registroFacturaType.getRegistroAlta().getEncadenamiento().getRegistroAnterior().setHuella(((Value) cRws.get(16)).asText());
                    }
                    // System data comes from columns 17–22 (fields 27–32); the three usage flags
                    // are fixed to N, S and S for every record.
                    registroFacturaType.getRegistroAlta().setSistemaInformatico(new SistemaInformaticoType());
                    registroFacturaType.getRegistroAlta().getSistemaInformatico().setNombreRazon(((Value) cRws.get(17)).asText());
                    registroFacturaType.getRegistroAlta().getSistemaInformatico().setNIF(((Value) cRws.get(18)).asText());
                    registroFacturaType.getRegistroAlta().getSistemaInformatico().setNombreSistemaInformatico(((Value) cRws.get(19)).asText());
                    registroFacturaType.getRegistroAlta().getSistemaInformatico().setIdSistemaInformatico(((Value) cRws.get(20)).asText());
                    registroFacturaType.getRegistroAlta().getSistemaInformatico().setVersion(((Value) cRws.get(21)).asText());
                    registroFacturaType.getRegistroAlta().getSistemaInformatico().setNumeroInstalacion(((Value) cRws.get(22)).asText());
                    registroFacturaType.getRegistroAlta().getSistemaInformatico().setTipoUsoPosibleSoloVerifactu(SiNoType.N);
                    registroFacturaType.getRegistroAlta().getSistemaInformatico().setTipoUsoPosibleMultiOT(SiNoType.S);
                    registroFacturaType.getRegistroAlta().getSistemaInformatico().setIndicadorMultiplesOT(SiNoType.S);
                    // The hash is sent as stored in column 11 (field 22) and is not recomputed
                    // here.
                    registroFacturaType.getRegistroAlta().setFechaHoraHusoGenRegistro(fecha);
                    registroFacturaType.getRegistroAlta().setTipoHuella("01");
                    registroFacturaType.getRegistroAlta().setHuella(((Value) cRws.get(11)).asText());
                }
                peticion.getRegistroFactura().add(registroFacturaType);
            }

            return peticion;
        }

        return null;
    }

    /**
     * Joins the eight values as IDEmisorFactura=…&NumSerieFactura=…&…&FechaHoraHusoGenRegistro=…
     * in this fixed order, hashes the UTF-8 bytes with SHA-256 and returns 64 upper-case hex
     * characters. Values are neither trimmed nor escaped, so one stray space changes the result;
     * an empty string comes back if the digest cannot be created.
     */
    public static String computeRecordHash(String NIFEmisor, String NumSerieFactura, String FechaExpedicionFactura, String TipoFactura, String CuotaTotal, String ImporteTotal, String Huella, String FechaHoraHusoGenRegistro) {
        // An empty previous hash still yields its pair, as Huella=& between ImporteTotal and the
        // date; only the last pair has no trailing &.
        String huella = buildQueryPair("IDEmisorFactura", NIFEmisor, true) + buildQueryPair("NumSerieFactura", NumSerieFactura, true) + buildQueryPair("FechaExpedicionFactura", FechaExpedicionFactura, true) + buildQueryPair("TipoFactura", TipoFactura, true) + buildQueryPair("CuotaTotal", CuotaTotal, true) + buildQueryPair("ImporteTotal", ImporteTotal, true) + buildQueryPair("Huella", Huella, true) + buildQueryPair("FechaHoraHusoGenRegistro", FechaHoraHusoGenRegistro, false);

        String Resump;
        try {
            MessageDigest da = MessageDigest.getInstance("SHA-256");
            // Base16(false) selects upper-case digits, so stored hashes compared with equals must
            // use the same case.
            Base16 codf = new Base16(false);
            byte[] resumen = da.digest(huella.getBytes(StandardCharsets.UTF_8));
            Resump = codf.encodeAsString(resumen);
        } catch (Exception e) {
            return "";
        }

        return Resump;
    }

    /**
     * Checks the newest records of company vSelected that pass the operator-4 code condition
     * against cSerie and logs each broken rule as a detail event. Does nothing when cSerie is null
     * or when no row qualifies.
     */
    public static void checkChaining(DatabaseSession databaseSession, LongValue vSelected, NumericValue cSerie) {
        if (cSerie == null) {
            return;
        }

        InvoiceRecord t_Rf = (InvoiceRecord) databaseSession.sessionHelper.getTable(392);
        Vector<FilterCondition> vinse = new Vector<>();
        // Columns: 0 f6, 1 f11, 2 f12, 3 f14 type code, 4 f20, 5 f21, 6 f26 previous hash, 7 f2
        // date, 8 f3 zone, 9 f22 stored hash, 10 id, 11 code. validateRecords reads the same order
        // with field 33 added.
        vinse.add(new FilterCondition(t_Rf.getField(6)));
        vinse.add(new FilterCondition(t_Rf.getField(11)));
        vinse.add(new FilterCondition(t_Rf.getField(12)));
        vinse.add(new FilterCondition(t_Rf.getField(14)));
        vinse.add(new FilterCondition(t_Rf.getField(20)));
        vinse.add(new FilterCondition(t_Rf.getField(21)));
        vinse.add(new FilterCondition(t_Rf.getField(26)));
        vinse.add(new FilterCondition(t_Rf.getField(2)));
        vinse.add(new FilterCondition(t_Rf.getField(3)));
        vinse.add(new FilterCondition(t_Rf.getField(22)));
        vinse.add(new FilterCondition(t_Rf.getIdField()));
        vinse.add(new FilterCondition(t_Rf.getCodeField()));

        Vector<FilterNode> cnutas = new Vector<>();
        cnutas.add(new FilterNode(new FilterCondition(t_Rf.getField(0)), vSelected));
        cnutas.add(new FilterNode(new FilterCondition(t_Rf.getCodeField()), cSerie, 4));

        // At most two rows, newest code first: row 0 is the record checked and row 1, when
        // present, its predecessor.
        Vector<Vector> vvHash = databaseSession.queryOrderedFull(t_Rf, vinse, cnutas, 2, new FilterCondition(t_Rf.getCodeField()), SortOrder.DESCENDING, false);
        if (!vvHash.isEmpty()) {
            Vector facAnt = vvHash.get(0);
            int tFactu = ((Long) ((Value) facAnt.get(3)).getValue()).intValue();
            String TFactura;
            switch (tFactu) {
                case 2:
                    TFactura = ClaveTipoFacturaType.F_2.value();
                    break;
                case 3:
                    TFactura = ClaveTipoFacturaType.F_3.value();
                    break;
                case 5:
                    TFactura = ClaveTipoFacturaType.R_1.value();
                    break;
                case 6:
                    TFactura = ClaveTipoFacturaType.R_2.value();
                    break;
                case 7:
                    TFactura = ClaveTipoFacturaType.R_3.value();
                    break;
                case 8:
                    TFactura = ClaveTipoFacturaType.R_4.value();
                    break;
                case 9:
                    TFactura = ClaveTipoFacturaType.R_5.value();
                    break;
                default:
                    TFactura = ClaveTipoFacturaType.F_1.value();
                    break;
            }

            // The time argument is column 7 with its space turned into T, followed by the zone of
            // column 8, the same way buildRecordRequest forms FechaHoraHusoGenRegistro.
            String parcial = computeRecordHash(((Value) facAnt.get(0)).asText(), ((Value) facAnt.get(1)).asText(), ((Value) facAnt.get(2)).asText(), TFactura, ((Value) facAnt.get(4)).asText(), ((Value) facAnt.get(5)).asText(), ((Value) facAnt.get(6)).asText(), ((String) ((Value) facAnt.get(7)).getValue()).replace(" ", "T") + ((Value) facAnt.get(8)).asText());

            if (!parcial.equals(((Value) facAnt.get(9)).asText())) {
                // Cause 01 when the recomputed hash differs from the stored one; every detail
                // event names the checked record by its id in column 10.
                sendDetailEvent(databaseSession, vSelected, "01", (LongValue) facAnt.get(10));
            }

            // Parsing needs an explicit offset, which is why the zone text is appended to the
            // date-time.
            GregorianCalendar rFecha = GregorianCalendar.from(ZonedDateTime.parse(((String) ((Value) facAnt.get(7)).getValue()).replace(" ", "T") + ((Value) facAnt.get(8)).asText(), DateTimeFormatter.ISO_OFFSET_DATE_TIME));

            if (vvHash.size() > 1) {
                Vector facPrev = vvHash.get(1);

                // Cause 08 when this record's previous-hash column is not the predecessor's stored
                // hash.
                if (!((Value) facAnt.get(6)).asText().equals(((Value) facPrev.get(9)).asText())) {
                    sendDetailEvent(databaseSession, vSelected, "08", (LongValue) facAnt.get(10));
                }

                // Cause 04 when the codes are not consecutive, e.g. code 12 directly after 10.
                if (((NumericValue) facAnt.get(11)).getNumber() != ((NumericValue) facPrev.get(11)).getNumber() + 1) {
                    sendDetailEvent(databaseSession, vSelected, "04", (LongValue) facAnt.get(10));
                }

                // Cause 11 when the predecessor's time lies more than 60000 ms after this
                // record's: predecessor 10:00:30 and record 09:59:00 give 09:59:30 > 09:59:00 and
                // log it, while a record at 09:59:45 passes.
                GregorianCalendar facGreg = GregorianCalendar.from(ZonedDateTime.parse(((String) ((Value) facPrev.get(7)).getValue()).replace(" ", "T") + ((Value) facPrev.get(8)).asText(), DateTimeFormatter.ISO_OFFSET_DATE_TIME));

                // one-minute tolerance between consecutive records
                if (facGreg.getTimeInMillis() - 1 * 60 * 1000 > rFecha.getTimeInMillis()) {
                    sendDetailEvent(databaseSession, vSelected, "11", (LongValue) facAnt.get(10));
                }
            } else {
                // With no predecessor, the record must carry code 1; any other code logs cause 04.
                if (((NumericValue) facAnt.get(11)).getNumber() != 1) {
                    sendDetailEvent(databaseSession, vSelected, "04", (LongValue) facAnt.get(10));
                }
            }

            // Cause 13 when the record's time is more than one minute ahead of the local clock at
            // the moment of the check.
            GregorianCalendar aFecha = new GregorianCalendar();
            if (rFecha.getTimeInMillis() - 1 * 60 * 1000 > aFecha.getTimeInMillis()) {
                sendDetailEvent(databaseSession, vSelected, "13", (LongValue) facAnt.get(10));
            }
        }
    }

    /**
     * Asks which of four checks to run on the selected records vSelNew of company vSelected, logs
     * the counts as event 03, then runs the hash, chain, time and signature checks and logs each
     * failure as a detail event. Cancelling the dialog returns before anything is logged.
     */
    public static void validateRecords(DatabaseSession databaseSession, LongValue vSelected, Vector<LongValue> vSelNew) {
        // Every box starts ticked, so confirming without changes runs all four checks.
        HelpLabel nRegis = new HelpLabel(Messages.format("1LineasSeleccionadas", new String[]{String.valueOf(vSelNew.size())}));
        CheckBoxPanel causeH = new CheckBoxPanel(Messages.format("integridad1", new String[]{Messages.get("huellaHASH")}));
        causeH.setChecked(true);
        CheckBoxPanel causeF = new CheckBoxPanel(Messages.format("integridad1", new String[]{Messages.get("firma")}));
        causeF.setChecked(true);
        CheckBoxPanel causeQ = new CheckBoxPanel(Messages.format("trazabilidad1", new String[]{Messages.get("cadena")}));
        causeQ.setChecked(true);
        CheckBoxPanel CuasaT = new CheckBoxPanel(Messages.format("trazabilidad1", new String[]{Messages.get("fechas")}));
        CuasaT.setChecked(true);

        WatermarkedPanel prompt = new WatermarkedPanel();
        prompt.addChild(nRegis);
        prompt.addChild(causeH);
        prompt.addChild(causeF);
        prompt.addChild(causeQ);
        prompt.addChild(CuasaT);

        if (Dialogs.confirmPanel(prompt, Messages.get("verificacion")) != JOptionPane.OK_OPTION) {
            return;
        }

        boolean sHuella = causeH.isChecked();
        boolean sFirma = causeF.isChecked();
        boolean sHashF = causeQ.isChecked();
        boolean sFechas = CuasaT.isChecked();
        // Each count is the selection size when its box is ticked and 0 otherwise; it is logged
        // before any check runs.
        sendCountsEvent(databaseSession, vSelected, sHuella ? vSelNew.size() : 0, sFirma ? vSelNew.size() : 0, sHashF ? vSelNew.size() : 0, sFechas ? vSelNew.size() : 0);

        InvoiceRecord t_Rf = (InvoiceRecord) databaseSession.sessionHelper.getTable(392);
        Vector<FilterCondition> vinse = new Vector<>();
        vinse.add(new FilterCondition(t_Rf.getField(6)));
        vinse.add(new FilterCondition(t_Rf.getField(11)));
        vinse.add(new FilterCondition(t_Rf.getField(12)));
        vinse.add(new FilterCondition(t_Rf.getField(14)));
        vinse.add(new FilterCondition(t_Rf.getField(20)));
        vinse.add(new FilterCondition(t_Rf.getField(21)));
        vinse.add(new FilterCondition(t_Rf.getField(26)));
        vinse.add(new FilterCondition(t_Rf.getField(2)));
        vinse.add(new FilterCondition(t_Rf.getField(3)));
        vinse.add(new FilterCondition(t_Rf.getField(22)));
        vinse.add(new FilterCondition(t_Rf.getIdField()));
        vinse.add(new FilterCondition(t_Rf.getCodeField()));
        // Same columns as in checkChaining, plus column 12 (field 33) holding the signed XML.
        vinse.add(new FilterCondition(t_Rf.getField(33)));

        Vector<FilterNode> cnutas = new Vector<>();
        cnutas.add(new FilterNode(new FilterCondition(t_Rf.getIdField()), vSelNew));
        cnutas.add(new FilterNode(new FilterCondition(t_Rf.getField(0)), vSelected));
        Vector<Vector> vvHash = databaseSession.queryOrderedFull(t_Rf, vinse, cnutas, 0, new FilterCondition(t_Rf.getCodeField()), SortOrder.DESCENDING, false);

        // Maps code to row for the selected rows only, so a predecessor is found by code − 1 only
        // when it is selected too: selecting codes 5 and 7 skips the chain and time checks for
        // both.
        HashMap hashFacturas = new HashMap();
        for (Vector vFact : vvHash) {
            hashFacturas.put(((NumericValue) vFact.get(11)).getNumber(), vFact);
        }

        for (int i = 0; i < vvHash.size(); i++) {
            Vector facAnt = vvHash.get(i);
            Vector facPrev;

            facPrev = (Vector) hashFacturas.get(((NumericValue) facAnt.get(11)).getNumber() - 1);

            if (sHuella) {
                int tFactu = ((Long) ((Value) facAnt.get(3)).getValue()).intValue();
                String TFactura;
                switch (tFactu) {
                    case 2:
                        TFactura = ClaveTipoFacturaType.F_2.value();
                        break;
                    case 3:
                        TFactura = ClaveTipoFacturaType.F_3.value();
                        break;
                    case 5:
                        TFactura = ClaveTipoFacturaType.R_1.value();
                        break;
                    case 6:
                        TFactura = ClaveTipoFacturaType.R_2.value();
                        break;
                    case 7:
                        TFactura = ClaveTipoFacturaType.R_3.value();
                        break;
                    case 8:
                        TFactura = ClaveTipoFacturaType.R_4.value();
                        break;
                    case 9:
                        TFactura = ClaveTipoFacturaType.R_5.value();
                        break;
                    default:
                        TFactura = ClaveTipoFacturaType.F_1.value();
                        break;
                }

                // Same recomputation as checkChaining, with the type table repeated above.
                String parcial = computeRecordHash(((Value) facAnt.get(0)).asText(), ((Value) facAnt.get(1)).asText(), ((Value) facAnt.get(2)).asText(), TFactura, ((Value) facAnt.get(4)).asText(), ((Value) facAnt.get(5)).asText(), ((Value) facAnt.get(6)).asText(), ((String) ((Value) facAnt.get(7)).getValue()).replace(" ", "T") + ((Value) facAnt.get(8)).asText());
                if (!parcial.equals(((Value) facAnt.get(9)).asText())) {
                    sendDetailEvent(databaseSession, vSelected, "01", (LongValue) facAnt.get(10));
                }
            }

            if (facPrev != null) {
                if (sHashF) {
                    // Cause 08 when this record's previous-hash column differs from the selected
                    // predecessor's stored hash.
                    if (!((Value) facAnt.get(6)).asText().equals(((Value) facPrev.get(9)).asText())) {
                        sendDetailEvent(databaseSession, vSelected, "08", (LongValue) facAnt.get(10));
                    }
                }

                if (sFechas) {
                    // Same one-minute rule as checkChaining: cause 11 when the predecessor's time
                    // exceeds this record's by more than 60000 ms.
                    GregorianCalendar facGreg = GregorianCalendar.from(ZonedDateTime.parse(((String) ((Value) facPrev.get(7)).getValue()).replace(" ", "T") + ((Value) facPrev.get(8)).asText(), DateTimeFormatter.ISO_OFFSET_DATE_TIME));
                    GregorianCalendar rFecha = GregorianCalendar.from(ZonedDateTime.parse(((String) ((Value) facAnt.get(7)).getValue()).replace(" ", "T") + ((Value) facAnt.get(8)).asText(), DateTimeFormatter.ISO_OFFSET_DATE_TIME));
                    if (facGreg.getTimeInMillis() - 1 * 60 * 1000 > rFecha.getTimeInMillis()) {
                        sendDetailEvent(databaseSession, vSelected, "11", (LongValue) facAnt.get(10));
                    }
                }
            }

            // DOCTYPEs are rejected while parsing, and getElementsByTagName matches the literal
            // name ds:Signature, so a signature under another prefix is not found. Validation data
            // is built from the certificates handed to the lambda and the policy document comes
            // from a classpath resource. Any exception from parsing, lookup or verification logs
            // cause 02.
            if (sFirma) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(new InputSource(new StringReader(((Value) facAnt.get(12)).asText())));
                    Element signatureElement = (Element) doc.getElementsByTagName("ds:Signature").item(0);

                    XadesVerificationProfile profile = new XadesVerificationProfile(
                            (certSelector, validationDate, otherCerts) -> new ValidationData(new ArrayList<>(otherCerts)))
                            .withPolicyDocumentProvider(id -> VerifactuService.class.getResourceAsStream("/com/taltetec/G4100/datos/politica_de_firma_anexo_1.pdf"));
                    XadesVerifier verifier = profile.newVerifier();
                    verifier.verify(signatureElement, null);
                } catch (Exception ignored) {
                    sendDetailEvent(databaseSession, vSelected, "02", (LongValue) facAnt.get(10));
                }
            }
        }
    }

    /**
     * Shows a file and creation-date dialog until it is cancelled or one export completes; a
     * missing file or date shows it again, and a failed export prints its trace and shows it
     * again. Rows of company vSelected go into the zip as spreadsheet entries in code order, and
     * the exported id range is logged as event 08.
     */
    public static void exportRecordsZip(DatabaseSession databaseSession, LongValue vSelected) {
        FileChooserPanel toFile = new FileChooserPanel(".zip");
        OptionRangeFilter Crange = new OptionRangeFilter(Messages.get("fechaDeCreacion"));
        WatermarkedPanel ffile = new WatermarkedPanel();
        ffile.addChild(new WrapFlowLayout());
        ffile.addChild(toFile);
        ffile.addChild((ComponentPanel) Crange.getStartComponents().get(0));
        ffile.addChild((ComponentPanel) Crange.getEndComponents().get(0));

        while (Dialogs.confirmPanel(ffile, Messages.get("exportar")) == JOptionPane.OK_OPTION) {
            DateTime vInic = (DateTime) ((BaseField) Crange.getOptions().get(0)).getValue();
            DateTime vFina = (DateTime) ((BaseField) Crange.getOptions().get(1)).getValue();

            if (toFile.getSelectedFile() == null || vInic.isEmpty() || vFina.isEmpty()) {
                continue;
            }

            try {
                InvoiceRecord t_Rf = (InvoiceRecord) databaseSession.sessionHelper.getTable(392);
                Vector<FilterCondition> vFldExp = new Vector<>();
                vFldExp.add(new FilterCondition(t_Rf.getIdField()));
                vFldExp.add(new FilterCondition(t_Rf.getCodeField()));

                // Query columns are id, code and then every table field, and the header row below
                // is built in the same order, so each label sits above its value.
                for (Field fldt : (Vector<Field>) t_Rf.getFields()) {
                    vFldExp.add(new FilterCondition(fldt));
                }

                Vector<Value> columnas = new Vector<>();
                columnas.add(new TextValue("id"));
                columnas.add(new TextValue("cod"));
                for (Field fldt : (Vector<Field>) t_Rf.getFields()) {
                    columnas.add(new TextValue(fldt.getLabel()));
                }

                Vector<FilterNode> vndcnd = new Vector<>();
                vndcnd.add(new FilterNode(new FilterCondition(t_Rf.getField(0)), vSelected));
                // The database filter widens the range by one day on each side (operator 3 against
                // start minus a day, operator 4 against end plus a day) and adds operator 8 on
                // code against 0; the exact bounds are applied per row below.
                vndcnd.add(new FilterNode(new FilterCondition(t_Rf.getField(2)), vInic.toDateOnly().addDays(-1), 3));
                vndcnd.add(new FilterNode(new FilterCondition(t_Rf.getField(2)), vFina.toDateOnly().addDays(1), 4));
                vndcnd.add(new FilterNode(new FilterCondition(t_Rf.getCodeField()), new NumericValue(0L), 8));

                int Ordinal = 0;
                CalculationResult ficZip = FileDialogs.openZipWriter(toFile.getSelectedFile(), Aplicacion.locale);
                ZipOutputStream zipO = (ZipOutputStream) ficZip.getFirst();
                ZipParameters zipP = (ZipParameters) ficZip.getSecond();

                // desde and hasta copy the chosen times before vInic is cleared inside the loop,
                // so the logged period keeps the start.
                GregorianCalendar desde = new GregorianCalendar();
                desde.setTime(vInic.toDate());
                GregorianCalendar hasta = new GregorianCalendar();
                hasta.setTime(vFina.toDate());

                LongValue iReg = null;
                LongValue fReg = null;

                Vector vvExport;
                int exSize;

                // Batches of up to 10000 rows in ascending code order; the loop repeats only while
                // a batch came back full and no row past the end was met.
                do {
                    vvExport = databaseSession.queryOrderedFull(t_Rf, vFldExp, vndcnd, 10000, new FilterCondition(t_Rf.getCodeField()), SortOrder.ASCENDING, false);

                    exSize = vvExport.size();
                    for (int i = 0; i < vvExport.size(); i++) {
                        Vector cRws = (Vector) vvExport.get(i);

                        // Columns 4 and 5 are the time text and its zone, joined and parsed as in
                        // checkChaining.
                        GregorianCalendar vGreg = GregorianCalendar.from(ZonedDateTime.parse(((String) ((Value) cRws.get(4)).getValue()).replace(" ", "T") + ((Value) cRws.get(5)).asText(), DateTimeFormatter.ISO_OFFSET_DATE_TIME));
                        // Rows before the start are dropped until the first one inside the range;
                        // vInic is then set to null, so later rows and batches skip the start
                        // check, which relies on code order following time order.
                        if (vInic != null) {
                            if (vInic.getCalendar().compareTo(vGreg) > 0) {
                                vvExport.removeElementAt(i);
                                i--;
                                continue;
                            } else {
                                vInic = null;
                            }
                        }
                        // The first row after the end removes itself and every row after it and
                        // sets exSize to 0, so no further batch is read.
                        if (vFina.getCalendar().compareTo(vGreg) < 0) {
                            while (i < vvExport.size()) {
                                vvExport.removeElementAt(i);
                            }
                            exSize = 0;
                            break;
                        }

                        // iReg keeps the id of the first row exported overall and fReg that of the
                        // last one.
                        if (iReg == null) {
                            iReg = (LongValue) cRws.get(0);
                        }
                        fReg = (LongValue) cRws.get(0);
                    }

                    // An empty batch writes no entry; otherwise entries are named table
                    // name_0.xls, _1.xls and so on, each with the header row first.
                    if (vvExport.isEmpty() == false) {
                        zipP.setFileNameInZip(t_Rf.getName() + "_" + Ordinal++ + ".xls");
                        zipO.putNextEntry(zipP);
                        vvExport.insertElementAt(columnas, 0);

                        FileDialogs.writeSpreadsheet(zipO, vvExport);
                        zipO.closeEntry();
                    }
                } while (exSize >= 10000);

                // The zip is closed before the period event is logged.
                zipO.close();

                // When no row was exported, no period event is logged.
                if (iReg != null) {
                    sendPeriodEvent(databaseSession, vSelected, desde, hasta, iReg, fReg);
                }

                return;
            } catch (Exception cof) {
                cof.printStackTrace();
            }
        }
    }

    /**
     * vSelected is a record id here: field 33 of that record is written to a temporary .xsig file
     * in UTF-8 and passed to an external command-line verifier as verify -i. Its outcome is not
     * read here, and failures only print a stack trace.
     */
    public static void verifySignedFile(DatabaseSession databaseSession, LongValue vSelected) {
        try {
            InvoiceRecord t_Rf = (InvoiceRecord) databaseSession.sessionHelper.getTable(392);
            Vector vFields = new Vector();
            vFields.add(new FilterCondition(t_Rf.getField(33)));
            Vector vector = databaseSession.queryByAgent(t_Rf, vFields, vSelected);

            File temporal = FileDialogs.createTempExportableEncoded("firmado", ".xsig", (TextValue) vector.get(0), "UTF-8");
            DeviceUtils.runCommandQuietly(new String[]{"AutoFirmaCommandLine", "verify", "-i", temporal.getAbsolutePath()});
        } catch (Exception dfr) {
            dfr.printStackTrace();
        }
    }

    /**
     * Event 03 with the four check counts, an empty cause, cause key 0, no period and record ids
     * 0.
     */
    public static int sendCountsEvent(DatabaseSession databaseSession, LongValue vSelected, int qHuella, int qFirma, int qHashF, int qFechas) {
        return sendEvent(databaseSession, vSelected, "03", qHuella, qFirma, qHashF, qFechas, "", new LongValue(0L), null, null, new LongValue(0L), new LongValue(0L));
    }

    /**
     * Event 04 naming a failed check by cause and the record by causeKey; it is the only type
     * whose key goes to event field 19 rather than 20.
     */
    public static int sendDetailEvent(DatabaseSession databaseSession, LongValue vSelected, String cause, LongValue causeKey) {
        return sendEvent(databaseSession, vSelected, "04", 0, 0, 0, 0, cause, causeKey, null, null, new LongValue(0L), new LongValue(0L));
    }

    /**
     * Like sendCountsEvent but of type 05; validateEventRecords logs its counts through it.
     */
    public static int sendCountsDeletion(DatabaseSession databaseSession, LongValue vSelected, int qHuella, int qFirma, int qHashF, int qFechas) {
        return sendEvent(databaseSession, vSelected, "05", qHuella, qFirma, qHashF, qFechas, "", new LongValue(0L), null, null, new LongValue(0L), new LongValue(0L));
    }

    /**
     * Like sendDetailEvent but of type 06, so its key goes to field 20.
     */
    public static int sendDetailDeletion(DatabaseSession databaseSession, LongValue vSelected, String cause, LongValue causeKey) {
        return sendEvent(databaseSession, vSelected, "06", 0, 0, 0, 0, cause, causeKey, null, null, new LongValue(0L), new LongValue(0L));
    }

    /**
     * Event 08 carrying the exported period and the first and last record ids, written to fields
     * 21–26.
     */
    public static int sendPeriodEvent(DatabaseSession databaseSession, LongValue vSelected, GregorianCalendar vInic, GregorianCalendar vFina, LongValue iReg, LongValue fReg) {
        return sendEvent(databaseSession, vSelected, "08", 0, 0, 0, 0, "", new LongValue(0L), vInic, vFina, iReg, fReg);
    }

    /**
     * Event 09 with the same period data; its first and last ids go to fields 27 and 28 instead of
     * 25 and 26.
     */
    public static int sendPeriodDeletion(DatabaseSession databaseSession, LongValue vSelected, GregorianCalendar vInic, GregorianCalendar vFina, LongValue iReg, LongValue fReg) {
        return sendEvent(databaseSession, vSelected, "09", 0, 0, 0, 0, "", new LongValue(0L), vInic, vFina, iReg, fReg);
    }

    /**
     * Appends one event for company vSelected and returns 0, or 1 when the company row is missing
     * or a timestamp cannot be built, 2 when company field 43 is below 2, and 3 when aFecha
     * precedes field 44. The row is built by widths and chained to the company's latest event.
     */
    public static int sendEvent(DatabaseSession databaseSession, LongValue vSelected, String Tevento, int qHuella, int qFirma, int qHashF, int qFechas, String eCause, LongValue causeKey, GregorianCalendar vInic, GregorianCalendar vFina, LongValue iReg, LongValue fReg) {
        int vCauses = 0;

        CompanyEntity t_Em = (CompanyEntity) databaseSession.sessionHelper.getTable(86);
        Vector<FilterCondition> vFldEmi = new Vector<>();
        vFldEmi.add(new FilterCondition(t_Em.getField(11)));
        vFldEmi.add(new FilterCondition(t_Em.getField(0)));
        vFldEmi.add(new FilterCondition(t_Em.getField(10)));
        vFldEmi.add(new FilterCondition(t_Em.getField(43)));
        vFldEmi.add(new FilterCondition(t_Em.getField(44)));
        vFldEmi.add(new FilterCondition(t_Em.getField(45)));

        // vEmisor columns: 0 company field 11, 1 field 0, 2 field 10, 3 field 43, 4 field 44, 5
        // field 45.
        Vector vEmisor = databaseSession.queryByAgent(t_Em, vFldEmi, vSelected);
        if (vEmisor != null) {
            CalendarDate aFecha = new CalendarDate(true);

            ReferenceValue variosDes = (ReferenceValue) vEmisor.get(3);
            CalendarDate ssFecha = (CalendarDate) vEmisor.get(4);
            CalendarDate vSSnoVeri = (CalendarDate) vEmisor.get(5);
            if (variosDes.getLongValue() < 2) {
                return 2;
            }

            if (aFecha.compareWith(ssFecha) < 0) {
                return 3;
            }

            // Same rule as in submitRecords, with aFecha in place of the invoice date.
            boolean Verifactu = variosDes.getLongValue() == 2 || !vSSnoVeri.isEmpty() && aFecha.compareWith(vSSnoVeri) <= 0;

            CalculationResult tiempo = buildTimestamp(new GregorianCalendar());
            if (tiempo == null) {
                return 1;
            }

            EventLogTable t_Ev = (EventLogTable) databaseSession.sessionHelper.getTable(394);
            // Must line up with the row in widths.convert: fields 0 company, 1 type with time, 2–7
            // four fixed texts, version and installation, 35 the flag, 8 and 9 issuer columns, 10
            // date, 11 zone, 12 type, 13–16 counts, 17 cause, then the cause key.
            Vector<Field> vFlds = new Vector<>();
            vFlds.add(t_Ev.getField(0));
            vFlds.add(t_Ev.getField(1));
            vFlds.add(t_Ev.getField(2));
            vFlds.add(t_Ev.getField(3));
            vFlds.add(t_Ev.getField(4));
            vFlds.add(t_Ev.getField(5));
            vFlds.add(t_Ev.getField(6));
            vFlds.add(t_Ev.getField(7));
            vFlds.add(t_Ev.getField(35));
            vFlds.add(t_Ev.getField(8));
            vFlds.add(t_Ev.getField(9));
            vFlds.add(t_Ev.getField(10));
            vFlds.add(t_Ev.getField(11));
            vFlds.add(t_Ev.getField(12));
            vFlds.add(t_Ev.getField(13));
            vFlds.add(t_Ev.getField(14));
            vFlds.add(t_Ev.getField(15));
            vFlds.add(t_Ev.getField(16));
            vFlds.add(t_Ev.getField(17));
            // Only type 04 stores its cause key in field 19; every other type uses field 20.
            if (Tevento.equals("04")) {
                vFlds.add(t_Ev.getField(19));
            } else {
                vFlds.add(t_Ev.getField(20));
            }
            // These timestamps are built here only so a failure returns 1 early; convert builds
            // them again. A null start or end drops both its fields here and both its values in
            // convert.
            if (vInic != null) {
                CalculationResult nic = buildTimestamp(vInic);
                if (nic == null) {
                    return 1;
                }
                vFlds.add(t_Ev.getField(21));
                vFlds.add(t_Ev.getField(22));
            }
            if (vFina != null) {
                CalculationResult fin = buildTimestamp(vFina);
                if (fin == null) {
                    return 1;
                }
                vFlds.add(t_Ev.getField(23));
                vFlds.add(t_Ev.getField(24));
            }
            // Type 09 stores the first and last ids in fields 27 and 28; every other type in 25
            // and 26.
            if (Tevento.equals("09") == false) {
                vFlds.add(t_Ev.getField(25));
                vFlds.add(t_Ev.getField(26));
            } else {
                vFlds.add(t_Ev.getField(27));
                vFlds.add(t_Ev.getField(28));
            }
            // Fields 31–34 take the previous event's type, date, zone and hash, the code takes the
            // sequence number, and field 30 the new hash.
            vFlds.add(t_Ev.getField(31));
            vFlds.add(t_Ev.getField(32));
            vFlds.add(t_Ev.getField(33));
            vFlds.add(t_Ev.getField(34));
            vFlds.add(t_Ev.getCodeField());
            vFlds.add(t_Ev.getField(30));

            // Previous-event columns in the order convert reads them: type f12, date f10, zone
            // f11, hash f30, code.
            Vector<FilterCondition> TnEnv = new Vector<>();
            TnEnv.add(new FilterCondition(t_Ev.getField(12)));
            TnEnv.add(new FilterCondition(t_Ev.getField(10)));
            TnEnv.add(new FilterCondition(t_Ev.getField(11)));
            TnEnv.add(new FilterCondition(t_Ev.getField(30)));
            TnEnv.add(new FilterCondition(t_Ev.getCodeField()));
            Vector<FilterNode> UnEnv = new Vector<>();
            UnEnv.add(new FilterNode(new FilterCondition(t_Ev.getField(0)), vSelected));

            Vector<FilterCondition> vOrder = new Vector<>();
            vOrder.add(new FilterCondition(t_Ev.getCodeField()));

            Vector<SortOrder> VnEnv = new Vector<>();
            VnEnv.add(SortOrder.DESCENDING);

            // applyChanges gets the company filter and newest-first order for the previous event,
            // vFlds for the new row, and the widths transformer that builds it.
            databaseSession.applyChanges(t_Ev, TnEnv, UnEnv, vOrder, VnEnv, vFlds, new widths(vSelected, Verifactu, vEmisor, tiempo, Tevento, qHuella, qFirma, qHashF, qFechas, eCause, causeKey, vInic, vFina, iReg, fReg));
        } else {
            return 1;
        }
        // vCauses is never changed, so the success path returns 0.
        return vCauses;
    }

    /**
     * Joins nine key=value pairs, the first three fixed to the same literals widths.convert stores
     * in fields 3 and 5 plus an empty ID, then version, installation, NIF, type, previous hash and
     * generation time. Hashes them with SHA-256 over UTF-8 and returns upper-case hex, or an empty
     * string if the digest cannot be created.
     */
    public static String computeEventHash(String Version, String NumeroInstalacion, String NIF, String TipoEvento, String HuellaEvento, String FechaHoraHusoGenEvento) {
        String huella = buildQueryPair("NIF", "B00000000", true) + buildQueryPair("ID", "", true) + buildQueryPair("IdSistemaInformatico", "IS", true) + buildQueryPair("Version", Version, true) + buildQueryPair("NumeroInstalacion", NumeroInstalacion, true) + buildQueryPair("NIF", NIF, true) + buildQueryPair("TipoEvento", TipoEvento, true) + buildQueryPair("HuellaEvento", HuellaEvento, true) + buildQueryPair("FechaHoraHusoGenEvento", FechaHoraHusoGenEvento, false);

        String Resump;
        try {
            MessageDigest da = MessageDigest.getInstance("SHA-256");
            Base16 codf = new Base16(false);
            byte[] resumen = da.digest(huella.getBytes(StandardCharsets.UTF_8));
            Resump = codf.encodeAsString(resumen);
        } catch (Exception e) {
            return "";
        }

        return Resump;
    }

    /**
     * The event-log counterpart of validateRecords over events vSelNew of company vSelected:
     * counts are logged as event 05 and failures as event 06 with causes 01, 08, 11 and 02.
     * Cancelling the dialog logs nothing.
     */
    public static void validateEventRecords(DatabaseSession databaseSession, LongValue vSelected, Vector<LongValue> vSelNew) {
        HelpLabel nRegis = new HelpLabel(Messages.format("1LineasSeleccionadas", new String[]{String.valueOf(vSelNew.size())}));
        CheckBoxPanel causeH = new CheckBoxPanel(Messages.format("integridad1", new String[]{Messages.get("huellaHASH")}));
        causeH.setChecked(true);
        CheckBoxPanel causeF = new CheckBoxPanel(Messages.format("integridad1", new String[]{Messages.get("firma")}));
        causeF.setChecked(true);
        CheckBoxPanel causeQ = new CheckBoxPanel(Messages.format("trazabilidad1", new String[]{Messages.get("cadena")}));
        causeQ.setChecked(true);
        CheckBoxPanel CuasaT = new CheckBoxPanel(Messages.format("trazabilidad1", new String[]{Messages.get("fechas")}));
        CuasaT.setChecked(true);

        WatermarkedPanel prompt = new WatermarkedPanel();
        prompt.addChild(nRegis);
        prompt.addChild(causeH);
        prompt.addChild(causeF);
        prompt.addChild(causeQ);
        prompt.addChild(CuasaT);

        if (Dialogs.confirmPanel(prompt, Messages.get("verificacion")) != JOptionPane.OK_OPTION) {
            return;
        }

        boolean sHuella = causeH.isChecked();
        boolean sFirma = causeF.isChecked();
        boolean sHashF = causeQ.isChecked();
        boolean sFechas = CuasaT.isChecked();
        sendCountsDeletion(databaseSession, vSelected, sHuella ? vSelNew.size() : 0, sFirma ? vSelNew.size() : 0, sHashF ? vSelNew.size() : 0, sFechas ? vSelNew.size() : 0);

        EventLogTable t_Ev = (EventLogTable) databaseSession.sessionHelper.getTable(394);
        // Columns: 0 f9 issuer NIF, 1 f12 type, 2 f34 previous hash, 3 f10 date, 4 f11 zone, 5 f30
        // hash, 6 id, 7 code, 8 f36 signed XML.
        Vector<FilterCondition> vFlds = new Vector<>();
        vFlds.add(new FilterCondition(t_Ev.getField(9)));
        vFlds.add(new FilterCondition(t_Ev.getField(12)));
        vFlds.add(new FilterCondition(t_Ev.getField(34)));
        vFlds.add(new FilterCondition(t_Ev.getField(10)));
        vFlds.add(new FilterCondition(t_Ev.getField(11)));
        vFlds.add(new FilterCondition(t_Ev.getField(30)));
        vFlds.add(new FilterCondition(t_Ev.getIdField()));
        vFlds.add(new FilterCondition(t_Ev.getCodeField()));
        vFlds.add(new FilterCondition(t_Ev.getField(36)));

        Vector<FilterNode> cnutas = new Vector<>();
        cnutas.add(new FilterNode(new FilterCondition(t_Ev.getIdField()), vSelNew));
        cnutas.add(new FilterNode(new FilterCondition(t_Ev.getField(0)), vSelected));
        Vector<Vector> vvHash = databaseSession.queryOrderedFull(t_Ev, vFlds, cnutas, 0, new FilterCondition(t_Ev.getCodeField()), SortOrder.DESCENDING, false);

        // Same lookup as in validateRecords: a predecessor is checked only when code − 1 is also
        // among the selected events.
        HashMap hashFacturas = new HashMap();
        for (Vector vFact : vvHash) {
            hashFacturas.put(((NumericValue) vFact.get(7)).getNumber(), vFact);
        }

        for (Vector facAnt : vvHash) {
            Vector facPrev;

            facPrev = (Vector) hashFacturas.get(((NumericValue) facAnt.get(7)).getNumber() - 1);

            if (sHuella) {
                // Version and installation come from the running application, not from the stored
                // row, so the hash matches only while jarFileName characters 6–13 and
                // lastActivityTime equal their values when the event was written; those characters
                // must parse as an integer.
                String Version = TextUtils.versionString(Integer.parseInt(Aplicacion.jarFileName.substring(6, 14)));

                // The time is the date with its space turned into T followed by the zone, the same
                // text convert hashed as one string.
                String parcial = computeEventHash(Version, String.valueOf(Aplicacion.lastActivityTime), ((Value) facAnt.get(0)).asText(), ((Value) facAnt.get(1)).asText(), ((Value) facAnt.get(2)).asText(), ((String) ((Value) facAnt.get(3)).getValue()).replace(" ", "T") + ((Value) facAnt.get(4)).asText());
                if (!parcial.equals(((Value) facAnt.get(5)).asText())) {
                    sendDetailDeletion(databaseSession, vSelected, "01", (LongValue) facAnt.get(6));
                }
            }

            if (facPrev != null) {
                if (sHashF) {
                    // Cause 08 when this event's previous-hash column (f34) differs from the
                    // predecessor's hash (f30).
                    if (!((Value) facAnt.get(2)).asText().equals(((Value) facPrev.get(5)).asText())) {
                        sendDetailDeletion(databaseSession, vSelected, "08", (LongValue) facAnt.get(6));
                    }
                }

                if (sFechas) {
                    GregorianCalendar rFecha = GregorianCalendar.from(ZonedDateTime.parse(((String) ((Value) facAnt.get(3)).getValue()).replace(" ", "T") + ((Value) facAnt.get(4)).asText(), DateTimeFormatter.ISO_OFFSET_DATE_TIME));
                    GregorianCalendar facGreg = GregorianCalendar.from(ZonedDateTime.parse(((String) ((Value) facPrev.get(3)).getValue()).replace(" ", "T") + ((Value) facPrev.get(4)).asText(), DateTimeFormatter.ISO_OFFSET_DATE_TIME));
                    // Cause 11 under the same one-minute rule as for records.
                    if (facGreg.getTimeInMillis() - 1 * 60 * 1000 > rFecha.getTimeInMillis()) {
                        sendDetailDeletion(databaseSession, vSelected, "11", (LongValue) facAnt.get(6));
                    }
                }
            }

            // Same signature check as validateRecords, on column 8 (field 36); any exception logs
            // cause 02 for the event id in column 6.
            if (sFirma) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(new InputSource(new StringReader(((Value) facAnt.get(8)).asText())));
                    Element signatureElement = (Element) doc.getElementsByTagName("ds:Signature").item(0);

                    XadesVerificationProfile profile = new XadesVerificationProfile(
                            (certSelector, validationDate, otherCerts) -> new ValidationData(new ArrayList<>(otherCerts)))
                            .withPolicyDocumentProvider(id -> VerifactuService.class.getResourceAsStream("/com/taltetec/G4100/datos/politica_de_firma_anexo_1.pdf"));
                    XadesVerifier verifier = profile.newVerifier();
                    verifier.verify(signatureElement, null);
                } catch (Exception ignored) {
                    sendDetailDeletion(databaseSession, vSelected, "02", (LongValue) facAnt.get(6));
                }
            }
        }
    }

    /**
     * Same dialog, batching and range trimming as exportRecordsZip, over the event table: the
     * filter uses field 10, each row's time is read from columns 12 and 13, and the exported id
     * range is logged as event 09.
     */
    public static void exportEventsZip(DatabaseSession databaseSession, LongValue vSelected) {
        FileChooserPanel toFile = new FileChooserPanel(".zip");
        OptionRangeFilter Crange = new OptionRangeFilter(Messages.get("fechaDeCreacion"));
        WatermarkedPanel ffile = new WatermarkedPanel();
        ffile.addChild(new WrapFlowLayout());
        ffile.addChild(toFile);
        ffile.addChild((ComponentPanel) Crange.getStartComponents().get(0));
        ffile.addChild((ComponentPanel) Crange.getEndComponents().get(0));

        while (Dialogs.confirmPanel(ffile, Messages.get("exportar")) == JOptionPane.OK_OPTION) {
            DateTime vInic = (DateTime) ((BaseField) Crange.getOptions().get(0)).getValue();
            DateTime vFina = (DateTime) ((BaseField) Crange.getOptions().get(1)).getValue();

            if (toFile.getSelectedFile() == null || vInic.isEmpty() || vFina.isEmpty()) {
                continue;
            }

            try {
                EventLogTable t_Ev = (EventLogTable) databaseSession.sessionHelper.getTable(394);
                Vector<FilterCondition> vFldExp = new Vector<>();
                vFldExp.add(new FilterCondition(t_Ev.getIdField()));
                vFldExp.add(new FilterCondition(t_Ev.getCodeField()));

                for (Field fldt : (Vector<Field>) t_Ev.getFields()) {
                    vFldExp.add(new FilterCondition(fldt));
                }

                Vector<Value> columnas = new Vector<>();
                columnas.add(new TextValue("id"));
                columnas.add(new TextValue("cod"));
                for (Field fldt : (Vector<Field>) t_Ev.getFields()) {
                    columnas.add(new TextValue(fldt.getLabel()));
                }

                Vector<FilterNode> vndcnd = new Vector<>();
                vndcnd.add(new FilterNode(new FilterCondition(t_Ev.getField(0)), vSelected));
                // Widened by one day on each side exactly as in exportRecordsZip, but on event
                // field 10.
                vndcnd.add(new FilterNode(new FilterCondition(t_Ev.getField(10)), vInic.toDateOnly().addDays(-1), 3));
                vndcnd.add(new FilterNode(new FilterCondition(t_Ev.getField(10)), vFina.toDateOnly().addDays(1), 4));
                vndcnd.add(new FilterNode(new FilterCondition(t_Ev.getCodeField()), new NumericValue(0L), 8));

                int Ordinal = 0;
                CalculationResult ficZip = FileDialogs.openZipWriter(toFile.getSelectedFile(), Aplicacion.locale);
                ZipOutputStream zipO = (ZipOutputStream) ficZip.getFirst();
                ZipParameters zipP = (ZipParameters) ficZip.getSecond();

                GregorianCalendar desde = new GregorianCalendar();
                desde.setTime(vInic.toDate());
                GregorianCalendar hasta = new GregorianCalendar();
                hasta.setTime(vFina.toDate());

                LongValue iReg = null;
                LongValue fReg = null;

                Vector vvExport;
                int exSize;

                do {
                    // Batches of up to 10000 rows in ascending code order, repeating only while a
                    // batch came back full and no row past the end was met.
                    vvExport = databaseSession.queryOrderedFull(t_Ev, vFldExp, vndcnd, 10000, new FilterCondition(t_Ev.getCodeField()), SortOrder.ASCENDING, false);

                    exSize = vvExport.size();
                    for (int i = 0; i < vvExport.size(); i++) {
                        Vector cRws = (Vector) vvExport.get(i);

                        // Columns 12 and 13 hold the event's time text and zone.
                        GregorianCalendar vGreg = GregorianCalendar.from(ZonedDateTime.parse(((String) ((Value) cRws.get(12)).getValue()).replace(" ", "T") + ((Value) cRws.get(13)).asText(), DateTimeFormatter.ISO_OFFSET_DATE_TIME));
                        if (vInic != null) {
                            if (vInic.getCalendar().compareTo(vGreg) > 0) {
                                vvExport.removeElementAt(i);
                                i--;
                                continue;
                            } else {
                                vInic = null;
                            }
                        }
                        if (vFina.getCalendar().compareTo(vGreg) < 0) {
                            while (i < vvExport.size()) {
                                vvExport.removeElementAt(i);
                            }
                            exSize = 0;
                            break;
                        }

                        if (iReg == null) {
                            iReg = (LongValue) cRws.get(0);
                        }
                        fReg = (LongValue) cRws.get(0);
                    }

                    // Entries are named after the event table, numbered from 0, each with the
                    // header row first.
                    if (vvExport.isEmpty() == false) {
                        zipP.setFileNameInZip(t_Ev.getName() + "_" + Ordinal++ + ".xls");
                        zipO.putNextEntry(zipP);
                        vvExport.insertElementAt(columnas, 0);

                        FileDialogs.writeSpreadsheet(zipO, vvExport);
                        zipO.closeEntry();
                    }
                } while (exSize >= 10000);

                zipO.close();

                if (iReg != null) {
                    sendPeriodDeletion(databaseSession, vSelected, desde, hasta, iReg, fReg);
                }

                return;
            } catch (Exception cof) {
                cof.printStackTrace();
            }
        }
    }

    /**
     * Like verifySignedFile, but writes field 36 of event record vSelected to the temporary .xsig
     * file.
     */
    public static void verifySignedEventFile(DatabaseSession databaseSession, LongValue vSelected) {
        try {
            EventLogTable t_Ev = (EventLogTable) databaseSession.sessionHelper.getTable(394);
            Vector vFields = new Vector();
            vFields.add(new FilterCondition(t_Ev.getField(36)));
            Vector vector = databaseSession.queryByAgent(t_Ev, vFields, vSelected);

            File temporal = FileDialogs.createTempExportableEncoded("firmado", ".xsig", (TextValue) vector.get(0), "UTF-8");
            DeviceUtils.runCommandQuietly(new String[]{"AutoFirmaCommandLine", "verify", "-i", temporal.getAbsolutePath()});
        } catch (Exception dfr) {
            dfr.printStackTrace();
        }
    }

    /**
     * Returns false when Certificates returns no alias or any step throws; otherwise stores the
     * socket factory of the SSL context built for that alias in the port's request context under
     * the JAX-WS reference implementation's property.
     */
    private static boolean configureSslFactory(BindingProvider port) {
        try {
            String nomclave = Certificates.selectCertificateAlias();
            if (nomclave == null) {
                return false;
            }

            SSLSocketFactory ssf = Certificates.createSslContext(nomclave).getSocketFactory();
            port.getRequestContext().put("com.sun.xml.ws.transport.https.client.SSLSocketFactory", ssf);
        } catch (Exception dfr) {
            dfr.printStackTrace();
            return false;
        }

        return true;
    }

    // Splits the XML timestamp into its date-time part and its zone offset
    private static CalculationResult buildTimestamp(GregorianCalendar timestamp) {
        // Returns null only when no DatatypeFactory can be created; callers turn that into their
        // error code 1.
        DatatypeFactory fabrica;

        try {
            fabrica = DatatypeFactory.newInstance();
        } catch (Exception e) {
            return null;
        }

        XMLGregorianCalendar fecha = fabrica.newXMLGregorianCalendar(timestamp);
        // A calendar carrying milliseconds formats as YYYY-MM-DDThh:mm:ss.fff followed by the
        // zone: characters 0–18 form the first part and everything from index 23 the second, e.g.
        // +01:00 or Z.
        return new CalculationResult(fecha.toXMLFormat().substring(0, 19), fecha.toXMLFormat().substring(23));
    }

    // key=value, followed by '&' unless it is the last pair
    private static String buildQueryPair(String TagName, String TagValue, boolean Ship) {
        // e.g. buildQueryPair("NIF", "X", true) gives NIF=X& and with false gives NIF=X.
        return TagName + "=" + TagValue + (Ship == true ? "&" : "");
    }

    /**
     * Builds the event record that sendEvent stores, chained to the company's previous event:
     * its type, date and hash become this record's "previous" columns, its number plus one this
     * record's number, and the hash covers the fields that validateEventRecords checks again.
     * The columns follow the order of the field list in sendEvent, which depends on the event
     * type and on whether a period was given.
     */
    static class widths extends Transformer2 {
        /**
         * Written as the new event's field 0.
         */
        final LongValue company;
        final boolean verifactu;
        /**
         * sendEvent's company row: column 0 goes to field 8, and column 2 goes to field 9 and into
         * the hash.
         */
        final Vector issuer;
        /**
         * First part is the date-time without fraction, second the zone; both are stored apart and
         * hashed joined.
         */
        final CalculationResult timestamp;
        /**
         * Stored alone in field 12 and, followed by the date-time, in field 1.
         */
        final String eventType;
        /**
         * The four counts go to fields 13–16 in this order; detail and period events pass 0.
         */
        final int hashCount;
        final int signatureCount;
        final int chainCount;
        final int dateCount;
        final String cause;
        /**
         * Goes to field 19 for type 04 and to field 20 otherwise.
         */
        final LongValue causeKey;
        /**
         * null leaves out fields 21 and 22; sendEvent leaves them out of its field list in the
         * same case.
         */
        final GregorianCalendar start;
        /**
         * null leaves out fields 23 and 24, again matching sendEvent.
         */
        final GregorianCalendar end;
        /**
         * With lastRecord, written to fields 25 and 26, or 27 and 28 for type 09.
         */
        final LongValue firstRecord;
        final LongValue lastRecord;

        widths(LongValue company, boolean verifactu, Vector issuer, CalculationResult timestamp, String eventType, int hashCount, int signatureCount, int chainCount, int dateCount, String cause, LongValue causeKey, GregorianCalendar start, GregorianCalendar end, LongValue firstRecord, LongValue lastRecord) {
            this.company = company;
            this.verifactu = verifactu;
            this.issuer = issuer;
            this.timestamp = timestamp;
            this.eventType = eventType;
            this.hashCount = hashCount;
            this.signatureCount = signatureCount;
            this.chainCount = chainCount;
            this.dateCount = dateCount;
            this.cause = cause;
            this.causeKey = causeKey;
            this.start = start;
            this.end = end;
            this.firstRecord = firstRecord;
            this.lastRecord = lastRecord;
        }

        /**
         * value is null or the previous event's type, date, time zone, hash and number. The
         * result is a Vector holding the one new row.
         */
        @Override
        public Object convert(Object value) {
            // With no previous event the previous columns stay empty values and the number starts
            // at 1.
            Vector previous = (Vector) value;
            Value previousType = new TextValue("");
            Value previousDate = new DateTime(false, true);
            Value previousZone = new TextValue("");
            Value previousHash = new TextValue("");
            NumericValue number = new NumericValue(1);
            if (previous != null) {
                previousType = (Value) previous.get(0);
                previousDate = (Value) previous.get(1);
                previousZone = (Value) previous.get(2);
                previousHash = (Value) previous.get(3);
                // The previous code plus one, e.g. 7 gives 8; validateEventRecords finds
                // predecessors by code − 1.
                number = new NumericValue(((NumericValue) previous.get(4)).getLongValue() + 1);
            }
            // The same version and installation that validateEventRecords recomputes the hash
            // with; the jar name characters must be digits.
            String version = TextUtils.versionString(Integer.parseInt(Aplicacion.jarFileName.substring(6, 14)));
            String installation = String.valueOf(Aplicacion.lastActivityTime);
            String nif = ((Value) issuer.get(2)).asText();

            // Values are appended in the order of sendEvent's vFlds, so a column added here needs
            // its field added there at the same position.
            Vector row = new Vector();
            row.add(company);
            row.add(new TextValue(eventType + " " + timestamp.getFirst()));
            row.add(new TextValue("Desarrollos Demo"));
            row.add(new TextValue("B00000000"));
            row.add(new TextValue("Isbue"));
            row.add(new TextValue("IS"));
            row.add(new TextValue(version));
            row.add(new TextValue(installation));
            row.add(new BooleanValue(verifactu));
            row.add(new TextValue(((Value) issuer.get(0)).asText()));
            row.add(new TextValue(nif));
            row.add(new TextValue((String) timestamp.getFirst()));
            row.add(new TextValue((String) timestamp.getSecond()));
            row.add(new TextValue(eventType));
            row.add(new LongValue(hashCount));
            row.add(new LongValue(signatureCount));
            row.add(new LongValue(chainCount));
            row.add(new LongValue(dateCount));
            row.add(new TextValue(cause));
            row.add(causeKey);
            // Each period bound adds two values only when present, keeping the row aligned with
            // sendEvent's conditional fields.
            if (start != null) {
                CalculationResult from = buildTimestamp(start);
                row.add(new TextValue((String) from.getFirst()));
                row.add(new TextValue((String) from.getSecond()));
            }
            if (end != null) {
                CalculationResult to = buildTimestamp(end);
                row.add(new TextValue((String) to.getFirst()));
                row.add(new TextValue((String) to.getSecond()));
            }
            row.add(firstRecord);
            row.add(lastRecord);
            row.add(previousType);
            row.add(previousDate);
            row.add(previousZone);
            row.add(previousHash);
            row.add(number);
            // Hashes the previous hash text and the date-time joined with its zone, e.g.
            // …Thh:mm:ss+01:00, the shape validateEventRecords rebuilds.
            row.add(new TextValue(computeEventHash(version, installation, nif, eventType, previousHash.asText(), (String) timestamp.getFirst() + (String) timestamp.getSecond())));
            Vector rows = new Vector();
            rows.add(row);
            return rows;
        }
    }

    /** exportRecordsZip under the name the invoice review panel exports a company's records by. */
    public static void exportInvoices(DatabaseSession databaseSession, LongValue company) {
        exportRecordsZip(databaseSession, company);
    }

    /** validateRecords under the name the invoice review panel checks the selected records by. */
    public static void verifyInvoices(DatabaseSession databaseSession, LongValue company, Vector<LongValue> records) {
        validateRecords(databaseSession, company, records);
    }

    /** submitPendingRecords for the invoices of the records picked in the invoice review panel (each sent as its latest record). */
    public static void submitInvoices(DatabaseSession databaseSession, Vector<LongValue> records) {
        InvoiceRecord t_Rf = (InvoiceRecord) databaseSession.sessionHelper.getTable(392);
        // Only field 4 is read, the invoice id each selected record belongs to.
        Vector<FilterCondition> columns = new Vector<>(List.of(new FilterCondition(t_Rf.getField(4))));
        Vector<FilterNode> where = new Vector<>(List.of(new FilterNode(new FilterCondition(t_Rf.getIdField()), records)));
        Vector<LongValue> invoices = new Vector<>();
        // No limit and no sort; two selected records of one invoice yield its id twice, and
        // submitPendingRecords still sends only that invoice's latest record.
        Vector<Vector> rows = databaseSession.queryOrderedFull(t_Rf, columns, where, 0, null, null, false);
        for (Vector row : rows)
            invoices.add(new LongValue((Long) ((Value) row.get(0)).getValue()));
        // With a null refReq the records are built from their columns rather than replayed from
        // stored XML, and no requirement block is added.
        submitPendingRecords(databaseSession, invoices, null);
    }

    /** verifySignedFile under the name the invoice review panel checks one record's signature by. */
    public static void verifyInvoiceSignature(DatabaseSession databaseSession, LongValue record) {
        verifySignedFile(databaseSession, record);
    }

    /** exportEventsZip under the name the event review panel exports a company's events by. */
    public static void exportEvents(DatabaseSession databaseSession, LongValue company) {
        exportEventsZip(databaseSession, company);
    }

    /** validateEventRecords under the name the event review panel checks the selected events by. */
    public static void verifyEvents(DatabaseSession databaseSession, LongValue company, Vector<LongValue> records) {
        validateEventRecords(databaseSession, company, records);
    }

    /** verifySignedEventFile under the name the event review panel checks one event's signature by. */
    public static void verifyEventSignature(DatabaseSession databaseSession, LongValue record) {
        verifySignedEventFile(databaseSession, record);
    }
}
