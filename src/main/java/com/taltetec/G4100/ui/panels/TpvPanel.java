/*
 * Builds a point-of-sale toolbar whose buttons either open one of two popup menus or forward a
 * click to the shared PosScreen controller; the cash-drawer menu item alone calls DeviceUtils
 * instead. The constructor creates every control, fills an actions menu shown from drawerButton
 * and a change menu shown from changeModeButton, and then adds the top-level buttons to the
 * toolbar. Which entries appear is fixed at construction from two ValueCache flags,
 * RolePermissions.permission16 and the back-stack size passed in. Right clicks on the touch-mode
 * toggle go to TpvPanelMouseListener, and setWandOn later switches mainButton, which starts
 * inactive.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.sales.PosScreen;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

public class TpvPanel extends ToolBarPanel {
    /**
     * The same PosScreen instance is handed to TpvPanelMouseListener, so both classes drive one
     * screen.
     */
    PosScreen controller;
    /**
     * Package-visible so that TpvPanelMouseListener can anchor its right-click popup on this
     * toggle.
     */
    ToggleButtonPanel touchModeButton;
    ImageButton changeModeButton;
    ImageButton collectButton;
    ImageButton consultButton;
    ImageButton printButton;
    ImageButton drawerButton;
    ImageButton mainButton;
    ImageButton deleteButton;
    ImageButton newButton;
    ImageButton barcodeButton;
    /**
     * Opened from drawerButton; holds the drawer, charge, price, discount, close, print and e-mail
     * entries, plus optional pay and configuration entries.
     */
    PopupMenuPanel actionsMenu;
    /**
     * Opened from changeModeButton, whose listener reads this field at click time, which is why it
     * can be assigned near the end of the constructor.
     */
    PopupMenuPanel changesMenu;
    /**
     * These items are public, unlike the change items below, so any class can reach them directly.
     */
    public SmallActionMenuItem openDrawerButton;
    public SmallActionMenuItem changePriceButton;
    public SmallActionMenuItem globalDiscountButton;
    public SmallActionMenuItem lineDiscountButton;
    public SmallActionMenuItem closeCashButton;
    public SmallActionMenuItem normalPrintButton;
    public SmallActionMenuItem extendedPrintButton;
    public SmallActionMenuItem giftPrintButton;
    public SmallActionMenuItem emailButton;
    public SmallActionMenuItem textPrintButton;
    public SmallActionMenuItem cashChangeButton;
    public SmallActionMenuItem configButton;
    public SmallActionMenuItem chargeButton;
    public SmallActionMenuItem payButton;
    public SmallActionMenuItem changePlaceButton;
    public SmallActionMenuItem partialChargeButton;
    public SmallActionMenuItem mergeLinesButton;
    /**
     * Package-visible items that are placed only in changesMenu.
     */
    SmallActionMenuItem changeSeriesButton;
    SmallActionMenuItem changeClientButton;
    SmallActionMenuItem changeRateButton;
    SmallActionMenuItem changePaymentMethodButton;
    SmallActionMenuItem changeAgentButton;

    /**
     * backStackSize only decides whether newButton is shown: a value of 2 or more adds it, while 0
     * or 1 leaves it out.
     */
    public TpvPanel(PosScreen controller, int backStackSize) {
        super(0);
        this.controller = controller;
        touchModeButton = new ToggleButtonPanel("tpv.png", ThemeManager.buttonWidth);
        touchModeButton.setTooltip(Messages.get("modoTactil"));
        // isToggled is read inside the listener, so the branch follows the toggle's state when the
        // click is handled: toggled opens the default screen with true, untoggled clears the
        // current article.
        touchModeButton.addClickListener(ev -> {
            if (touchModeButton.isToggled()) {
                controller.openDefaultScreen(true);

            } else {
                controller.clearArticle();
            }
        });
        // Right clicks are handled separately and offer reloading the screen with
        // openDefaultScreen(false) instead.
        touchModeButton.addButtonMouseListener(new TpvPanelMouseListener(this, controller));
        changeModeButton = new ImageButton("modo.png", ThemeManager.buttonWidth);
        changeModeButton.setTooltip(Messages.get("cambiar"));
        // changesMenu is still null at this point; the lambda dereferences the field only when
        // clicked, after the constructor has assigned it.
        changeModeButton.addClickListener(ev -> changesMenu.showAt(changeModeButton, 10, 10));
        // The change items share the "cambiar1" message pattern, filled with the localized name of
        // what is changed, and square icons of buttonWidth per side.
        changeSeriesButton = new SmallActionMenuItem(IconLoader.load("series.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.format("cambiar1", new String[]{Messages.get("serie")}), ev -> {
            controller.changeSeries();
        });
        changeClientButton = new SmallActionMenuItem(IconLoader.load("persona.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.format("cambiar1", new String[]{Messages.get("cliente")}), ev -> {
            controller.reloadCustomer();
        });
        changeRateButton = new SmallActionMenuItem(IconLoader.load("tarifas.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.format("cambiar1", new String[]{Messages.get("tarifa")}), ev -> {
            controller.changeTariff();
        });
        changePaymentMethodButton = new SmallActionMenuItem(IconLoader.load("formas-pago.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.format("cambiar1", new String[]{Messages.get("formaDePago")}), ev -> {
            controller.changePaymentMethod();
        });
        changeAgentButton = new SmallActionMenuItem(IconLoader.load("agentes.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.format("cambiar1", new String[]{Messages.get("agente")}), ev -> {
            controller.selectAgent();
        });
        collectButton = new ImageButton("cobros.png", ThemeManager.buttonWidth);
        // F6 is bound to the same charge by the screen (PosScreen).
        collectButton.setTooltip(Messages.get("cobrar") + " (F6)");
        collectButton.addClickListener(ev -> controller.editLine());
        consultButton = new ImageButton("consulta.png", ThemeManager.buttonWidth);
        consultButton.setTooltip(Messages.get("consulta"));
        consultButton.addClickListener(ev -> controller.closeDialog());
        printButton = new ImageButton("imprimir.png", ThemeManager.buttonWidth);
        printButton.setTooltip(Messages.get("imprimir"));
        printButton.addClickListener(ev -> controller.printDocument(false));
        mainButton = new ImageButton("primero.png", ThemeManager.buttonWidth);
        mainButton.setTooltip(Messages.get("principal"));
        mainButton.addClickListener(ev -> controller.resetPage());
        deleteButton = new ImageButton("borrar.png", ThemeManager.buttonWidth);
        deleteButton.setTooltip(Messages.get("borrar"));
        deleteButton.addClickListener(ev -> controller.deleteSelectedLines());
        newButton = new ImageButton("nuevo.png", ThemeManager.buttonWidth);
        newButton.setTooltip(Messages.get("nuevo"));
        newButton.addClickListener(ev -> controller.saveDocument());
        // Unlike the other buttons, its click listener is attached only after actionsMenu has been
        // filled further down.
        this.drawerButton = new ImageButton("cajon.png", ThemeManager.buttonWidth);
        this.drawerButton.setTooltip(Messages.get("otros"));
        barcodeButton = new ImageButton("codigo-barras.png", ThemeManager.buttonWidth);
        barcodeButton.setTooltip(Messages.get("codigoBarras"));
        barcodeButton.addClickListener(ev -> controller.readBarcode());
        actionsMenu = new PopupMenuPanel();
        // Opens the drawer through DeviceUtils without going through the controller.
        openDrawerButton = new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.get("abrirCajonPortamonedas"), ev -> {
            DeviceUtils.openCashDrawer();
        });
        changePriceButton = new SmallActionMenuItem(IconLoader.load("cambio-precio.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.get("cambiarUltimaLinea"), ev -> {
            controller.changeLinePrice();

        });
        mergeLinesButton = new SmallActionMenuItem(IconLoader.load("unir.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.get("unirLineasDelMismoArticulo"), ev -> controller.recalcLine());
        globalDiscountButton = new SmallActionMenuItem(IconLoader.load("ventas.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.get("descuentoGlobal"), ev -> {
            controller.applyGlobalDiscount();
        });
        lineDiscountButton = new SmallActionMenuItem(IconLoader.load("ventas.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.format("descuentoPor1", new String[]{Messages.get("lineas")}), ev -> {
            controller.applyLineDiscount();
        });
        this.cashChangeButton = new SmallActionMenuItem(IconLoader.load("caja.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.format("cambiar1", new String[]{Messages.get("caja")}), ev -> {
            controller.changeCashRegister();
        });
        configButton = new SmallActionMenuItem(IconLoader.load("configuracion.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.get("configuracion"), ev -> {
            controller.openTpvWindow();
        });
        closeCashButton = new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.get("cerrarCaja"), ev -> controller.closeTpv());
        // The print items differ only in the first argument passed to printPreset; all of them
        // pass false as the second.
        normalPrintButton = new SmallActionMenuItem(IconLoader.load("imprimir.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.get("normal"), ev -> controller.printPreset(0, false));
        extendedPrintButton = new SmallActionMenuItem(IconLoader.load("imprimir.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.get("extenso"), ev -> controller.printPreset(1, false));
        giftPrintButton = new SmallActionMenuItem(IconLoader.load("imprimir.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.get("regalo"), ev -> controller.printPreset(2, false));
        // Although it also calls printPreset, the e-mail item is added to actionsMenu itself
        // rather than to printMenu.
        emailButton = new SmallActionMenuItem(IconLoader.load("email.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.get("email"), ev -> controller.printPreset(3, false));
        textPrintButton = new SmallActionMenuItem(IconLoader.load("imprimir.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.get("texto"), ev -> controller.printPreset(-1, false));
        // chargeButton calls payCash and payButton calls payCard; payButton is reachable only when
        // the pagos_en_tpv flag was true at construction.
        chargeButton = new SmallActionMenuItem(IconLoader.load("cobros.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.get("cobrar"), ev -> controller.payCash());
        payButton = new SmallActionMenuItem(IconLoader.load("pagos.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.get("pagar"), ev -> controller.payCard());
        changePlaceButton = new SmallActionMenuItem(IconLoader.load("modo.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.format("cambiar1", new String[]{Messages.get("lugar")}), ev -> controller.unifyDocuments());
        partialChargeButton = new SmallActionMenuItem(IconLoader.load("cobros.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.get("cobroParcial"), ev -> controller.applyPrecomputedLine());
        // Entries are added in the order written; when a condition below is false its entry is
        // skipped and the remaining entries keep this sequence.
        actionsMenu.addChild(openDrawerButton);
        actionsMenu.addChild(partialChargeButton);
        actionsMenu.addChild(changePriceButton);
        actionsMenu.addChild(mergeLinesButton);
        actionsMenu.addChild(globalDiscountButton);
        actionsMenu.addChild(lineDiscountButton);
        actionsMenu.addChild(chargeButton);
        // The cached value is cast and unboxed, so a null value throws NullPointerException and a
        // non-Boolean one ClassCastException while the panel is being built.
        if ((Boolean) ValueCache.getByName("pagos_en_tpv").getValue()) {
            actionsMenu.addChild(payButton);
        }
        actionsMenu.addChild(closeCashButton);
        // printMenu nests the normal, extended, gift and text print variants as a submenu of
        // actionsMenu.
        SmallMenu printMenu = new SmallMenu(IconLoader.load("imprimir.png", ThemeManager.buttonWidth, ThemeManager.buttonWidth), Messages.get("imprimir"));
        printMenu.addChild(normalPrintButton);
        printMenu.addChild(extendedPrintButton);
        printMenu.addChild(giftPrintButton);
        printMenu.addChild(textPrintButton);
        actionsMenu.addChild(printMenu);
        actionsMenu.addChild(emailButton);
        // The static role flag is read once here; changing it after construction does not add or
        // remove the configuration entry.
        if (RolePermissions.permission16) {
            actionsMenu.addChild(configButton);
        }
        // Registered after actionsMenu is complete, so the menu it shows holds every entry added
        // above.
        this.drawerButton.addClickListener(ev -> {
            actionsMenu.showAt(this.drawerButton, 10, 10);
        });
        changesMenu = new PopupMenuPanel();
        changesMenu.addChild(changeSeriesButton);
        changesMenu.addChild(changeClientButton);
        // Same cast-and-unbox rule as the pagos_en_tpv flag: the tariff entry depends on the
        // cached value read at construction.
        if ((Boolean) ValueCache.getByName("cambio_tarifa_tpv").getValue()) {
            changesMenu.addChild(changeRateButton);
        }
        changesMenu.addChild(changePaymentMethodButton);
        changesMenu.addChild(changeAgentButton);
        changesMenu.addChild(this.cashChangeButton);
        changesMenu.addChild(changePlaceButton);
        // Top-level buttons are added in this sequence; collectButton, newButton and mainButton
        // come last.
        addChild(touchModeButton);
        addChild(changeModeButton);

        addChild(this.drawerButton);
        addChild(deleteButton);

        addChild(consultButton);
        addChild(printButton);
        addChild(barcodeButton);
        addChild(collectButton);
        // With backStackSize 1 the toolbar holds nine buttons and collectButton is followed
        // directly by mainButton; with 2 or more, newButton sits between them for ten.
        if (backStackSize > 1) {
            addChild(newButton);
        }
        addChild(mainButton);
        // mainButton starts inactive; setWandOn is the only method here that changes that state
        // afterwards.
        mainButton.setActive(false);
    }

    /**
     * Passes the flag straight to mainButton: true makes it active, false makes it inactive again.
     */
    public void setWandOn(boolean on) {
        mainButton.setActive(on);
    }
}
