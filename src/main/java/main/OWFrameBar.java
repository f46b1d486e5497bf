package main;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import main.support.LanguageSupport;

/**
 * The title bar of the undecorated frame on Windows: the frame's title, a minimise and a close
 * button, and dragging the bar moves the frame.
 */
public class OWFrameBar extends JPanel {

	public OWFrameBar() {
		super(new BorderLayout());
		add(new JLabel(OWLauncher.FRAME.getTitle()), BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		JButton minimize = new JButton(LanguageSupport.MINIMIZE);
		minimize.addActionListener(e -> OWLauncher.FRAME.setState(Frame.ICONIFIED));
		buttons.add(minimize);
		JButton close = new JButton(LanguageSupport.CLOSE);
		// a closing event, so that the frame's own close rule applies
		close.addActionListener(e -> OWLauncher.FRAME
				.dispatchEvent(new WindowEvent(OWLauncher.FRAME, WindowEvent.WINDOW_CLOSING)));
		buttons.add(close);
		add(buttons, BorderLayout.EAST);

		MouseAdapter drag = new MouseAdapter() {
			private Point pressed;

			@Override
			public void mousePressed(MouseEvent e) {
				this.pressed = e.getPoint();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				OWLauncher.FRAME.setLocation(e.getXOnScreen() - this.pressed.x, e.getYOnScreen() - this.pressed.y);
			}
		};
		addMouseListener(drag);
		addMouseMotionListener(drag);
	}
}
