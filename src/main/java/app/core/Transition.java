package app.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** Fades the current screen to black, runs a callback and fades the screen then shown back in. It also holds
 * whether the back key is blocked. */
public class Transition extends Image {
    private static final float FADE = 0.25f;
    private boolean blocked;

    public Transition (Skin skin) {
        super(skin.newDrawable("white", Color.BLACK));
    }

    public void runAfter (final Callback callback) {
        cover();
        clearActions();
        getColor().a = 0;
        addAction(Actions.sequence(Actions.fadeIn(FADE), Actions.run(new Runnable() {
            @Override
            public void run () {
                callback.run();
                cover();
            }
        }), Actions.fadeOut(FADE), Actions.removeActor()));
    }

    /** Lays the fade over the whole screen now shown. */
    private void cover () {
        Stage stage = (Stage)App.instance.getScreen();
        setSize(stage.getWidth(), stage.getHeight());
        stage.addActor(this);
    }

    /** While blocked the back key does nothing. */
    public void setBlocked (boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlocked () {
        return blocked;
    }
}
