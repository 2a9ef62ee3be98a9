package app.game;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.core.App;
import app.game.Audio.SoundEffect;

/** A click listener whose click plays the button sound. */
public class ButtonClickListener extends ClickListener {

    @Override
    public void clicked (InputEvent event, float x, float y) {
        App.instance.sound.play(SoundEffect.Button);
    }
}
