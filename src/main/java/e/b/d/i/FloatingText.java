package e.b.d.i;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Pool;

/** A pooled label that floats over the board: points, penalties and the intro texts. */
public class FloatingText extends Label implements Pool.Poolable {

    public FloatingText (Skin skin) {
        super("", skin);
        // Takes no touches, so a click goes to the card under it.
        setTouchable(Touchable.disabled);
    }

    @Override
    public void reset () {
        clearActions();
        setColor(Color.WHITE);
    }
}
