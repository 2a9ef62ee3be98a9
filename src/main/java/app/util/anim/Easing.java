package app.util.anim;

import com.badlogic.gdx.math.Interpolation;

/** The interpolations the screens animate with. */
public class Easing {
    /** Slow start and end, as the pause buttons slide in. */
    public static final Interpolation smooth = Interpolation.smooth;
}
