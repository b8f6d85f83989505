package com.taltetec.G4100;

import static org.junit.jupiter.api.Assertions.fail;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * The program after login, as SessionManager.startApplication leaves it, on the tests' database:
 * the active company, the role's permissions, the settings and the theme, then the main desktop.
 * open(code) clicks a menu entry and returns the window it opens on the desktop.
 */
public class TestDesktop {

	/** The points a chart panel draws as bars once it has drawn them, each "x y" (named: "series x y"). */
	public static String bars(JFXPanel panel, boolean named) throws InterruptedException {
		AtomicReference<String> bars = new AtomicReference<>();
		for (int i = 0; i < 100 && bars.get() == null; i++) {
			CountDownLatch read = new CountDownLatch(1);
			Platform.runLater(() -> {
				if (panel.getScene() != null && panel.getScene().getRoot() instanceof BarChart<?, ?> chart) {
					Vector<String> points = new Vector<>();
					for (XYChart.Series<?, ?> series : chart.getData())
						for (XYChart.Data<?, ?> point : series.getData())
							points.add((named ? series.getName() + " " : "") + point.getXValue() + " " + point.getYValue());
					bars.set(points.toString());
				}
				read.countDown();
			});
			read.await(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		return bars.get();
	}

	/** How many dark pixels a page (a printed PDF's, rendered) shows. */
	public static int darkPixels(BufferedImage page) {
		int dark = 0;
		for (int y = 0; y < page.getHeight(); y++)
			for (int x = 0; x < page.getWidth(); x++)
				if ((page.getRGB(x, y) & 0xff) < 128)
					dark++;
		return dark;
	}

	static boolean loggedIn;

	public static synchronized DatabaseSession logIn() {
		DatabaseSession db = TestDatabase.open();
		if (!loggedIn) {
			ThemeManager.applyTheme();
			// what SessionManager.connectSession keeps of the installation chosen at login
			Aplicacion.openWindows = new Vector();
			Aplicacion.serverAddress = new TextValue("Instalacion de prueba");
			// and of the user: the e-mail and the password (which also keys the backups)
			Aplicacion.statusMessage = "prueba@example.com";
			Aplicacion.locale = "clave-de-prueba";
			db.reader = new CompanySelector(db, null);
			RolePermissions.loadPermissions();
			db.config.preloadValues(Setting.collectAll());
			ThemeManager.applyTheme();
			Aplicacion.databaseInfo = MainDesktopFrame.getInstance();
			MainDesktopFrame.getInstance().setVisible(true);
			loggedIn = true;
		}
		// other tests may have changed the role or the caches since
		RolePermissions.loadPermissions();
		MenuBuilder.clearAllMenuCaches();
		return db;
	}

	/** A series of the company, with the session signed in to the company as the login does: the windows offer its series. */
	public static com.taltetec.G4100.datetime.LongValue signedIn(com.taltetec.G4100.datetime.LongValue company, String prefix) {
		com.taltetec.G4100.datetime.LongValue series = TestDatabase.insert(com.taltetec.G4100.tables.Series.getInstance(), 0, company, 1, new TextValue(prefix + System.nanoTime() % 100000));
		DatabaseSession.getInstance().reader = new CompanySelector(DatabaseSession.getInstance(), company);
		return series;
	}

	/** Runs the action of the menu entry with this code and returns the desktop window it opens (within 10 s). */
	public static ChildWindow open(int code) throws Exception {
		MenuItem entry = MenuItem.findByCode(MenuBuilder.mainMenuPlus(), code);
		if (entry == null)
			fail("no menu entry " + code);
		Set<JInternalFrame> before = new HashSet<>(Arrays.asList(frames()));
		entry.action.actionPerformed(null);
		return newWindow(before);
	}

	public static JInternalFrame[] frames() throws Exception {
		AtomicReference<JInternalFrame[]> all = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> all.set(MainDesktopFrame.getInstance().desktopPane.getAllFrames()));
		return all.get();
	}

	/** The first window on the desktop that is not among before, once its content is set; null after 10 s. */
	public static ChildWindow newWindow(Set<JInternalFrame> before) throws Exception {
		return newWindow(before, 200);
	}

	/** The same, waiting at most tries times 50 ms. */
	public static ChildWindow newWindow(Set<JInternalFrame> before, int tries) throws Exception {
		for (int i = 0; i < tries; i++) {
			for (JInternalFrame f : frames())
				if (!before.contains(f) && f instanceof ChildWindow child && child.content != null) {
					SwingUtilities.invokeAndWait(() -> {});
					return child;
				}
			Thread.sleep(50);
		}
		return null;
	}

	/** The caption a desktop window shows in its title bar. */
	public static String title(ChildWindow window) throws Exception {
		Field bar = ChildWindow.class.getDeclaredField("titleBar");
		bar.setAccessible(true);
		return ((HelpLabel) bar.get(window)).getLabel().getText();
	}

	/** Closes a desktop window as its close button does, through its guard. */
	public static void close(ChildWindow window) throws Exception {
		SwingUtilities.invokeAndWait(window::doDefaultCloseAction);
	}

	/**
	 * Runs the action of the menu entry with this code, as a click does, and returns the title of
	 * the dialog it asks its question in (within 10 s), closing the dialog unanswered.
	 */
	public static String question(int code) throws Exception {
		MenuItem entry = MenuItem.findByCode(MenuBuilder.mainMenuPlus(), code);
		if (entry == null)
			fail("no menu entry " + code);
		return question(() -> entry.action.actionPerformed(null));
	}

	/** Runs click on its own thread and returns the title of the dialog it opens, closing it unanswered; fails after 10 s, the click interrupted. */
	public static String question(Runnable click) throws Exception {
		Set<Window> before = new HashSet<>(Arrays.asList(Window.getWindows()));
		Thread clicking = new Thread(click);
		clicking.start();
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (!before.contains(w) && w instanceof Dialog dialog && dialog.isShowing()) {
					String title = dialog.getTitle();
					shown();
					SwingUtilities.invokeAndWait(dialog::dispose);
					clicking.join(5000);
					return title;
				}
			Thread.sleep(50);
		}
		clicking.interrupt();
		clicking.join(5000);
		return fail("no dialog within 10 s" + (clicking.isAlive() ? ", and the click still runs" : ""));
	}

	/**
	 * Opens a tab of the window from its "+" with a real click of the mouse, with the window in front
	 * of any other: the menu of tabs opens at the pointer.
	 */
	public static void openTab(String title, ChildWindow window, javax.swing.JTabbedPane tabs) throws Exception {
		AtomicReference<java.awt.Point> plus = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
			window.toFront();
			Component button = tabs.getTabComponentAt(tabs.getTabCount() - 1);
			java.awt.Point at = button.getLocationOnScreen();
			plus.set(new java.awt.Point(at.x + button.getWidth() / 2, at.y + button.getHeight() / 2));
		});
		java.awt.Robot robot = new java.awt.Robot();
		robot.mouseMove(plus.get().x, plus.get().y);
		robot.waitForIdle();
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		AbstractButton item = null;
		for (int i = 0; i < 100 && item == null; i++) {
			Thread.sleep(50);
			item = button(title);
		}
		if (item == null)
			fail("no menu of tabs with " + title);
		SwingUtilities.invokeAndWait(item::doClick);
	}

	/** The first showing button or menu entry with this text in any window; null if none. */
	public static AbstractButton button(String text) {
		for (Window w : Window.getWindows())
			if (w.isShowing()) {
				AbstractButton found = find(w, AbstractButton.class, b -> b.isShowing() && text.equals(b.getText()));
				if (found != null)
					return found;
			}
		return null;
	}

	/** The first component of this type that wanted accepts, in component or among its children, depth first; null if none. */
	public static <T> T find(Component component, Class<T> type, Predicate<? super T> wanted) {
		if (type.isInstance(component) && wanted.test(type.cast(component)))
			return type.cast(component);
		if (component instanceof Container container)
			for (Component child : container.getComponents()) {
				T found = find(child, type, wanted);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Waits (5 s at most) until each thread showing a modal dialog has entered the dialog's loop.
	 * Dialog.show makes the dialog visible before it sets that loop, so a dialog shown off the event
	 * thread and closed in between is hidden while its show waits on, and never returns.
	 */
	static void shown() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			boolean entering = false;
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
				for (StackTraceElement frame : stack) {
					if (frame.getClassName().equals("java.awt.WaitDispatchSupport") && frame.getMethodName().equals("enter"))
						break;
					if (frame.getClassName().equals("java.awt.Dialog") && frame.getMethodName().equals("show")) {
						entering = true;
						break;
					}
				}
			if (!entering)
				return;
			Thread.sleep(50);
		}
	}

	/** Runs action on the event thread and returns the newest dialog that it opens (one not showing before) and wanted accepts; fails after seconds. */
	public static JDialog awaitDialog(Runnable action, Predicate<JDialog> wanted, int seconds) throws InterruptedException {
		Set<Window> before = new HashSet<>();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				before.add(w);
		SwingUtilities.invokeLater(action);
		for (int i = 0; i < seconds * 20; i++) {
			Window[] windows = Window.getWindows();
			for (int newest = windows.length - 1; newest >= 0; newest--)
				if (windows[newest] instanceof JDialog dialog && !before.contains(dialog) && dialog.isShowing() && wanted.test(dialog)) {
					shown();
					return dialog;
				}
			Thread.sleep(50);
		}
		return fail("no new dialog within " + seconds + " s");
	}

	/** What a dialog that action opens shows (the first component of its content: an option pane, a file chooser) when it is of this type; fails after 10 s. */
	public static <T> T awaitDialog(Class<T> type, Runnable action) throws InterruptedException {
		return awaitDialog(type, action, 10);
	}

	/** The same, failing after seconds. */
	public static <T> T awaitDialog(Class<T> type, Runnable action, int seconds) throws InterruptedException {
		JDialog dialog = awaitDialog(action, shown -> shown.getContentPane().getComponentCount() > 0 && type.isInstance(shown.getContentPane().getComponent(0)), seconds);
		return type.cast(dialog.getContentPane().getComponent(0));
	}
}
