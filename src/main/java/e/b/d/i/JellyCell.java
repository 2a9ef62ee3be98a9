package e.b.d.i;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import pikachu.obj.Board;
import pikachu.obj.Cell;

/** The jelly under one board cell. Eating a piece on a side-one cell clears it. */
public class JellyCell extends Actor implements Board.EatListener {
    /** The board cell this jelly lies on. */
    public Cell cell;
    private final TextureRegion jelly2;
    private final TextureRegion jelly1;
    private TextureRegion region;

    public JellyCell (TextureRegion jelly2, TextureRegion jelly1) {
        this.jelly2 = jelly2;
        this.jelly1 = jelly1;
        this.region = jelly2;
        setSize(jelly1.getRegionWidth(), jelly1.getRegionHeight());
    }

    /** Side-one jelly, which eating clears, shows jelly1; any other shows jelly2. */
    public void setJellyLevel (boolean isSideOne) {
        region = isSideOne ? jelly1 : jelly2;
    }

    /** Takes the eat on its own cell and clears the jelly from view. */
    @Override
    public boolean accepts (Cell cell) {
        if (!cell.equals(this.cell)) {
            return false;
        }
        setVisible(false);
        return true;
    }

    @Override
    public boolean isOrigin (Cell cell) {
        return cell.equals(this.cell);
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(region, getX(), getY(), getWidth(), getHeight());
    }
}
