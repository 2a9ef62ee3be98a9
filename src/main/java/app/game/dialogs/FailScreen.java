/*
 * A dialog showing why a level was lost, with a retry and a level-select button. The object tied
 * to the clicked button picks which of the empty hooks runs; subclasses fill those hooks in.
 */
package app.game.dialogs;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** Tells why a level was lost; Retry plays it again, the level button goes to the level select. */
public class FailScreen extends Dialog {
    private static final String RETRY = "retry";
    private final Label text;

    public FailScreen (Skin skin) {
        super("", skin);
        text = new Label("", skin);
        getContentTable().add(text).pad(30);
        button(new Button(skin, "replay"), RETRY);
        button(new Button(skin, "level"), "level");
    }

    public Dialog showMessage (Stage stage, String message) {
        text.setText(message);
        onFailStart();
        return show(stage);
    }

    @Override
    protected void result (Object object) {
        // Identity works since the same RETRY constant was handed to button; every other result,
        // the level button's included, goes to level select.
        if (object == RETRY) {
            onRetry();
        } else {
            onLevelSelect();
        }
    }

    protected void onFailStart () {
    }

    protected void onRetry () {
    }

    protected void onLevelSelect () {
    }
}
