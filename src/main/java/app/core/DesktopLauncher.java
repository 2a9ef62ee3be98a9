/*
 * Desktop entry point: opens a window titled Pairs that runs App.
 */
package app.core;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/** Starts the game in a desktop window. */
public class DesktopLauncher {

    public static void main (String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Pairs");
        // 960 x 768 has the same 5:4 ratio as the 1280 x 1024 virtual screen.
        config.setWindowedMode(960, 768);
        new Lwjgl3Application(new App(), config);
    }
}
