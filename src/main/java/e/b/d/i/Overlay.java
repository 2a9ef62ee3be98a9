/*
 * A group that covers the stage, paints one drawable across its whole area tinted by its colour,
 * then draws its children over it; show sizes it to the stage and adds it, and setDismissListener
 * swaps the dismiss listener so only one is attached.
 */
package e.b.d.i;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/** A layer that dims the whole stage and holds what is shown over it; a touch anywhere reaches its dismiss
 * listener. */
public class Overlay extends Group {
    private final Drawable drawable;
    private EventListener dismissListener;

    public Overlay (Drawable drawable) {
        this.drawable = drawable;
    }

    public void setDismissListener (EventListener listener) {
        if (dismissListener != null) {
            removeListener(dismissListener);
        }
        dismissListener = listener;
        addListener(listener);
    }

    public void show (Stage stage) {
        setSize(stage.getWidth(), stage.getHeight());
        stage.addActor(this);
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        drawable.draw(batch, getX(), getY(), getWidth(), getHeight());
        // Children are drawn after the backdrop so they appear above the dimming.
        super.draw(batch, parentAlpha);
    }
}
