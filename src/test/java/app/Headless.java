package app;

import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;

import java.nio.IntBuffer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;

import app.core.App;

/** Starts libGDX once without a display, with a mocked GL20 that reports every shader as compiled, and the real
 * {@link App} on top of it with fresh settings. */
public final class Headless {
    private Headless () {
    }

    public static synchronized void gdx () {
        if (Gdx.app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.updatesPerSecond = -1;
            new HeadlessApplication(new ApplicationAdapter() {
            }, config);
            Gdx.gl = Gdx.gl20 = mock(GL20.class, invocation -> {
                String name = invocation.getMethod().getName();
                if (name.equals("glCreateShader") || name.equals("glCreateProgram")) {
                    return 1;
                }
                if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                    int what = invocation.getArgument(1);
                    if (what == GL20.GL_COMPILE_STATUS || what == GL20.GL_LINK_STATUS) {
                        ((IntBuffer)invocation.getArgument(2)).put(0, 1);
                    }
                }
                return RETURNS_DEFAULTS.answer(invocation);
            });
        }
    }

    /** A new app as the launcher starts it, on the level select, with no saved progress. */
    public static App app () {
        gdx();
        Gdx.app.getPreferences("app.settings").clear();
        App app = new App();
        app.create();
        return app;
    }

    /** A mouse click on the middle of the actor, through the stage's input handling. */
    public static void click (Stage stage, Actor actor) {
        stage.getViewport().update((int)stage.getWidth(), (int)stage.getHeight(), true);
        Array<Actor> line = new Array<Actor>();
        for (Actor a = actor; a != null; a = a.getParent()) {
            line.insert(0, a);
        }
        for (Actor a : line) {
            if (a instanceof Layout) {
                ((Layout)a).validate();
            }
        }
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        stage.stageToScreenCoordinates(point);
        stage.touchDown((int)point.x, (int)point.y, 0, 0);
        stage.touchUp((int)point.x, (int)point.y, 0, 0);
    }

    /** Runs the stage for the given seconds in small steps. */
    public static void run (Stage stage, float seconds) {
        for (float t = 0; t < seconds; t += 0.1f) {
            stage.act(0.1f);
        }
    }
}
