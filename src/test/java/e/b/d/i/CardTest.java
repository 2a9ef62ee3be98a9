/*
 * Builds a CardFactory card on every occupied cell of a test board and registers each as a board
 * listener. After Board.eatPair the tests check that the cards follow slides and break ice, and
 * that a JellyCell hides. The test class is itself the cards' listener and records onExplode and
 * onBreak calls in exploded and broken. JUnit renews both lists per test because it makes a new
 * instance for each.
 */
package e.b.d.i;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.Headless;
import pikachu.obj.Board;
import pikachu.obj.BoardTest;
import pikachu.obj.Cell;
import pikachu.obj.EatType;

/** Cards and jelly cells driven by a board, joined as the screens join them. */
class CardTest implements Card.Listener {
    static TextureRegion region;
    static final Drawable drawable = new BaseDrawable();
    final Array<Card> exploded = new Array<Card>();
    final Array<Card> broken = new Array<Card>();
    final CardFactory factory = new CardFactory(drawable, drawable, drawable, drawable, region, this);

    @BeforeAll
    static void gdx () {
        Headless.gdx();
        // A blank 96 by 96 texture; Headless.gdx must run first since creating a Texture goes
        // through the mocked GL.
        region = new TextureRegion(new Texture(new Pixmap(96, 96, Pixmap.Format.RGBA8888)));
    }

    public void onExplode (Card card) {
        exploded.add(card);
    }

    public void onBreak (Card card) {
        broken.add(card);
    }

    public Vector2 cellPosition (Cell cell) {
        // 96 units per cell, column to x and row to y, matching the positions cards() gives.
        return new Vector2(cell.col * 96, cell.row * 96);
    }

    /** A card on every occupied cell, listening to the board. */
    Array<Card> cards (Board board) {
        Array<Card> cards = new Array<Card>();
        for (int r = 0; r < board.getRows(); r++) {
            for (int c = 0; c < board.getCols(); c++) {
                if (board.isOccupied(r, c)) {
                    Card card = factory.create(drawable, drawable, drawable, drawable, region, board.getColorAt(r, c),
                            board.getKindAt(r, c), false);
                    card.cell = new Cell(r, c);
                    card.setPosition(c * 96, r * 96);
                    board.addListener(card);
                    cards.add(card);
                }
            }
        }
        return cards;
    }

    Card at (Array<Card> cards, int row, int col) {
        for (int i = 0; i < cards.size; i++) {
            if (cards.get(i).cell.equals(new Cell(row, col))) {
                return cards.get(i);
            }
        }
        return null;
    }

    @Test
    void slidingCardsEachEndOnTheirNewCell () {
        Board board = BoardTest.board("......", ".BCDE.", ".FGHI.", ".AJKA.", "......");
        Array<Card> cards = cards(board);
        ObjectIntMap<Card> ids = new ObjectIntMap<Card>();
        for (Card card : cards) {
            ids.put(card, board.getIdAt(card.cell.row, card.cell.col));
        }
        Card a = at(cards, 3, 1);
        Card b = at(cards, 3, 4);
        // The eaten pair stops listening and leaves the list, so only the cards that stay are
        // driven and checked.
        board.removeListener(a);
        board.removeListener(b);
        cards.removeValue(a, true);
        cards.removeValue(b, true);
        // In column 1, B, F and A stand at rows 1 to 3; with A eaten, Down slides F to row 3 and B
        // to row 2, leaving (1,1) empty.
        board.eatPair(a.cell, b.cell, EatType.Down);

        for (Card card : cards) {
            // One second of act is taken as enough for each card to finish its slide onto its new
            // cell.
            card.act(1);
            assertEquals(ids.get(card, -1), board.getIdAt(card.cell.row, card.cell.col), "" + card.cell);
            assertEquals(cellPosition(card.cell), new Vector2(card.getX(), card.getY()));
            // Finding this same card at its cell shows no two cards ended on one cell.
            assertSame(card, at(cards, card.cell.row, card.cell.col));
        }
        assertEquals(2, at(cards, 2, 1).cell.row);
        assertNull(at(cards, 1, 1));
    }

    @Test
    void bombExplodesWhenItsFuseBurnsDownUnlessHeld () {
        Card bomb = factory.create(drawable, drawable, drawable, drawable, region, 2, 0, false);
        bomb.act(1.5f);
        assertEquals(0, exploded.size);
        bomb.holdFuse();
        // Held for five seconds, far beyond the 0.6 that sets it off later, so time spent held
        // adds nothing to the burn.
        bomb.act(5);
        assertEquals(0, exploded.size);
        bomb.startFuse();
        bomb.act(0.6f);
        assertEquals(1, exploded.size);
        assertSame(bomb, exploded.first());

        // a fuse drawn with a highlight leaves the batch colour as it found it
        ArcEffect fuse = new ArcEffect(region, region, 10, 10);
        fuse.start();
        fuse.act(1);
        SpriteBatch batch = new SpriteBatch();
        batch.begin();
        fuse.draw(batch, 1);
        batch.end();
        assertEquals(Color.WHITE, batch.getColor());
    }

    @Test
    void eatingBesideIceBreaksIt () {
        Board board = BoardTest.board("......", ".aBB..", "......");
        Array<Card> cards = cards(board);
        Card iced = at(cards, 1, 1);
        // Lowercase a marks an iced piece, so it starts locked.
        assertTrue(iced.isLocked());
        board.removeListener(at(cards, 1, 2));
        board.removeListener(at(cards, 1, 3));
        // The eaten pair at (1,2) and (1,3) lies beside the iced card at (1,1).
        board.eatPair(new Cell(1, 2), new Cell(1, 3), EatType.Classic);
        assertFalse(iced.isLocked());
        assertEquals(1, broken.size);
        assertSame(iced, broken.first());
    }

    @Test
    void eatenJellyIsClearedAndLeavesTheBoard () {
        int empty = 0x10000000;
        int[][] grid = { { empty, empty, empty, empty }, { empty, 1, 1, empty }, { empty, empty, empty, empty } };
        int[][] flags = new int[3][4];
        // flags[1][1] = 1 puts jelly under (1,1), the board's only jelly cell.
        flags[1][1] = 1;
        Board board = new Board(3, 4, grid, flags);
        JellyCell jelly = new JellyCell(region, region);
        jelly.cell = new Cell(1, 1);
        jelly.setJellyLevel(true);
        board.addEatListener(jelly);
        board.eatPair(new Cell(1, 1), new Cell(1, 2), EatType.Classic);
        assertFalse(jelly.isVisible());
        assertEquals(0, board.countJellyCells());
        jelly.setVisible(true);
        // Made visible again, the jelly stays shown after a second eat on the same cells, so the
        // board no longer passes that eat to it.
        board.eatPair(new Cell(1, 1), new Cell(1, 2), EatType.Classic);
        assertTrue(jelly.isVisible());
    }
}
