package app.game.marathon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import app.core.App;

/** A screen that is its own stage, of a fixed virtual size: the 12 x 8 board of 96-unit cells with the HUD above
 * and below it. The back and escape keys call {@link #onBack()} unless the transition blocks them. */
public class BaseScreen extends Stage implements Screen {
    public static final float WIDTH = 1280;
    public static final float HEIGHT = 1024;

    protected App app = App.instance;
    private final Anchor anchor = new Anchor();

    public BaseScreen () {
        super(new FitViewport(WIDTH, HEIGHT));
    }

    /** Places the actors; subclasses add theirs. */
    protected void layout () {
    }

    /** Starts placing an actor; see {@link Anchor}. */
    protected Anchor anchor (Actor actor) {
        anchor.actor = actor;
        anchor.x = actor.getX();
        anchor.y = actor.getY();
        return anchor;
    }

    /** Goes back to the level select. */
    protected void onBack () {
        app.setScreen(app.levelSelect);
    }

    @Override
    public boolean keyDown (int keycode) {
        if ((keycode == Keys.BACK || keycode == Keys.ESCAPE) && !app.transition.isBlocked()) {
            onBack();
            return true;
        }
        return super.keyDown(keycode);
    }

    @Override
    public void show () {
        Gdx.input.setInputProcessor(this);
    }

    @Override
    public void render (float delta) {
        ScreenUtils.clear(0, 0, 0, 1);
        act(delta);
        draw();
    }

    @Override
    public void resize (int width, int height) {
        getViewport().update(width, height, true);
    }

    @Override
    public void pause () {
    }

    @Override
    public void resume () {
    }

    @Override
    public void hide () {
    }

    /** Puts an actor against the stage edges or beside another actor; on each axis the last call wins, and
     * {@link #done()} moves the actor there. */
    protected class Anchor {
        private Actor actor;
        private float x;
        private float y;

        public Anchor top (float margin) {
            y = getHeight() - actor.getHeight() - margin;
            return this;
        }

        public Anchor bottom (float margin) {
            y = margin;
            return this;
        }

        public Anchor left (float margin) {
            x = margin;
            return this;
        }

        public Anchor right (float margin) {
            x = getWidth() - actor.getWidth() - margin;
            return this;
        }

        public Anchor rightOf (Actor other, float gap) {
            x = other.getRight() + gap;
            return this;
        }

        public Anchor centerX () {
            x = (getWidth() - actor.getWidth()) / 2;
            return this;
        }

        public void done () {
            actor.setPosition(x, y);
        }
    }
}
