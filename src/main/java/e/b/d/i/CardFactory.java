package e.b.d.i;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/** Hands out pooled {@link Card}s, all told of their events through one listener. Blocked cards show the brick. */
public class CardFactory {
    private final Drawable brick;
    private final Card.Listener listener;
    private final Pool<Card> pool;

    /** block, image, ice and bombRegion are the looks a new pooled card starts with. */
    public CardFactory (final Drawable block, final Drawable image, final Drawable ice, Drawable brick,
            final TextureRegion bombRegion, Card.Listener listener) {
        this.brick = brick;
        this.listener = listener;
        this.pool = new Pool<Card>() {
            @Override
            protected Card newObject () {
                return new Card(block, image, ice, bombRegion);
            }
        };
    }

    /** A card in its first state; a color above 0 makes it a bomb of that many seconds. */
    public Card create (Drawable block, Drawable image, Drawable pikachu, Drawable ice, TextureRegion bombRegion,
            int color, int kind, boolean blocked) {
        Card card = pool.obtain();
        card.remove();
        card.clearActions();
        card.clearListeners();
        card.setScale(1);
        card.setRotation(0);
        card.setColor(Color.WHITE);
        card.setVisible(true);
        card.cell = null;
        card.setListener(listener);
        if (blocked) {
            card.set(brick, null, null, ice, bombRegion, color, kind);
        } else {
            card.set(block, image, pikachu, ice, bombRegion, color, kind);
        }
        return card;
    }

    public void freeAll (Array<Card> cards) {
        pool.freeAll(cards);
    }
}
