package com.taltetec.G4100.desktop;

import com.taltetec.G4100.core.tiles.MenuItemTile;
import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.app.sip.CallPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.search.SearchWindow;
import com.taltetec.G4100.sip.SipCallController;
import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.tasks.CallManager;
import com.taltetec.G4100.tasks.ContactManager;
import com.taltetec.G4100.tasks.EventPanelManager;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.EmpresasButton;
import java.awt.KeyboardFocusManager;
import java.util.Set;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.ui.panels.OverlayPopup;
import com.taltetec.G4100.ui.panels.ShortcutPanel2;
import com.taltetec.G4100.ui.panels.ToggleButtonPanel;
import com.taltetec.G4100.ui.panels.VerticalMenuPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Main window of the client: the side menu, the MDI desktop where every screen opens as a
 * {@link ChildWindow}, the task bar with one button per open window, and a glass layer over all of
 * it for placeholders and modal popups. Server and superserver mode use {@link MainWindow} instead.
 */
public class MainDesktopFrame extends BaseFrame {

	/** The single desktop, built by the first {@link #getInstance()}. */
	static MainDesktopFrame instance = null;

	/** Root of the content pane; mainPanel and glassPane are laid over it by hand. */
	public WatermarkedPanel contentPane = new WatermarkedPanel();
	/** Menu, desktop and task bar. */
	public WatermarkedPanel mainPanel = new WatermarkedPanel();
	/** Translucent layer that holds placeholders and modal popups above mainPanel. */
	public GlassLayer glassPane = new GlassLayer();
	/** Side menu. */
	public VerticalMenuPanel menu;
	/** Desktop that holds the child windows. */
	public JDesktopPane desktopPane = new JDesktopPane();
	/** Task bar: one toggle button per child window, then the desktop's own buttons. */
	public TaskBar taskBar = new TaskBar();
	/** The task bar's ToggleButtonPanels; each one's tag is its ChildWindow. */
	public Vector taskItems = new Vector();
	/** Popup shown by showModalAt, closed by a click on the glass layer or by Escape. */
	public ModalPopup modalPanel = null;
	/** Search window, made on first use. */
	public SearchWindow searchDialog = null;
	/** 0 main menu, 1 personal menu (the desktop shortcuts), 2 menu-plus. */
	public int menuMode = 0;
	/** Start of the running time record in ms, or -1 when none runs. */
	public long startTime = -1;
	/** Shortcut tiles drawn on the desktop background: the personal menu. */
	public ShortcutPanel2 desktopHolder;
	/** Rebuilds the menu and the desktop shortcuts after the company data changes. */
	public Runnable refreshAction = () -> SwingUtilities.invokeLater(() -> {
		MenuBuilder.clearAllMenuCaches();
		refreshDefaultMenu();
		rebuildShortcuts();
	});

	/** Returns the desktop, building it on the first call. */
	public static synchronized MainDesktopFrame getInstance() {
		if (instance == null)
			new MainDesktopFrame();
		return instance;
	}

	private MainDesktopFrame() {
		// Set first: the shortcut panel built below already asks for the instance.
		instance = this;
		setSize(1280, 720);
		setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new MainCloseHandler(this));
		setContentPane(contentPane.getPanel());
		contentPane.setLayout2(null);
		contentPane.addChild(mainPanel);
		contentPane.addChild(glassPane);
		// Z-order 0 is painted on top, so the glass layer covers the desktop.
		contentPane.getPanel().setComponentZOrder(glassPane.getPanel(), 0);
		contentPane.getPanel().setComponentZOrder(mainPanel.getPanel(), 1);
		contentPane.getPanel().addComponentListener(new ContentResizeListener(this));

		glassPane.setLayout2(null);
		glassPane.getPanel().setBackground(new Color(ThemeManager.foregroundColor.getRGB() & 0x30ffffff, true));
		glassPane.setActive(false);
		glassPane.getPanel().addMouseListener(new MouseCancelListener(this));
		glassPane.getPanel().addKeyListener(new EscapeKeyListener2(this));

		menu = new VerticalMenuPanel(ThemeManager.menuTheme, new ToolbarMenuAction(this));
		menu.populate(MenuBuilder.mainMenu(), RolePermissions.permission16);
		desktopPane.setBackground(ThemeManager.fieldBackground);
		desktopPane.addMouseListener(new PanelClickListener(this));
		rebuildShortcuts();

		mainPanel.setLayout2(new BorderLayout());
		mainPanel.getPanel().add(menu.getComponent2(), BorderLayout.WEST);
		mainPanel.getPanel().add(desktopPane, BorderLayout.CENTER);
		mainPanel.getPanel().add(taskBar.getPanel(), BorderLayout.SOUTH);
		buildTaskBarButtons();
		bindKeys();
	}

	/** Adds the desktop's own buttons at the right end of the task bar. */
	void buildTaskBarButtons() {
		ImageButton timer = new ImageButton("");
		timer.getButton().addMouseListener(new ContextMenuListener(this, timer));
		taskBar.toolsPanel.add(timer.getButton());
		new ElapsedTimeThread(this, "tiempo", timer).start();
		// The company button: its click lists the companies and switches to the one chosen.
		EmpresasButton companies = new EmpresasButton(ThemeManager.iconSize);
		taskBar.toolsPanel.add(companies.getButton());
		CompanySelector.registerPanel(companies);
		addTool("buscar.png", "superBuscador", new ReportAction(this));
		addTool("recados.png", "recados", new ReloadAction(this));
		addTool("eventos.png", "eventos", new SaveAction(this));
		addTool("accesos.png", "accesosDirectos", new ShortcutsAction(this));
		addTool("cerrar.png", "cerrarTodas", new CloseAllFramesAction(this));
		addTool("ayuda.png", "ayuda", new ModeAction(this));
		ImageButton chat = addTool("chat.png", "chat", _ -> MenuActions.showChat());
		if (Aplicacion.serverClient != null)
			Aplicacion.serverClient.notifier = new HintPopupAction(this, chat);
		ImageButton contacts = addTool("contacto.png", "contactos", _ -> MenuActions.showContacts());
		// The support contacts and the events are polled for as long as the desktop runs.
		ContactManager.start(new ContactStatusPopup(this, contacts));
		EventPanelManager.start();
		// With SUTIL's "place calls" on, its thread dials the numbers the call entries queue and this button shows the call.
		if (((BooleanValue) ValueCache.getByName("emitir_llamadas_sutil")).getBoolean()) {
			ImageButton calls = new ImageButton("");
			taskBar.toolsPanel.add(calls.getButton());
			CallManager.start(calls);
		}
		buildPhone();
	}

	/**
	 * The softphone: it registers the agent's SIP account, if the agent has one, and its panel
	 * stands at the left of the desktop's tools.
	 */
	void buildPhone() {
		SipCallController phone = new SipCallController();
		Aplicacion.serverLink = phone;
		CallPanel callPanel = new CallPanel(phone);
		phone.setListener(callPanel);
		// registers once the panel listens, so it is told of the answer
		phone.login();
		taskBar.toolsPanel.add(callPanel.getPanel().getPanel(), 0);
	}

	private ImageButton addTool(String icon, String tooltip, java.awt.event.ActionListener action) {
		ImageButton button = new ImageButton(icon, ThemeManager.iconSize);
		button.setTooltip(Messages.get(tooltip));
		button.addActionListener3(action);
		taskBar.toolsPanel.add(button.getButton());
		return button;
	}

	/** Window-wide keys: F1 help, alt F9 menu, ctrl F menu search, ctrl (shift) tab window cycling. */
	void bindKeys() {
		bind("released F1", new ModeAction(this));
		bind("alt F9", new StopRecordAction(this));
		bind("ctrl F", new ToggleRecordAction(this));
		bind("ctrl TAB", new NextFrameAction(this));
		bind("ctrl shift TAB", new PreviousFrameAction(this));
		// Swing's focus traversal would take ctrl (shift) TAB before the bindings: TAB and shift TAB move the focus,
		KeyboardFocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Set.of(KeyStroke.getKeyStroke("TAB")));
		KeyboardFocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Set.of(KeyStroke.getKeyStroke("shift TAB")));
		// and the desktop pane's own ctrl TAB (its frame order, not the task bar's) leaves it to the binding
		desktopPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ctrl TAB"), "none");
	}

	private void bind(String key, AbstractAction action) {
		JComponent root = contentPane.getPanel();
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key), key);
		root.getActionMap().put(key, action);
	}

	/** Replaces the shortcut tiles on the desktop background with the saved layout. */
	void rebuildShortcuts() {
		if (desktopHolder != null)
			desktopPane.remove(desktopHolder.getPanel());
		desktopHolder = new ShortcutPanel2(desktopPane, null);
		desktopPane.add(desktopHolder.getPanel(), JDesktopPane.FRAME_CONTENT_LAYER);
		desktopPane.repaint();
	}

	/** Returns the side menu. */
	public VerticalMenuPanel getMenu() {
		return menu;
	}

	/** Shows the main menu again, rebuilt from the current permissions. */
	public void refreshDefaultMenu() {
		if (menuMode == 0) {
			MenuBuilder.clearMenuCache();
			menu.populate(MenuBuilder.mainMenu(), RolePermissions.permission16);
		} else buildMenu();
	}

	/** Fills the side menu for the current menuMode; mode 1 lists the desktop shortcuts. */
	public void buildMenu() {
		if (menu == null || desktopHolder == null)
			return;
		if (menuMode == 0) {
			menu.populate(MenuBuilder.mainMenu(), RolePermissions.permission16);
		} else if (menuMode == 2) {
			menu.populate(MenuBuilder.mainMenuPlus(), RolePermissions.permission16);
		} else {
			MenuItem personal = new MenuItem(0, Messages.get("miMenu"), null, "miMenu", null, null, null);
			for (Object shortcut : desktopHolder.getLayout())
				if (shortcut instanceof MenuItemTile tile)
					personal.addChild(new MenuItem(tile.m.code, tile.m.title, personal, tile.m.name, tile.m.iconName, tile.m.action, tile.m.handler));
			menu.populate(personal, RolePermissions.permission16);
		}
	}

	/**
	 * Shows panel centred on the glass layer, in front of everything, while a screen loads. A null
	 * panel clears it.
	 */
	public void showCentered(ComponentPanel panel) {
		showModalAt(panel, -1, -1, null);
	}

	/** Same as showCentered: the placeholder some screens show while they load. */
	public void addDialogPanel(ComponentPanel panel) {
		showCentered(panel);
	}

	/**
	 * Shows panel on the glass layer at x,y (a negative value centres it on that axis) and disables
	 * the desktop until it closes; focusTarget gets the focus back then. A null panel clears the
	 * layer.
	 */
	public void showModalAt(ComponentPanel panel, int x, int y, Object focusTarget) {
		Runnable show = () -> {
			glassPane.getPanel().removeAll();
			if (panel == null) {
				mainPanel.getPanel().setEnabled(true);
				glassPane.setActive(false);
				modalPanel = null;
				glassPane.refresh();
				return;
			}
			JComponent c = panel.getComponent2();
			int w = c.getPreferredSize().width, h = c.getPreferredSize().height;
			int px = x < 0 ? (getContentPane().getWidth() - w) / 2 : x;
			int py = y < 0 ? (getContentPane().getHeight() - h) / 2 : y;
			// Keeps the popup inside the window with a 50 px margin, and at least 10 px from the top left.
			px = Math.max(10, Math.min(px, getContentPane().getWidth() - w - 50));
			py = Math.max(10, Math.min(py, getContentPane().getHeight() - h - 50));
			c.setBounds(px, py, w, h);
			glassPane.getPanel().add(c);
			modalPanel = new ModalPopup(panel, focusTarget);
			mainPanel.getPanel().setEnabled(false);
			glassPane.setActive(true);
			glassPane.getPanel().requestFocus();
			glassPane.refresh();
		};
		if (SwingUtilities.isEventDispatchThread()) show.run();
		else SwingUtilities.invokeLater(show);
	}

	/** Shows panel on the glass layer at x,y (a help tooltip at the pointer), as showModalAt does. */
	public void showAt(ComponentPanel panel, int x, int y) {
		showModalAt(panel, x, y, null);
	}

	/** Where the desktop's content starts on screen: subtracted from a screen point it gives the x,y fadeOutPopup takes. */
	public Point getOrigin() {
		return contentPane.getPanel().getLocationOnScreen();
	}

	/**
	 * Shows popup at x,y above the desktop for the given time, then fades it out and removes it.
	 */
	public void fadeOutPopup(OverlayPopup popup, int x, int y, long milliseconds) {
		final JPanel root = contentPane.getPanel();
		x = Math.max(10, Math.min(x, root.getWidth() - popup.getOverlaySize().width - 50));
		y = Math.max(10, Math.min(y, root.getHeight() - popup.getOverlaySize().height - 50));
		popup.getPanel().setBounds(new Rectangle(x, y, popup.getOverlaySize().width, popup.getOverlaySize().height));
		root.add(popup.getPanel());
		root.setComponentZOrder(popup.getPanel(), 0);
		root.repaint();
		new Thread(() -> {
			try {
				Thread.sleep(milliseconds);
				// Lowers the alpha by 0.05 every 100 ms: about 2 s from fully opaque.
				for (float alpha = popup.getAlpha(); alpha > 0.0f; alpha -= 0.05f) {
					popup.setAlpha(Math.max(alpha, 0.0f));
					root.repaint();
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			SwingUtilities.invokeLater(() -> {
				root.remove(popup.getPanel());
				root.repaint();
			});
		}).start();
	}

	/** Opens panel in a new child window; it closes when the panel's own guard, if any, allows it. */
	public static void openFrame(ComponentPanel panel, String title, String icon) {
		openFrameWithHandler(panel, title, icon, panel instanceof CloseGuard guard ? guard : _ -> true);
	}

	/** Opens panel in a new child window whose closing is decided by handler. */
	public static void openFrameWithHandler(ComponentPanel panel, String title, String icon, CloseGuard handler) {
		SwingUtilities.invokeLater(() -> createFrame(panel, title, icon, handler));
	}

	/** Opens panel in a new child window that always closes. */
	public static ChildWindow createFrame(ComponentPanel panel, String title, String icon) {
		return createFrame(panel, title, icon, _ -> true);
	}

	/**
	 * Builds the child window, adds it to the desktop and the task bar, selects it and clears the
	 * loading placeholder.
	 */
	public static ChildWindow createFrame(ComponentPanel panel, String title, String icon, CloseGuard handler) {
		MainDesktopFrame desk = getInstance();
		ChildWindow frame = new ChildWindow(panel, title, icon, handler);
		frame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		frame.addInternalFrameListener(new InternalFrameCloseListener(frame, handler));
		desk.showCentered(null);
		SwingUtilities.invokeLater(() -> {
			desk.desktopPane.add(frame, JDesktopPane.DEFAULT_LAYER);
			// Every window opens over the whole desktop, as the record windows (larger than it) do.
			frame.setSize(desk.desktopPane.getWidth(), desk.desktopPane.getHeight());
			frame.setLocation(Math.max(0, (desk.desktopPane.getWidth() - frame.getWidth()) / 2), Math.max(0, (desk.desktopPane.getHeight() - frame.getHeight()) / 2));
			frame.setVisible(true);
			ToggleButtonPanel item = new ToggleButtonPanel(title);
			item.tag = frame;
			item.addActionListener5(_ -> desk.toggleFrame(frame));
			desk.taskItems.add(item);
			desk.taskBar.getButtonsPanel().add(item.toggleButton());
			desk.select(frame);
		});
		return frame;
	}

	/** A task bar click hides the selected window, or shows and selects any other. */
	void toggleFrame(ChildWindow frame) {
		if (frame.isVisible() && frame.isSelected()) frame.setVisible(false);
		else select(frame);
		refreshTaskItems();
	}

	/** Shows, raises and selects frame. */
	void select(ChildWindow frame) {
		frame.setVisible(true);
		frame.toFront();
		try {
			frame.setSelected(true);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		refreshTaskItems();
	}

	/** Marks the button of the selected visible window and repaints the task bar. */
	public void refreshTaskItems() {
		JInternalFrame selected = desktopPane.getSelectedFrame();
		for (Object item : taskItems) {
			ToggleButtonPanel button = (ToggleButtonPanel) item;
			button.setSelected3(button.tag == selected && selected != null && selected.isVisible());
		}
		taskBar.getButtonsPanel().revalidate();
		taskBar.getButtonsPanel().repaint();
	}

	/** Raises the child window that holds panel, or the one whose content is panel's component. */
	public static void bringToFront(Object panel) {
		ChildWindow frame = findFrame(panel);
		if (frame != null)
			SwingUtilities.invokeLater(() -> getInstance().select(frame));
	}

	/** Whether the selected child window holds panel. */
	public static boolean isFrameFocused(Object panel) {
		ChildWindow frame = findFrame(panel);
		return frame != null && frame == getInstance().desktopPane.getSelectedFrame();
	}

	/** Whether window is the selected child window, or holds its content. */
	public static boolean isCurrent(Object window) {
		return window == getInstance().desktopPane.getSelectedFrame() || isFrameFocused(window);
	}

	/** The child window that is, or holds, the given panel or component; null when none does. */
	static ChildWindow findFrame(Object panel) {
		if (panel == null || instance == null)
			return null;
		for (JInternalFrame f : instance.desktopPane.getAllFrames()) {
			if (!(f instanceof ChildWindow child))
				continue;
			if (child == panel || child.content == panel)
				return child;
			if (child.content != null && panel instanceof ComponentPanel cp
					&& SwingUtilities.isDescendingFrom(cp.getComponent2(), child.content.getComponent2()))
				return child;
			if (panel instanceof Component c && SwingUtilities.isDescendingFrom(c, child))
				return child;
		}
		return null;
	}

	/** Whether every child window's guard lets the desktop close. */
	public static boolean canClose() {
		if (instance == null)
			return true;
		for (JInternalFrame f : instance.desktopPane.getAllFrames())
			if (f instanceof ChildWindow child && child.desktop != null && !child.desktop.permitirCerrar(false)) {
				instance.select(child);
				return false;
			}
		return true;
	}

	/** Task bar: the window buttons on the left, the desktop's tools on the right. */
	public static class TaskBar {
		final JPanel panel = new JPanel(new BorderLayout());
		final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		final JPanel toolsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));

		TaskBar() {
			panel.add(buttonsPanel, BorderLayout.CENTER);
			panel.add(toolsPanel, BorderLayout.EAST);
		}

		/** The whole bar. */
		public JPanel getPanel() {
			return panel;
		}

		/** The panel that holds one toggle button per child window. */
		public JPanel getButtonsPanel() {
			return buttonsPanel;
		}
	}

	/** The glass layer: shown while a placeholder or a modal popup is up. */
	public static class GlassLayer extends WatermarkedPanel {
		/** Shows or hides the layer. */
		public void setActive(boolean active) {
			setVisible2(active);
		}

		/** Lays out and repaints the layer's contents. */
		public void refresh() {
			getPanel().revalidate();
			getPanel().repaint();
		}
	}

	/** A popup shown by showModalAt and the component that gets the focus back when it closes. */
	public class ModalPopup {
		final ComponentPanel panel;
		final Object focusTarget;

		ModalPopup(ComponentPanel panel, Object focusTarget) {
			this.panel = panel;
			this.focusTarget = focusTarget;
		}

		/** Takes the popup off the glass layer and gives the focus back. */
		public void close() {
			glassPane.getPanel().remove(panel.getComponent2());
			glassPane.refresh();
			if (focusTarget instanceof ComponentPanel cp)
				cp.getComponent2().requestFocusInWindow();
			else if (focusTarget instanceof Component c)
				c.requestFocusInWindow();
		}
	}
}
