package app.game.marathon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Json;

import app.data.settings.GameSettings;
import e.b.d.i.Background;
import pikachu.obj.LevelConfig;

/** The first screen: a button for each level, with its stars and disabled while locked, and one for the marathon.
 * Back quits. */
public class LevelSelectScreen extends BaseScreen {
    final BoardScreen boardScreen = new BoardScreen();
    final MarathonScreen marathonScreen = new MarathonScreen();
    private final LevelConfig marathon = new Json().fromJson(LevelConfig.class,
            Gdx.files.internal("data/marathon.json"));
    private final Table table = new Table(app.skin);

    public LevelSelectScreen () {
        addActor(new Background(app.assets.get("data/graphics/background.jpg", Texture.class)));
        table.setFillParent(true);
        addActor(table);
    }

    /** The buttons are made anew each time, so they show the stars and locks saved since. No dialog stands over
     * this screen, so back is never blocked here. */
    @Override
    public void show () {
        super.show();
        app.transition.setBlocked(false);
        GameSettings settings = app.settings();
        table.clear();
        table.add(new Label("Select a level", app.skin)).colspan(6).pad(20).row();
        for (int i = 0; i < app.levelCount(); i++) {
            final int index = i;
            TextButton button = new TextButton((i + 1) + "\n" + "***".substring(0, settings.getStars(i)), app.skin);
            button.setDisabled(settings.isLocked(i));
            button.addListener(new ChangeListener() {
                @Override
                public void changed (ChangeEvent event, Actor actor) {
                    app.setScreen(boardScreen.setLevel(app.getLevel(index)));
                }
            });
            table.add(button).size(160, 120).pad(10);
            if (i % 6 == 5) {
                table.row();
            }
        }
        TextButton button = new TextButton("Marathon", app.skin);
        button.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                app.setScreen(marathonScreen.startLevel(marathon));
            }
        });
        table.add(button).colspan(6).size(360, 100).pad(20);
    }

    @Override
    protected void onBack () {
        Gdx.app.exit();
    }
}
