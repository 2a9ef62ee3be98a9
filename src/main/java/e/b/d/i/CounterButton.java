/*
 * A button with a count badge in one group, sized to the packed button; its origin at the centre
 * makes the scale actions grow and shrink about the middle.
 */
package e.b.d.i;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** A button with a badge counting how many uses are left. It pops in and shrinks away about its centre. */
public class CounterButton extends Group {
    public Button button;
    private final Label count;

    public CounterButton (Skin skin, String buttonStyle, String labelStyle) {
        button = new Button(skin, buttonStyle);
        button.pack();
        count = new Label("", skin, labelStyle);
        addActor(button);
        addActor(count);
        setSize(button.getWidth(), button.getHeight());
        setOrigin(getWidth() / 2, getHeight() / 2);
    }

    public void setCount (int n) {
        count.setText(String.valueOf(n));
        // The label is packed to the new text, then put in the top-right corner: an 80 x 80 group
        // and a 20 x 24 label give (60, 56).
        count.pack();
        count.setPosition(getWidth() - count.getWidth(), getHeight() - count.getHeight());
    }

    public void refresh () {
        // Clearing first stops a running hide, so the new scale starts from wherever it had
        // reached.
        clearActions();
        addAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut));
    }

    public void hide () {
        clearActions();
        addAction(Actions.scaleTo(0, 0, 0.3f));
    }
}
