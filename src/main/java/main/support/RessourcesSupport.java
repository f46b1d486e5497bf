/*
 * Holds the application icon, loaded from the classpath root, which MainPanel uses for its tray
 * icon.
 */
package main.support;

import java.awt.Image;
import java.awt.Toolkit;

public class RessourcesSupport {

	// a blank placeholder
	public static final Image APP_ICON = Toolkit.getDefaultToolkit()
			.getImage(RessourcesSupport.class.getResource("/app_icon.png"));
}
