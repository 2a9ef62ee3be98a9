package e.b.d.i;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** The HUD clock: a {@link TextLabel} showing seconds as minutes and seconds. */
public class ProgressBar extends TextLabel {

    public ProgressBar (Skin skin) {
        super(skin, "Time:");
        setProgress(0);
    }

    public void setProgress (float seconds) {
        int total = Math.max(0, MathUtils.ceil(seconds));
        setText(String.format("%d:%02d", total / 60, total % 60));
    }
}
