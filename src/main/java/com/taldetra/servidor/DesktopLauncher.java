/*
 * Starts the desktop application through the LWJGL backend, running the JAVAServer game in a 1024
 * by 600 window titled JAVAServer.
 */
package com.taldetra.servidor;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

/**
 * Opens the table's desktop window.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
		cfg.title = "JAVAServer";
		cfg.width = 1024;
		cfg.height = 600;
		new LwjglApplication(new JAVAServer(), cfg);
	}
}
