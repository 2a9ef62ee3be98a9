package e.b.d.i;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** Plays a pooled particle effect at its position; once the effect is complete it calls {@link #onFinish()}, leaves
 * the stage and frees the effect. */
public class EffectActor extends Actor {
    private final PooledEffect effect;

    public EffectActor (PooledEffect effect) {
        this.effect = effect;
        effect.start();
    }

    @Override
    public void act (float delta) {
        super.act(delta);
        effect.setPosition(getX(), getY());
        effect.update(delta);
        if (effect.isComplete()) {
            onFinish();
            remove();
            effect.free();
        }
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        effect.draw(batch);
    }

    /** Called once the effect is complete. */
    protected void onFinish () {
    }
}
