package com.taltetec.G4100.report.editors;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The sales documents' window (Ventas › Presupuestos...), as the menu opens it. */
class SalesDocumentEditorTest {

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
	}

	/** The first showing button with this text in any window; null if none. */
	static JButton button(String text) {
		for (Window w : Window.getWindows())
			if (w.isShowing()) {
				JButton found = TestDesktop.find(w, JButton.class, b -> b.isShowing() && text.equals(b.getText()));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	void plusTabClickedWithTheMouseOffersTheLinesTabAndAddsIt() throws Exception {
		ChildWindow window = TestDesktop.open(1201);
		ContextMenu editor = (ContextMenu) window.desktop;
		JTabbedPane tabs = editor.getPanel().tabs.getTabbedPane();
		try {
			// The form's sections folded with the arrow under them, so the tab strip is in sight.
			SwingUtilities.invokeAndWait(() -> {
				JScrollPane sections = TestDesktop.find(editor.getPanel().getView(), JScrollPane.class, p -> true);
				java.awt.Container grid = (java.awt.Container) sections.getViewport().getView();
				((JButton) TestDesktop.find(grid.getComponent(grid.getComponentCount() - 1), JButton.class, b -> true)).doClick();
			});
			Thread.sleep(300);
			AtomicReference<Point> plus = new AtomicReference<>();
			SwingUtilities.invokeAndWait(() -> {
				java.awt.Component button = tabs.getTabComponentAt(tabs.getTabCount() - 1);
				Point at = button.getLocationOnScreen();
				plus.set(new Point(at.x + button.getWidth() / 2, at.y + button.getHeight() / 2));
			});
			// A real click of the mouse on "+": the menu of tabs opens at the pointer.
			Robot robot = new Robot();
			robot.mouseMove(plus.get().x, plus.get().y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
			JButton lines = null;
			for (int i = 0; i < 100 && lines == null; i++) {
				Thread.sleep(50);
				lines = button("Lineas");
			}
			assertNotNull(lines, "no menu of tabs with Lineas");
			SwingUtilities.invokeAndWait(lines::doClick);
			boolean added = false;
			for (int i = 0; i < tabs.getTabCount(); i++)
				added |= "Lineas".equals(tabs.getTitleAt(i));
			assertTrue(added);
		} finally {
			TestDesktop.close(window);
		}
	}
}
