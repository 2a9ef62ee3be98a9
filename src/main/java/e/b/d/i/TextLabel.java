package e.b.d.i;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/** A caption and its value in the HUD. It slides down from above the top edge of the stage and back up. */
public class TextLabel extends Table {
    /** Gap between the shown label and the top edge of the stage. */
    public static final float TOP = 20;
    private final Label value;

    public TextLabel (Skin skin, String caption) {
        super(skin);
        add(new Label(caption, skin)).padRight(10);
        value = add(new Label("", skin)).getActor();
        pack();
    }

    public void setText (String text) {
        value.setText(text);
        pack();
    }

    public void show (Stage stage) {
        clearActions();
        addAction(Actions.moveTo(getX(), stage.getHeight() - getHeight() - TOP, 0.5f, Interpolation.swingOut));
    }

    public void hide (Stage stage) {
        clearActions();
        addAction(Actions.moveTo(getX(), stage.getHeight(), 0.3f));
    }
}
