/*
 * Draws one drawable centred in a card-sized box, scaled and tinted by the actor, and hands itself
 * back to the pool set by setPool when removed; reset undoes what actions may have changed.
 */
package e.b.d.i;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pool;

/** One image of the trail left along a match path, centred in its cell. It goes back to its pool once removed. */
public class MatchEffect extends Actor implements Pool.Poolable {
    private final Drawable drawable;
    private Pool<MatchEffect> pool;

    public MatchEffect (Drawable drawable) {
        this.drawable = drawable;
        setSize(Card.SIZE, Card.SIZE);
        setOrigin(Card.SIZE / 2, Card.SIZE / 2);
    }

    public void setPool (Pool<MatchEffect> pool) {
        this.pool = pool;
    }

    /**
     * Every call frees the actor, so setPool must have been called first or this throws on the
     * null pool.
     */
    @Override
    public boolean remove () {
        boolean removed = super.remove();
        pool.free(this);
        return removed;
    }

    @Override
    public void reset () {
        clearActions();
        setColor(Color.WHITE);
        setScale(1);
        setRotation(0);
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // The drawn size is the drawable's minimum size times the scale, not the box: a 40-wide
        // drawable at scale 0.5 is drawn 20 wide, (width - 20) / 2 in from the left.
        float width = drawable.getMinWidth() * getScaleX();
        float height = drawable.getMinHeight() * getScaleY();
        drawable.draw(batch, getX() + (getWidth() - width) / 2, getY() + (getHeight() - height) / 2, width, height);
    }
}
