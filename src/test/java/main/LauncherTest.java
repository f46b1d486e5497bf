/*
 * End-to-end UI checks: a full launcher start served by the local StubServer, and a drag of
 * OWFrameBar, both working on the shared OWLauncher.FRAME.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import main.core.OWModel;
import main.core.OWModelTest;
import main.ui.MainPanel;

class LauncherTest {

	@Test
	void startShowsTheMainPanelWithWhatTheModelFinds() throws Exception {
		OWModelTest.startStubServer();
		OWLauncher.main(new String[0]);
		OWModelTest.await(() -> OWLauncher.FRAME.isVisible());
		// The title holds two spaces between the name and the version.
		assertEquals("Open Wow Launcher  0.22", OWLauncher.FRAME.getTitle());
		// checkTime of the folder's OWLauncher.properties
		assertEquals(30, new OWModel().getCheckTime());
		// The main panel is found as the CENTER component of the content pane's BorderLayout.
		MainPanel panel = (MainPanel) ((BorderLayout) OWLauncher.FRAME.getContentPane().getLayout())
				.getLayoutComponent(BorderLayout.CENTER);
		// "x3" is the XP rate the main page serves. Its appearance in a label proves a model event
		// crossed to the Swing thread.
		OWModelTest.await(() -> Arrays.stream(panel.getComponents())
				.anyMatch(c -> c instanceof JLabel label && "x3".equals(label.getText())));
	}

	@Test
	void draggingTheFrameBarMovesTheFrame() {
		OWFrameBar bar = new OWFrameBar();
		Point start = OWLauncher.FRAME.getLocation();
		bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, start.x + 5, start.y + 5, 1, false,
				MouseEvent.BUTTON1));
		bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_DRAGGED, 0, 0, 55, 45, start.x + 55, start.y + 45, 1, false,
				MouseEvent.BUTTON1));
		// The press at (5, 5) inside the bar and the drag to screen point start+(55, 45) give a
		// location of (start.x+55−5, start.y+45−5), that is start+(50, 40).
		assertEquals(new Point(start.x + 50, start.y + 40), OWLauncher.FRAME.getLocation());
	}
}
