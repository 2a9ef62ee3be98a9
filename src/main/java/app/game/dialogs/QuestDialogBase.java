/*
 * A titled dialog with a text label and one play button; every result goes straight to onStart,
 * which subclasses must provide.
 */
package app.game.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** Tells the goal of a level; its Start button calls {@link #onStart(Object)}. */
public abstract class QuestDialogBase extends Dialog {
    private final Label text;

    public QuestDialogBase (String title, Skin skin) {
        super(title, skin);
        padTop(50);
        text = new Label("", skin);
        getContentTable().add(text).pad(30);
        // Boolean.TRUE is the object onStart receives when this button is clicked.
        button(new Button(skin, "play"), Boolean.TRUE);
    }

    public void setText (String message) {
        text.setText(message);
    }

    @Override
    protected void result (Object object) {
        onStart(object);
    }

    protected abstract void onStart (Object result);
}
