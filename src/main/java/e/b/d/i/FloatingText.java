package e.b.d.i;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Pool;

/** A pooled label that floats over the board: points, penalties and the intro texts. */
public class FloatingText extends Label implements Pool.Poolable {

    public FloatingText (Skin skin) {
        super("", skin);
    }

    @Override
    public void reset () {
        clearActions();
        setColor(Color.WHITE);
    }
}
