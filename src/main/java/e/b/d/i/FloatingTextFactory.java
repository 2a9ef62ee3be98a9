package e.b.d.i;

import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Pool;

/** Hands out pooled {@link FloatingText}s in a label style of the skin. */
public class FloatingTextFactory {
    private final Skin skin;
    private final Pool<FloatingText> pool = new Pool<FloatingText>() {
        @Override
        protected FloatingText newObject () {
            return new FloatingText(skin);
        }
    };

    public FloatingTextFactory (Skin skin) {
        this.skin = skin;
    }

    public FloatingText create (String text, String labelStyle) {
        FloatingText floatingText = pool.obtain();
        floatingText.setStyle(skin.get(labelStyle, LabelStyle.class));
        floatingText.setText(text);
        floatingText.pack();
        return floatingText;
    }

    /** Takes the text off the stage and back into the pool. */
    public void free (FloatingText text) {
        text.remove();
        pool.free(text);
    }
}
