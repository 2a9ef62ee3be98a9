package e.b.d.i;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;

/** A pool of copies of one particle effect. */
public class EffectPool extends ParticleEffectPool {

    public EffectPool (ParticleEffect effect, int initialCapacity, int max) {
        super(effect, initialCapacity, max);
    }
}
