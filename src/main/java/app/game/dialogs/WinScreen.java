/*
 * A dialog for a won level: showWin writes the result text, runs two empty hooks, starts the
 * particle effect and shows itself. While shown, act keeps the effect at the dialog's top centre
 * and advances it, and draw paints it after the dialog. The clicked button's object picks the hook
 * that runs.
 */
package app.game.dialogs;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** Shows the stars and scores of a won level over a burst of stars; Replay, Next and the level button lead on. */
public class WinScreen extends Dialog {
    private static final String REPLAY = "replay";
    private static final String NEXT = "next";
    private final Label text;
    private final ParticleEffect stars;

    public WinScreen (Skin skin, ParticleEffect stars) {
        super("", skin);
        this.stars = stars;
        text = new Label("", skin);
        getContentTable().add(text).pad(30);
        button(new Button(skin, "replay"), REPLAY);
        button(new Button(skin, "play"), NEXT);
        button(new Button(skin, "level"), "level");
    }

    /** best is the best score before this win. */
    public Dialog showWin (Stage stage, int score, int bonus, int best, int stars) {
        // E.g. stars 2, score 1500, bonus 200, best 1800 gives four lines starting "Stars: 2 / 3"
        // and ending "Best: 1800".
        text.setText(String.format("Stars: %d / 3\nScore: %d\nTime bonus: %d\nBest: %d", stars, score, bonus, best));
        onWinStart();
        onWinRecorded();
        this.stars.start();
        return show(stage);
    }

    @Override
    public void act (float delta) {
        super.act(delta);
        // Placed again each frame so the stars follow the dialog as it moves.
        stars.setPosition(getX() + getWidth() / 2, getTop());
        stars.update(delta);
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Drawn after the dialog so the stars sit on top of it.
        stars.draw(batch);
    }

    @Override
    protected void result (Object object) {
        // Compared by identity with the constants handed to button; anything else goes to level
        // select.
        if (object == REPLAY) {
            onReplay();
        } else if (object == NEXT) {
            onNextLevel();
        } else {
            onLevelSelect();
        }
    }

    protected void onWinStart () {
    }

    protected void onWinRecorded () {
    }

    protected void onReplay () {
    }

    protected void onNextLevel () {
    }

    protected void onLevelSelect () {
    }
}
