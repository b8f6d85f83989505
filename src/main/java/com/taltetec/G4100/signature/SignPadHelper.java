package com.taltetec.G4100.signature;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.resize.ImageResizer;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.icons.IconLoader;

import de.signotec.STPad.api.ImageMemory;
import de.signotec.STPad.api.SigPadApi;
import de.signotec.STPad.api.SigPadDevice;
import de.signotec.STPad.api.SigPadFacade;
import de.signotec.STPad.api.SigPadRectangle;
import de.signotec.STPad.api.exceptions.SigPadApiException;
import de.signotec.STPad.enums.HashType;
import de.signotec.STPad.enums.RSAScheme;
import de.signotec.STPad.enums.ScrollDirection;
import de.signotec.STPad.enums.SigPadAlign;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

/**
 * Static helpers for one signotec pad: detect it, show a document with OK/cancel buttons, capture
 * a signature and verify it. Every method works through the SigPadFacade singleton and initializes
 * or finalizes the API itself.
 */
public class SignPadHelper
{
    /**
     * Comprueba si hay algun dispositivo de firma conectado
     *
     * @return boolean
     */
    public static boolean hasSignatureDevice()
    {
        // Catches Throwable rather than Exception, so Errors raised by the pad API also report
        // false instead of propagating.
        try
        {
            final SigPadFacade facade = SigPadFacade.getInstance();
            facade.initializeApi();
            final boolean found = facade.getSignatureDevices().length > 0;
            facade.finalizeApi();
            return found;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static void showDocumentOnPad(
            // El fichero que contiene el documento asociado a esta firma
            final File file,
            // La imagen que se debe mostrar en la parte superior de la pantalla
            final ImageValue invoice,
            // El texto que debe mostrarse en la pantalla para pedir que se firme el documento
            final String text,
            // El objeto que recibira las notificaciones cuando se haga o desista la firma del documento
            final PointHandler callback)
    {
        try
        {
            final SigPadFacade facade = SigPadFacade.getInstance();
            facade.initializeApi();
            final SigPadDevice[] padDevices = facade.getSignatureDevices();
            if (padDevices.length > 0)
            {
                // Only the first detected pad is used, even if several are connected.
                final SigPadApi api = new SigPadApi(padDevices[0]);
                // The listener receives the facade so it can finalize the API if the pad
                // disconnects while this session is open.
                api.openDevice(new PadDisconnectListener(callback, facade));

                // El buffer de memoria de fondo en el que se compone la pantalla
                final ImageMemory permanent = ImageMemory.requestBackgroundBuffer(api);

                Image p = null;
                try
                {
                    final Vector filters = new Vector();
                    filters.add(new FilterCondition(CompanyEntity.getInstance().getField(18)));
                    // se busca el logo de la empresa
                    final Vector results = DatabaseSession.getInstance().queryByAgent(CompanyEntity.getInstance(),
                                                   filters,
                                                   CompanySelector.getGlobalCompany());
                    // Falls back to the bundled logo when the query returns null, when the first
                    // value is empty, or when anything in the lookup throws. An empty result makes
                    // firstElement throw, and that lands in the catch below.
                    if (results != null && !((Value) results.firstElement()).isEmpty2())
                    {
                        // The stored logo is scaled to the pad display width and height before
                        // use.
                        p = ImageResizer.resizeImageWithDialog(((LabelValue) results.firstElement()).data,
                                api.getPad().getDisplayWidth(),
                                api.getPad().getDisplayHeight(),
                                true, "png", 1, false).getImage().getImage();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (p == null)
                {
                    p = IconLoader.load("isbue-logo-color.png",
                                        api.getPad().getDisplayWidth(),
                                        api.getPad().getDisplayHeight()).image.getImage();
                }

                // The standby image takes the logo's size, not the display's.
                final BufferedImage standbyImage = new BufferedImage(p.getWidth(null), p.getHeight(null), BufferedImage.TYPE_3BYTE_BGR);
                standbyImage.getGraphics().setColor(Color.white);
                standbyImage.getGraphics().fillRect(0, 0, standbyImage.getWidth(), standbyImage.getHeight());
                standbyImage.getGraphics().drawImage(p, 0, 0, null);

                // Esta es la imagen que se mostrara cuando no se esta firmando
                api.setStandbyImage(standbyImage);

                // For the Alpha model only the standby image is set here. No buttons or hotspot
                // handler are installed for it.
                if (!api.getPad().isModelAlpha())
                {
                    // El buffer de fondo se puede usar para cualquier llamada a la api mientras que estemos trabajando
                    // con la misma imagen de fondo.
                    // El otro buffer que se usa es el buffer overlay, el cual se usa para las imagenes superpuestas
                    // por encima del fondo (los botones).
                    BufferedImage backgroundImage = null;
                    // When an invoice image is given, it replaces the prompt text on every model;
                    // the text is then not drawn.
                    if (invoice != null)
                    {
                        backgroundImage = new BufferedImage(invoice.image.getIconWidth(), invoice.image.getIconHeight(), BufferedImage.TYPE_3BYTE_BGR);
                        backgroundImage.getGraphics().drawImage(invoice.getImage().getImage(), 0, 0, null);
                    }

                    // Nos aseguramos de que no esten en uso los parametros signRect y hotspots del modo de firma, ademas
                    // establecemos nuestras propias areas para el modo de firma nosotros mismos.
                    api.clearSignRect();
                    api.clearHotSpots();

                    SigPadRectangle hsCancel = null;
                    SigPadRectangle hsOk = null;
                    SigPadRectangle hsScrollDown = null;
                    SigPadRectangle hsScrollUp = null;
                    Rectangle overlayRect = null;

                    int scrollSpeed = 0;
                    int textHeight = 0;

                    try
                    {
                        // Each model branch draws into the permanent buffer. Omega, Gamma and
                        // Delta also draw their buttons into an overlay buffer. Sigma and
                        // PenDisplay leave overlayRect null, and that null is what setOverlayArea
                        // receives for them.
                        if (api.getPad().isModelSigma())
                        {
                            if (backgroundImage != null)
                            {
                                api.setImage(0, 0, backgroundImage, permanent);
                            }
                            else
                            {
                                // Leaves a 10-pixel margin on each side: x starts at 10 and the
                                // width is 20 less than the display.
                                final int width = api.getPad().getDisplayWidth() - 20;
                                api.setFont(new Font("Arial", Font.PLAIN, 14));
                                api.setTextWrapped(10, 5, width, SigPadAlign.LEFT, text, permanent);
                            }
                            api.setImage(10, 120, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_cancel_sigma.png")), permanent);
                            api.setImage(220, 120, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_ok_sigma.png")), permanent);

                            // Sigma draws its buttons straight into the permanent buffer and gets
                            // no scroll hotspots, so the scrolling setup below is skipped. Each
                            // hotspot starts 2 pixels up and left of its button image.
                            hsCancel = new SigPadRectangle(8, 118, 89, 37, api);
                            hsOk = new SigPadRectangle(218, 118, 89, 37, api);
                        }
                        else if (api.getPad().isModelOmega())
                        {
                            int width;
                            if (backgroundImage != null)
                            {
                                api.setImage(0, 0, backgroundImage, permanent);
                                // The image is drawn at y 0, so its height alone is the content
                                // height used for the scroll area.
                                textHeight = backgroundImage.getHeight();
                            }
                            else
                            {
                                width = api.getPad().getDisplayWidth() - 40;
                                api.setFont(new Font("Arial", Font.PLAIN, 35));
                                // textHeight is the wrapped text height plus the 20-pixel top
                                // margin; text 150 pixels high gives 170.
                                textHeight = api.setTextWrapped(20, 20, width, SigPadAlign.LEFT, text, permanent) + 20;
                            }

                            final ImageMemory overlay = ImageMemory.requestOverlayBuffer(api);

                            scrollSpeed = 300;
                            api.setImage(20, 400, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_cancel.png")), overlay);
                            api.setImage(210, 400, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_ok.png")), overlay);
                            api.setImage(450, 400, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_scroll.png")), overlay);

                            // The bottom strip holds the overlay buttons, spanning y 392 to 480
                            // and 640 pixels wide. Its height also adds to the scroll area height.
                            overlayRect = new Rectangle(0, 392, 640, 88);

                            // Hotspots start 2 pixels up and left of each button image; for
                            // example, the image is at 20,400 and the hotspot at 18,398. Both
                            // scroll hotspots, at x 448 and 552, lie over the single btn_scroll
                            // image drawn at x 450.
                            hsCancel = new SigPadRectangle(18, 398, 174, 70, api);
                            hsOk = new SigPadRectangle(208, 398, 174, 70, api);
                            hsScrollDown = new SigPadRectangle(448, 398, 70, 70, api);
                            hsScrollUp = new SigPadRectangle(552, 398, 70, 70, api);
                        }
                        else if (api.getPad().isModelGamma())
                        {
                            int width;
                            if (backgroundImage != null)
                            {
                                api.setImage(0, 0, backgroundImage, permanent);
                                textHeight = backgroundImage.getHeight();
                            }
                            else
                            {
                                width = api.getPad().getDisplayWidth() - 120;
                                api.setFont(new Font("Arial", Font.PLAIN, 35));
                                textHeight = api.setTextWrapped(60, 40, width, SigPadAlign.CENTER, text, permanent) + 40;
                            }

                            final ImageMemory overlay = ImageMemory.requestOverlayBuffer(api);

                            scrollSpeed = 300;
                            api.setImage(50, 380, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_cancel.png")), overlay);
                            api.setImage(270, 380, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_ok.png")), overlay);
                            api.setImage(580, 380, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_scroll.png")), overlay);

                            // The overlay strip runs from y 378 to 480 and is 800 pixels wide.
                            overlayRect = new Rectangle(0, 378, 800, 102);

                            hsCancel = new SigPadRectangle(48, 378, 174, 70, api);
                            hsOk = new SigPadRectangle(268, 378, 174, 70, api);
                            hsScrollDown = new SigPadRectangle(578, 378, 70, 70, api);
                            hsScrollUp = new SigPadRectangle(682, 378, 70, 70, api);
                        }
                        else if (api.getPad().isModelDelta())
                        {
                            int width;
                            if (backgroundImage != null)
                            {
                                api.setImage(0, 0, backgroundImage, permanent);
                                textHeight = backgroundImage.getHeight();
                            }
                            else
                            {
                                width = api.getPad().getDisplayWidth() - 120;
                                api.setFont(new Font("Arial", Font.PLAIN, 45));
                                textHeight = api.setTextWrapped(60, 100, width, SigPadAlign.CENTER, text, permanent) + 100;
                            }

                            final ImageMemory overlay = ImageMemory.requestOverlayBuffer(api);

                            scrollSpeed = 500;
                            api.setImage(50, 700, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_cancel.png")), overlay);
                            api.setImage(270, 700, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_ok.png")), overlay);
                            api.setImage(1060, 700, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_scroll.png")), overlay);

                            // The overlay strip runs from y 698 to 800 and is 1280 pixels wide.
                            overlayRect = new Rectangle(0, 698, 1280, 102);

                            hsCancel = new SigPadRectangle(48, 698, 174, 70, api);
                            hsOk = new SigPadRectangle(268, 698, 174, 70, api);
                            hsScrollDown = new SigPadRectangle(1058, 698, 70, 70, api);
                            hsScrollUp = new SigPadRectangle(1162, 698, 70, 70, api);
                        }
                        else if (api.getPad().isModelPenDisplay())
                        {
                            int width;
                            if (backgroundImage != null)
                            {
                                api.setImage(0, 0, backgroundImage, permanent);
                                textHeight = backgroundImage.getHeight();
                            }
                            else
                            {
                                width = api.getPad().getDisplayWidth() - 60;
                                api.setFont(new Font("Arial", Font.PLAIN, 20));
                                textHeight = api.setTextWrapped(30, 30, width, SigPadAlign.CENTER, text, permanent) + 30;
                            }

                            // Like Sigma, PenDisplay puts its buttons in the permanent buffer and
                            // has no scroll hotspots.
                            api.setImage(25, 230, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_cancel_pendisplay.png")), permanent);
                            api.setImage(351, 230, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_ok_pendisplay.png")), permanent);

                            hsCancel = new SigPadRectangle(23, 228, 89, 37, api);
                            hsOk = new SigPadRectangle(349, 228, 89, 37, api);
                        }

                        // Establecer el area de la imagen superpuesta que se desea que use el api. Unicamente si SigPadApi.setImage usando
                        // un buffer overlay para almacenar los cambios en la imagen.
                        api.setOverlayArea(overlayRect, permanent);
                        // Ahora la imagen grabada en el buffer de memoria permanent se muestra en la pantalla.
                        api.setImageFromStore(permanent);

                        // Los botones aceptar y cancelar son seleccionables.
                        api.addHotSpot(hsCancel);
                        api.addHotSpot(hsOk);

                        // Aseguramos que la zona de desplazamiento (ScrollArea) sea mayor que la pantalla.
                        if (hsScrollDown != null)
                        {
                            // Los hotspots de desplazamiento mueven la zona de desplazamiento.
                            api.addScrollHotSpot(hsScrollDown, ScrollDirection.DOWN);
                            api.addScrollHotSpot(hsScrollUp, ScrollDirection.UP);
                            api.setScrollSpeed(scrollSpeed);
                            // el ancho del area de desplazamiento es el ancho del buffer
                            final int scrollWidth = api.getPad().getBufferWidth();
                            // el alto es el mayor entre el texto o imagen + el area superpuesta + 10
                            // y el alto de la pantalla, sin sobrepasar nunca el alto del buffer
                            final int scrollHeight = Math.min(Math.max(textHeight + overlayRect.height + 10, api.getPad().getDisplayHeight()), api.getPad().getBufferHeight());
                            // For example, on Omega with textHeight 600: 600 + 88 + 10 = 698. That
                            // exceeds a 480-pixel display, so the area is 698 high unless the
                            // buffer is shorter.
                            api.setScrollArea(new Rectangle(scrollWidth, scrollHeight));
                            // Si el pad lo admite, se habilita el desplazamiento con el lápiz.
                            if (api.getPad().isPenScrollSupported())
                                api.setPenScrollEnabled(true);
                        }

                        // Manejador de eventos que reacciona al pulsado de los botones.
                        api.setHotSpotEventHandler(new HotSpotHandler(facade, api, file, callback));
                    }
                    catch (SigPadApiException e)
                    {
                        e.printStackTrace();
                        // On a pad API error the device is closed, and the API is finalized even
                        // if closing fails.
                        try
                        {
                            api.closeDevice();
                        }
                        catch (SigPadApiException e1)
                        {
                            e1.printStackTrace();
                        }
                        finally
                        {
                            try
                            {
                                facade.finalizeApi();
                            }
                            catch (SigPadApiException e2)
                            {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            }
            else
            {
                // With no device the API is finalized at once. When a device is opened, the API
                // stays initialized and the facade is handed to the listener and the hotspot
                // handler.
                facade.finalizeApi();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Switches an opened pad into signing mode. It draws the per-model signing screen, installs
     * cancel, retry and OK hotspots and the sign rectangle, then starts capture over the file's
     * SHA-256. Any exception closes the device and finalizes the API.
     */
    static void startSignature(
            final SigPadFacade facade,
            final SigPadApi api,
            final File file,
            final PointHandler callback)
    {
        // El buffer de memoria que se usara permanentemente (se puede reutilizar en mas llamadas al api)
        final ImageMemory permanent;
        // Cuando queramos modificar nuestras imagenes con texto y restaurar rapidamente cada modificacion
        // usaremos un segundo buffer de memoria
        final ImageMemory background;
        try
        {
            // The permanent store holds the composed screen. setImageFromStore later copies it
            // into the background buffer, so the screen can be restored from there.
            permanent = ImageMemory.requestPermanentStore(api);
            background = ImageMemory.requestBackgroundBuffer(api);
            // Pen scrolling enabled on the document screen is turned off here, so pen movement is
            // not taken as scrolling. A failure is only logged.
            if (api.getPad().isPenScrollSupported())
            {
                try
                {
                    // Deshabilitar el desplazamiento
                    api.setPenScrollEnabled(false);
                }
                catch (SigPadApiException e)
                {
                    e.printStackTrace();
                }
            }

            // A second failure propagates to the outer catch, which closes the device.
            try
            {
                // Borrar la pantalla nuevamente al entrar en el modo de firma
                api.eraseDisplay();
            }
            catch (SigPadApiException e)
            {
                // Si falla al borrar la pantalla se reintenta una vez
                api.eraseDisplay();
            }
            // Nos aseguramos de que no esten en uso los parametros signRect y hotspots del modo de firma, ademas
            // establecemos los nuestros.
            api.clearSignRect();
            api.clearHotSpots();

            SigPadRectangle[] hsIcons = null;
            SigPadRectangle hsSign = null;
            // Establecer posiciones de la firma y los botones hotspots, esto se basa en el modelo de firma
            // Tambien cargamos y mostramos las imagenes de los botones para modo de firma
            // Usamos un SigPadRectangle para colocar los botones de hotspots en el tamaño adecuado.
            if (api.getPad().isModelSigma())
            {
                api.setImage(0, 0, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/signature_sigma.png")), permanent);

                // Los botones cancelar/repetir/aceptar son seleccionables en la imagen de fondo.
                hsIcons = new SigPadRectangle[3];
                // The buttons form a top row ending at y 44 (7 + 37). The sign area starts at 54,
                // below them.
                hsIcons[0] = new SigPadRectangle(10, 7, 89, 37, api);
                hsIcons[1] = new SigPadRectangle(115, 7, 89, 37, api);
                hsIcons[2] = new SigPadRectangle(220, 7, 89, 37, api);

                // Firmar sobre el area de la firma
                hsSign = new SigPadRectangle(10, 54, 300, 96, api);
            }
            else if (api.getPad().isModelOmega())
            {
                api.setImage(25, 100, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/signature_omega.png")), permanent);
                api.setImage(35, 9,   SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_cancel.png")), permanent);
                api.setImage(235, 9,  SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_retry.png")), permanent);
                api.setImage(435, 9,  SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_ok.png")), permanent);

                // Los botones cancelar/repetir/aceptar son seleccionables en la imagen de fondo.
                hsIcons = new SigPadRectangle[3];
                // The buttons end at y 77 (7 + 70). The sign area runs from 87 to 470.
                hsIcons[0] = new SigPadRectangle(33, 7, 174, 70, api);
                hsIcons[1] = new SigPadRectangle(233, 7, 174, 70, api);
                hsIcons[2] = new SigPadRectangle(433, 7, 174, 70, api);

                // Firmar sobre el area de la firma
                hsSign = new SigPadRectangle(10, 87, 620, 383, api);
            }
            else if (api.getPad().isModelGamma())
            {
                api.setImage(25, 140, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/signature_gamma.png")), permanent);

                api.setImage(50, 20,  SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_cancel.png")), permanent);
                api.setImage(312, 20, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_retry.png")), permanent);
                api.setImage(575, 20, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_ok.png")), permanent);

                // Los botones cancelar/repetir/aceptar son seleccionables en la imagen de fondo.
                hsIcons = new SigPadRectangle[3];
                // The buttons end at y 88 (18 + 70). The sign area runs from 98 to 470.
                hsIcons[0] = new SigPadRectangle(48, 18, 174, 70, api);
                hsIcons[1] = new SigPadRectangle(310, 18, 174, 70, api);
                hsIcons[2] = new SigPadRectangle(573, 18, 174, 70, api);

                // Firmar sobre el area de la firma
                hsSign = new SigPadRectangle(10, 98, 780, 372, api);
            }
            else if (api.getPad().isModelDelta())
            {
                api.setImage(0, 0, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/signature_delta.png")), permanent);

                // Los botones cancelar/repetir/aceptar son seleccionables en la imagen de fondo.
                hsIcons = new SigPadRectangle[3];
                // The buttons end at y 86 (16 + 70). The sign area runs from 98 to 790.
                hsIcons[0] = new SigPadRectangle(148, 16, 174, 70, api);
                hsIcons[1] = new SigPadRectangle(553, 16, 174, 70, api);
                hsIcons[2] = new SigPadRectangle(958, 16, 174, 70, api);

                // Firmar sobre el area de la firma
                hsSign = new SigPadRectangle(10, 98, 1260, 692, api);
            }
            else if (api.getPad().isModelAlpha())
            {
                // Alpha reuses the Omega signature image. Its sign area runs from y 87 to 1356.
                api.setImage(89, 550, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/signature_omega.png")), permanent);

                api.setImage(107, 9,  SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_cancel.png")), permanent);
                api.setImage(299, 9,  SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_retry.png")), permanent);
                api.setImage(491, 9,  SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_ok.png")), permanent);

                // Los botones cancelar/repetir/aceptar son seleccionables en la imagen de fondo.
                hsIcons = new SigPadRectangle[3];
                hsIcons[0] = new SigPadRectangle(105, 7, 174, 70, api);
                hsIcons[1] = new SigPadRectangle(297, 7, 174, 70, api);
                hsIcons[2] = new SigPadRectangle(489, 7, 174, 70, api);

                // Firmar sobre el area de la firma
                hsSign = new SigPadRectangle(10, 87, 748, 1269, api);
            }
            else if (api.getPad().isModelPenDisplay())
            {
                api.setImage(10, 80, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/signature_pendisplay.png")), permanent);

                api.setImage(25, 15,  SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_cancel_pendisplay.png")), permanent);
                api.setImage(187, 15,  SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_retry_pendisplay.png")), permanent);
                api.setImage(351, 15, SigPadApi.readImage(SignPadHelper.class.getResourceAsStream("/com/taltetec/G4100/datos/imagenes/signotec/btn_ok_pendisplay.png")), permanent);

                // Los botones cancelar/repetir/aceptar son seleccionables en la imagen de fondo.
                hsIcons = new SigPadRectangle[3];
                hsIcons[0] = new SigPadRectangle(23, 13, 89, 37, api);
                hsIcons[1] = new SigPadRectangle(185, 13, 89, 37, api);
                hsIcons[2] = new SigPadRectangle(349, 13, 89, 37, api);

                // Firmar sobre el area de la firma
                final int sizeX = api.getPad().getDisplayWidth() - 10;
                final int sizeY = api.getPad().getDisplayHeight() - 60;
                // The sign area is inset 5 pixels at the sides and starts below the buttons. For
                // an 800x480 display it is 790x420, ending at x 795 and y 475.
                hsSign = new SigPadRectangle(5, 55, sizeX, sizeY, api);
            }

            // ahora la imagen grabada en el buffer de memoria permanent se muestra en la pantalla
            // Despues se crea una copia en el buffer de memoria background
            api.setImageFromStore(permanent, background);

            // Hash SHA-256 del fichero que se va a firmar
            final byte[] documentHash = FileDialogs.sha256Digest(file, (byte[]) null);

            // ahora la imagen grabada en el buffer de memoria background se muestra en la pantalla nuevamente
            api.setImageFromStore(background);

            // Los botones cancelar, repetir y aceptar son seleccionables;
            // en esta zona el lapiz nunca intentara firmar
            if (hsIcons != null)
            {
                // The order matches the images drawn above: cancel, retry, OK. If no model
                // matched, hsIcons is null and no buttons are added.
                api.addHotSpot(hsIcons[0]);
                api.addHotSpot(hsIcons[1]);
                api.addHotSpot(hsIcons[2]);
            }

            // Manejador de eventos que reacciona al pulsado de los botones del modo de firma.
            api.setHotSpotEventHandler(new SignatureHandler(api, file, facade, callback));

            // Establecer el rectángulo de firma por el que podremos firmar.
            api.setSignRect(hsSign);

            // Iniciar la captura de la firma sobre el hash del documento
            api.startSignature(documentHash, "SHA-256");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                api.closeDevice();
            }
            catch (SigPadApiException e1)
            {
                e1.printStackTrace();
            }
            finally
            {
                try
                {
                    facade.finalizeApi();
                }
                catch (SigPadApiException e2)
                {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Verificar los datos de la firma del documento.
     *
     * @param file el documento del cual se ha extraido el hash
     * @param result los datos de firma enviados desde el pad
     */
    public static void verifySignature(final File file, final SignatureResult result)
    {
        // Any exception during the first check leaves this false, and the dialog then reports an
        // error.
        boolean okay = false;

        // The first check verifies signatureHash against the plain SHA-256 of the file, using the
        // combined hash type and PSS padding. The file must be unchanged since capture for this to
        // pass.
        try
        {
            // La clave publica se obtiene del certificado.
            // Verificación de los datos de firma con el hash del documento
            okay = SigPadApi.verifySignatureData(
                    result.signatureData,
                    result.signatureHash,
                    (RSAPublicKey) result.signingCertificate.getPublicKey(),
                    digestFile(file, null),
                    "SHA-256",
                    HashType.COMBINATION,
                    RSAScheme.PSS
            );

            // The second check runs only if the first passes, so okay ends true only when both
            // succeed.
            if (okay)
            {
                // verificar la firma del hash del documento + el hash de firma + los datos de firma
                final byte[] signatureData = result.signatureData.getBytes();
                // concatenar el hash de firma y los datos de firma
                final byte[] documentHash = new byte[result.signatureHash.length + signatureData.length];
                System.arraycopy(result.signatureHash, 0, documentHash, 0, result.signatureHash.length);
                System.arraycopy(signatureData, 0, documentHash, result.signatureHash.length, signatureData.length);

                final byte[] finalDocumentHash = digestFile(file, documentHash);

                // This check verifies signedHash rather than signatureHash, with HASH1 and PKCS1
                // padding instead of the first check's combination and PSS.
                okay = SigPadApi.verifySignatureData(
                        result.signatureData,
                        result.signedHash,
                        (RSAPublicKey) result.signingCertificate.getPublicKey(),
                        finalDocumentHash,
                        "SHA-256",
                        HashType.HASH1,
                        RSAScheme.PKCS1
                );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Dialogs.showInfo(okay ? "Documento firmado correctamente" : "Error en la firma del documento");
    }

    /**
     * Returns the SHA-256 of the file's bytes, followed by additionalData when it is non-null. An
     * empty file with null additionalData yields the digest of zero bytes. Returns null if the
     * file cannot be read or the digest cannot be created.
     */
    public static byte[] digestFile(File file, byte[] additionalData)
    {
        try
        {
            final int CHUNK = 8192;
            final byte[] buffer = new byte[CHUNK];
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            // read returns -1 at end of stream. With a non-empty buffer it never returns 0, so the
            // loop ends only at end of file.
            int count = bis.read(buffer);
            while (count > 0)
            {
                md.update(buffer, 0, count);
                count = bis.read(buffer);
            }
            bis.close();
            if (additionalData != null)
            {
                md.update(additionalData, 0, additionalData.length);
            }
            return md.digest();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
