package e.b.d.i;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/** The backdrop image behind a screen. */
public class Background extends Image {

    public Background (Texture texture) {
        super(texture);
    }
}
