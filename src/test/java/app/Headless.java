package app;

import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;

import java.nio.IntBuffer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;


/** Starts libGDX once without a display, with a mocked GL20 that reports every shader as compiled. */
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
}
