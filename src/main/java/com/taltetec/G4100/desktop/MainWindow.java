package com.taltetec.G4100.desktop;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.worker.BackgroundService;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.menu.MenuFactory;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.ui.panels.VerticalMenuPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * Ventana principal de la aplicacion.
 * <p>
 * Singleton que contiene el menu lateral, el panel de tabs (pestanas)
 * para los servicios/modulos, y el panel de ayuda.
 * </p>
 */
public class MainWindow extends BaseFrame {

    /**
     * Eager singleton built when the class loads, so the constructor's reads of ValueCache,
     * RolePermissions and BackgroundService run at that moment and must be ready before MainWindow
     * is first touched.
     */
    static MainWindow instance = new MainWindow();

    /** Panel base (raiz) */
    WatermarkedPanel rootPanel = new WatermarkedPanel();
    /** Panel contenedor de menu y tabs */
    WatermarkedPanel overlay = new WatermarkedPanel();
    /** Capa semitransparente superpuesta */
    WatermarkedPanel dimLayer = new WatermarkedPanel();
    /** Menu vertical lateral */
    VerticalMenuPanel menuPanel = new VerticalMenuPanel(ThemeManager.menuTheme, null);
    /** Panel de botones de ayuda */
    WatermarkedPanel helpPanel = new WatermarkedPanel();
    /** Panel lateral que contiene el menu */
    WatermarkedPanel sidePanel = new WatermarkedPanel();
    /** Panel sur que contiene el panel de ayuda */
    WatermarkedPanel southPanel = new WatermarkedPanel();
    /** Panel de pestanas principal donde se cargan los servicios */
    public TabbedPanel navigationMenu = new TabbedPanel();

    /**
     * Constructor privado. Inicializa la ventana principal con menu, tabs y ayuda.
     */
    private MainWindow() {
        this.setSize(800, 600);
        // Closing is left entirely to MainWindowCloseHandler, so declining the confirmation keeps
        // the window open.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new MainWindowCloseHandler(this));

        menuPanel.populate(MenuFactory.getRootMenu(), RolePermissions.permission16);

        // The cast requires the cached value for this name to be a BooleanValue; any other type
        // throws ClassCastException during class initialisation.
        if (((BooleanValue) ValueCache.getByName("menu_oculto_al_entrar")).getBoolean())
            menuPanel.collapse();

        setContentPane(rootPanel.getPanel());

        // Null layout: overlay and dimLayer are positioned only by explicit setBounds, here and in
        // ResizeHandler.
        rootPanel.setLayout2(null);

        rootPanel.addChild(overlay);
        rootPanel.addChild(dimLayer);
        // These bounds reflect the root's size at this moment only; ResizeHandler copies them
        // again on every resize.
        overlay.getPanel().setBounds(rootPanel.getPanel().getBounds());
        // Z-order 0 is painted on top, so dimLayer (0) covers overlay (1); swapping the indexes
        // would put the dim layer behind the menu and tabs.
        rootPanel.getPanel().setComponentZOrder(overlay.getPanel(), 1);
        dimLayer.getPanel().setBounds(rootPanel.getPanel().getBounds());
        rootPanel.getPanel().setComponentZOrder(dimLayer.getPanel(), 0);
        dimLayer.setLayout2(null);
        // Alpha 30 of 255 gives a faint translucent black over the content.
        dimLayer.getPanel().setBackground(new Color(0, 0, 0, 30));
        // Starts hidden; OverlayClickHandler and EscapeKeyHandler hide it again and discard its
        // children.
        dimLayer.setVisible2(false);
        dimLayer.getPanel().addMouseListener(new OverlayClickHandler(this));
        // A KeyListener only fires while dimLayer itself has keyboard focus.
        dimLayer.getPanel().addKeyListener(new EscapeKeyHandler(this));

        sidePanel.setLayout2(new BorderLayout());
        sidePanel.addChild(menuPanel, "Center");

        overlay.setLayout2(new BorderLayout());
        overlay.addChild(navigationMenu, "Center");
        overlay.addChild(sidePanel, "West");

        southPanel.setLayout2(new BorderLayout());

        // boton de ayuda en la esquina inferior derecha
        helpPanel.setLayout2(new GridBagLayout());
        ImageButton helpButton = new ImageButton("ayuda.png", ThemeManager.helpIconSize);
        helpPanel.addChild(helpButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.VERTICAL, new Insets(1, 1, 1, 1), 0, 0));
        southPanel.addChild(helpPanel, "East");
        overlay.addChild(southPanel, "South");

        // Needed because the null layout never resizes overlay and dimLayer on its own.
        rootPanel.getPanel().addComponentListener(new ResizeHandler(this));

        // inicializar y registrar todos los servicios/modulos disponibles
        for (int f = 0; f < BackgroundService.getServices().size(); f++) {
            // Each service gets a tab titled with its title field and is then started, in list
            // order, once, during construction; every element must be a BackgroundService.
            navigationMenu.addTab2(((BackgroundService) BackgroundService.getServices().elementAt(f)).title,
                    ((BackgroundService) BackgroundService.getServices().elementAt(f)).getPanel());
            ((BackgroundService) BackgroundService.getServices().elementAt(f)).start();
        }

        // alt+F9 para mostrar/ocultar el menu lateral
        AbstractAction toggleMenu = new MenuToggleAction(this);
        // The same string serves as the keystroke text and as the key linking the InputMap entry
        // to the ActionMap entry.
        String menuToggleKey = "alt F9";
        KeyStroke toggleStroke = KeyStroke.getKeyStroke(menuToggleKey);
        // WHEN_IN_FOCUSED_WINDOW makes the shortcut work wherever focus is inside this window.
        this.rootPanel.getPanel().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(toggleStroke, menuToggleKey);
        this.rootPanel.getPanel().getActionMap().put(menuToggleKey, toggleMenu);
    }

    /** Obtiene la instancia unica de MainWindow. */
    public static MainWindow getInstance() {
        return instance;
    }

    /**
     * Hace visible la ventana maximizada.
     */
    @Override
    public void setVisible(boolean b) {
        // The maximized bit is ORed in before the base setVisible runs, so the window appears
        // already maximized; this also happens on setVisible(false).
        setExtendedState(getExtendedState() | MAXIMIZED_BOTH);
        super.setVisible(b);
    }

}
