package e.b.d.i;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import pikachu.obj.Board;
import pikachu.obj.Cell;

/** A piece on the board: its block, its image (the pikachu image while selected) and the looks of its kind. It
 * listens to the {@link Board} and acts only on the callbacks that name its own cell. A bomb card runs an
 * {@link ArcEffect} fuse around itself and tells its {@link Listener} when the fuse has burnt down. */
public class Card extends Group implements Board.BoardListener {
    /** Side of a card in board units. */
    static final float SIZE = 96;
    /** Distance between the card edge and its image. */
    private static final float INSET = 14;
    /** Kind bits of an iced card. */
    static final int ICE = 0x02000000;
    /** Kind bits of a chocolate card. */
    static final int CHOCOLATE = 0x04000000;
    private static final Color CHOCOLATE_TINT = new Color(0.45f, 0.25f, 0.1f, 1);

    /** The board cell this card stands on. */
    public Cell cell;
    /** Where a slide asked by the board takes the card; it becomes {@link #cell} on {@link #onSlideDone()}. */
    private Cell target;
    private Drawable block;
    private Drawable image;
    private Drawable pikachu;
    private Drawable ice;
    private TextureRegion bombRegion;
    private int kind;
    private boolean selected;
    private boolean shadow;
    private ArcEffect fuse;
    private Listener listener;

    public Card (Drawable block, Drawable image, Drawable ice, TextureRegion bombRegion) {
        set(block, image, image, ice, bombRegion, 0, 0);
        setSize(SIZE, SIZE);
        setOrigin(SIZE / 2, SIZE / 2);
    }

    /** Gives the card new looks; a color above 0 makes it a bomb that bursts after that many seconds. */
    void set (Drawable block, Drawable image, Drawable pikachu, Drawable ice, TextureRegion bombRegion, int color,
            int kind) {
        this.block = block;
        this.image = image;
        this.pikachu = pikachu;
        this.ice = ice;
        this.bombRegion = bombRegion;
        this.kind = kind;
        this.selected = false;
        this.target = null;
        setFuse(color);
    }

    public void setListener (Listener listener) {
        this.listener = listener;
    }

    public void setShadow (boolean shadow) {
        this.shadow = shadow;
    }

    /** True while ice or chocolate holds the card. */
    public boolean isLocked () {
        return kind != 0;
    }

    public void select () {
        selected = true;
    }

    public void deselect () {
        selected = false;
    }

    /** Keeps the card turning at speed degrees a second. */
    public void setAngleState (int speed, boolean clockwise) {
        addAction(Actions.forever(Actions.rotateBy(clockwise ? -speed : speed, 1)));
    }

    /** Stops the fuse and fills it again. */
    public void reset () {
        if (fuse != null) {
            fuse.reset();
        }
    }

    /** Starts the fuse, or resumes it where it was held. */
    public void startFuse () {
        if (fuse != null) {
            fuse.start();
        }
    }

    /** Holds the fuse where it is. */
    public void holdFuse () {
        if (fuse != null) {
            fuse.stop();
        }
    }

    /** Breaks the ice as the board would. */
    public void breakIce (Cell cell) {
        onCellBroken(cell);
    }

    /** Puts the ice back after {@link #breakIce(Cell)}. */
    public void restoreIce () {
        kind = ICE;
    }

    private void setFuse (int seconds) {
        if (fuse != null) {
            fuse.remove();
            fuse = null;
        }
        if (seconds > 0) {
            fuse = new ArcEffect(bombRegion, null, 10, 10);
            fuse.setDuration(seconds);
            fuse.setListener(new ArcEffect.Listener() {
                @Override
                public void onFinished () {
                    listener.onExplode(Card.this);
                }
            });
            fuse.reset();
            fuse.start();
            addActor(fuse);
        }
    }

    @Override
    protected void drawChildren (Batch batch, float parentAlpha) {
        Color color = getColor();
        float alpha = color.a * parentAlpha;
        if (shadow) {
            batch.setColor(0, 0, 0, 0.3f * alpha);
            block.draw(batch, 6, -6, getWidth(), getHeight());
        }
        batch.setColor(color.r, color.g, color.b, alpha);
        block.draw(batch, 0, 0, getWidth(), getHeight());
        if (image != null) {
            (selected ? pikachu : image).draw(batch, INSET, INSET, getWidth() - INSET * 2, getHeight() - INSET * 2);
        }
        if (kind == ICE) {
            ice.draw(batch, 0, 0, getWidth(), getHeight());
        } else if (kind == CHOCOLATE) {
            batch.setColor(CHOCOLATE_TINT.r, CHOCOLATE_TINT.g, CHOCOLATE_TINT.b, alpha);
            ice.draw(batch, 0, 0, getWidth(), getHeight());
        }
        batch.setColor(color.r, color.g, color.b, alpha);
        super.drawChildren(batch, parentAlpha);
    }

    // === Board callbacks, each for this card's own cell only ================

    @Override
    public boolean onStateChanged (Cell cell, int state, boolean clockwise) {
        if (!cell.equals(this.cell)) {
            return false;
        }
        setAngleState(state, clockwise);
        return true;
    }

    /** Moves toward dest; {@link #cell} keeps the old position until the slide is done, as later moves of the same
     * slide still name old positions. */
    @Override
    public boolean onPathFound (Cell src, Cell dest, Interpolation interpolation) {
        if (!src.equals(cell)) {
            return false;
        }
        target = new Cell(dest);
        Vector2 position = listener.cellPosition(dest);
        addAction(Actions.moveTo(position.x, position.y, 0.3f, interpolation));
        return true;
    }

    @Override
    public boolean onAngleChanged (Cell cell, int angle) {
        if (!cell.equals(this.cell)) {
            return false;
        }
        addAction(Actions.rotateTo(angle, 0.3f));
        return true;
    }

    @Override
    public boolean onColorChanged (Cell cell, int color) {
        if (!cell.equals(this.cell)) {
            return false;
        }
        setFuse(color);
        return true;
    }

    @Override
    public boolean onCellUsed (Cell cell) {
        if (!cell.equals(this.cell)) {
            return false;
        }
        kind = CHOCOLATE;
        return true;
    }

    /** Shows the hint: the card swells three times. */
    @Override
    public boolean onHint (Cell cell) {
        if (!cell.equals(this.cell)) {
            return false;
        }
        addAction(Actions.repeat(3, Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.2f), Actions.scaleTo(1, 1, 0.2f))));
        return true;
    }

    @Override
    public void onSlideDone () {
        if (target != null) {
            cell = target;
            target = null;
        }
    }

    @Override
    public boolean onCellBroken (Cell cell) {
        if (!cell.equals(this.cell)) {
            return false;
        }
        kind = 0;
        listener.onBreak(this);
        return true;
    }

    /** Told of what happens to a card. */
    public interface Listener {
        /** The card's fuse has burnt down. */
        void onExplode (Card card);

        /** The card's ice or chocolate was broken. */
        void onBreak (Card card);

        /** Where a card standing on cell is drawn. */
        Vector2 cellPosition (Cell cell);
    }
}
