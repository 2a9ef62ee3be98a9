/*
 * Runs one level of a tile-matching board game as a libGDX scene2d screen. The quest dialog resets
 * the HUD counters, and its Start builds a Board from the level with distinct random piece ids;
 * loadBoard then turns each occupied or blocked cell into a Card actor and each jelly side into a
 * JellyCell. Taps go through onCardClick, which asks the board for a connection, eats the pair,
 * scores it with a combo bonus and checks the end conditions. act() counts down time and the combo
 * window, drives timed generation, spin or rotation and bombs, then runs checkState and the
 * timeout check. The shared running flag gates input and timers; endLevel clears it, holds the
 * fuses and opens the win flow or the fail dialog.
 */
package app.game.marathon;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.color;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import app.core.Callback;
import app.data.settings.GameSettings;
import app.data.settings.events.SettingListener;
import app.game.Audio.SoundEffect;
import app.game.ButtonClickListener;
import app.game.dialogs.FailScreen;
import app.game.dialogs.QuestDialogBase;
import app.game.dialogs.WinScreen;
import e.b.d.i.Background;
import e.b.d.i.Card;
import e.b.d.i.CardFactory;
import e.b.d.i.CounterButton;
import e.b.d.i.EffectActor;
import e.b.d.i.EffectPool;
import e.b.d.i.FloatingText;
import e.b.d.i.FloatingTextFactory;
import e.b.d.i.JellyCell;
import e.b.d.i.MatchEffect;
import e.b.d.i.Overlay;
import e.b.d.i.ProgressBar;
import e.b.d.i.TextLabel;
import app.util.anim.Easing;

import java.util.Random;
import java.util.Set;

import pikachu.obj.Board;
import pikachu.obj.Cell;
import pikachu.obj.EatType;
import pikachu.obj.EndType;
import pikachu.obj.LevelConfig;

/**
 * Implements Card.Listener so board cards report explosions and breaks to this screen and ask it
 * where a cell is drawn.
 */
public class BoardScreen extends BaseScreen implements Card.Listener {

    /**
     * Side of one cell in board-local pixels. Cell (row, col) is drawn at x = col*cellSize, y =
     * (rows-1-row)*cellSize, so row 0 is the top row: with 8 rows, cell (0, 3) lands at (288,
     * 672). Cards, jelly, trails, cellPosition and the 12 x 8 cell board group in layout() all use
     * it.
     */
    public static float cellSize = 96;

    /**
     * Base points for a pair whose first card's cell is not colored; also the step of the combo
     * bonus, (comboCount-1)*MATCH_SCORE.
     */
    private static final int MATCH_SCORE = 10;
    /**
     * Used in place of MATCH_SCORE when the first selected card's cell is colored.
     */
    private static final int BOMB_SCORE = 20;
    /**
     * Added on top when the second card's cell is colored, so a pair of two colored cells scores
     * 20 + 10 = 30 before any combo bonus.
     */
    private static final int ICE_SCORE = 10;
    /**
     * Penalty for each reshuffle, manual or automatic; addScore clamps the total at zero.
     */
    private static final int SWAP_SCORE = -10;
    /**
     * Penalty for each hint that is actually shown.
     */
    private static final int HINT_SCORE = -10;

    /**
     * endLevel sends Empty, ClearJelly and ReachTargetScore to the win flow; the other six values
     * open the fail dialog, each with its own message.
     */
    public enum EndReason {
        NoMove,
        BoardFull,
        Empty,
        ExplodeBomb, ClearJelly, NotClearJelly, NotReachTargetScore, ReachTargetScore, Timeout,
    }

    private int score;
    private int swapsLeft;
    private int hintsLeft;
    /**
     * Seconds left in the current combo window. act() counts it down while running and resets
     * comboCount to 0 when it reaches zero.
     */
    private float comboTimer;
    /**
     * Length of one combo window, taken from the level's bonus threshold in loadBoard and restored
     * after each match that keeps the combo.
     */
    private float comboTime;
    /**
     * Matches in the current combo; 0 means no combo is open, so the next match starts one at 1.
     */
    private int comboCount;
    /**
     * Cleared at the start of every running frame and set when act() places a generated card on a
     * blocked cell, which makes checkState run that same frame.
     */
    private boolean boardLocked;
    /**
     * Set by checkState when there is no pair left but the level auto-generates, so act() re-runs
     * checkState every frame until a pair appears or the level ends.
     */
    private boolean needsCheck;
    /**
     * Counts down only while running and can go below zero on levels without a time limit; it
     * feeds the progress bar, the timed intervals and the end bonus.
     */
    private float timeLeft;
    /**
     * Lets a bomb end the board at most once; reset for each new board in loadBoard.
     */
    boolean exploded = false;
    /**
     * Gate for taps, hints, swaps, pause and all per-frame timers; false during dialogs, the intro
     * overlay and after the level ends.
     */
    private boolean running;

    /**
     * Background tint while a board is in play; dialogs switch the background back to white.
     */
    private Color dimColor = new Color(0.3f, 0.3f, 0.3f, 1);
    private LevelConfig currentLevel;
    private Random random;
    /**
     * Distance in pixels that each floating score popup rises over its 0.5 s before removal.
     */
    private float popupRise;
    /**
     * Seven nine-patch card backs from regions ic_1 to ic_7. setLevel picks one of the first six
     * by level index; the constructor hands the last one to the card factory.
     */
    private Array<Drawable> blockDrawables;
    /**
     * Card faces indexed by piece id; its size also bounds the ids handed out in
     * QuestDialog.onStart.
     */
    private Array<Drawable> cardDrawables;
    private Drawable ballDrawable;
    private Drawable iceDrawable;
    private TextureRegion bombRegion;
    private TextureRegion jelly1Region;
    private TextureRegion jelly2Region;
    /**
     * Second face per piece, indexed by the same id as cardDrawables, so the two arrays must stay
     * the same length.
     */
    private Array<Drawable> pikachuDrawables;

    /**
     * First card of a pending pair, or null when nothing is selected.
     */
    private Card selectedCard;
    /**
     * Back used for every card of the current level; chosen in setLevel before the board is built.
     */
    private Drawable blockDrawable;
    Background background;
    private Overlay overlay;
    /**
     * Holds the match trail pieces; loadBoard stacks it under jellyGroup and cardGroup inside
     * boardGroup.
     */
    private Group trailGroup;
    private Group jellyGroup;
    private Group hudGroup;
    private Button pauseButton;
    private PauseScreen pauseDialog;
    private Group boardGroup;
    private Group cardGroup;
    private FailDialog failDialog;
    private WinDialog winDialog;
    private QuestDialog questDialog;
    /**
     * Every card currently on the board. Fuse hold and restart, the shadow setting and the
     * factory's freeAll all walk it, so matched cards are taken out and generated ones added.
     */
    private Array<Card> cards = new Array<Card>();

    TextLabel levelLabel;
    TextLabel scoreLabel;
    ProgressBar timerLabel;
    CounterButton hintButton;
    CounterButton swapButton;
    /**
     * Creates the red and default floating texts for score, penalty and intro popups.
     */
    private FloatingTextFactory popups = null;
    /**
     * Recycles the small ball pieces drawn along a matched connection; each new piece is handed a
     * reference to this pool.
     */
    private Pool<MatchEffect> matchEffectPool = new Pool<MatchEffect>() {
        @Override
        protected MatchEffect newObject() {
            MatchEffect piece = new MatchEffect(ballDrawable);
            piece.setPool(this);
            return piece;
        }
    };

    /**
     * Particle pools for pair explosions, ice breaks, bomb blasts and smoke, all filled in the
     * constructor.
     */
    ParticleEffectPool explodeEffectPool;
    ParticleEffectPool breakEffectPool;
    ParticleEffectPool bombEffectPool;
    ParticleEffectPool smokeEffectPool;

    /**
     * Where the intro subtitle is placed on the overlay.
     */
    private float popupX;
    private float popupY;
    /**
     * Copies of special cards shown on the intro overlay; freed on dismiss or when a board that
     * cannot be reshuffled is rebuilt.
     */
    private Array<Card> introCards = new Array<Card>();
    /**
     * Scratch vector reused in loadBoard so converting each card to stage coordinates does not
     * allocate.
     */
    private Vector2 tmpVector = new Vector2();

    // Listener for the cards shown on the intro overlay
    private Card.Listener introCardListener = new Card.Listener() {
        @Override
        public void onExplode(final Card card) {
            card.setVisible(false);
            card.reset();
            Actor effect = new EffectActor(bombEffectPool.obtain()) {
                @Override
                protected void onFinish() {
                    card.setVisible(true);
                    card.startFuse();
                }
            };
            overlay.addActor(effect);
            effect.setPosition(card.getX() + card.getOriginX(), card.getY() + card.getOriginY());
            app.sound.play(SoundEffect.Bomb);
        }

        @Override
        public void onBreak(Card card) {
            Actor effect = new EffectActor(breakEffectPool.obtain());
            overlay.addActor(effect);
            effect.setPosition(card.getX() + card.getOriginX(), card.getY() + card.getOriginY());
            app.sound.play(SoundEffect.Break);
        }

        @Override
        public Vector2 cellPosition(Cell cell) {
            // Intro copies are not placed through the board, so the origin is returned.
            return new Vector2();
        }
    };
    Board board;
    private TextureAtlas atlas;
    /**
     * Eat rule of the current level, read on each match by onCardClick.
     */
    private EatType eatType;
    /**
     * Each timed feature has an on flag, an interval and a countdown. When the countdown expires,
     * act() derives a new interval from the time left and restarts the countdown from it.
     */
    private boolean autoGenerate;
    private float generateInterval;
    private float generateTimer;
    private boolean autoRotate;
    private float rotateInterval;
    private float rotateTimer;
    private boolean autoSpin;
    private float spinInterval;
    private float spinTimer;
    private boolean autoBomb;
    private float bombInterval;
    private float bombTimer;
    /**
     * Builds and recycles the Card actors for the board and the intro overlay.
     */
    private CardFactory cardFactory;

    /**
     * Loads every atlas region, builds the HUD, dialogs, effect pools and card factory, then lays
     * out. The background is added first, then boardGroup, then hudGroup, so the HUD draws over
     * the board.
     */
    public BoardScreen() {
        // Applies the card-shadow setting live to every card in the list; null entries are
        // skipped.
        app.settings().addListener(GameSettings.CARD_SHADOW, new SettingListener<GameSettings, Boolean>() {
            @Override
            public void onChanged(GameSettings settings, String key, Boolean oldValue, Boolean newValue) {
                int size = cards.size;
                for (int i = 0; i < size; i++) {
                    Card card = cards.get(i);
                    if (card != null) {
                        card.setShadow(newValue);
                    }
                }
            }
        });
        random = new Random();
        popupRise = 20;
        popups = new FloatingTextFactory(app.skin);

        blockDrawables = new Array<Drawable>();
        cardDrawables = new Array<Drawable>();
        pikachuDrawables = new Array<Drawable>();

        popupX = 100;
        popupY = 200;

        atlas = app.assets.get("data/graphics/animal.atlas", TextureAtlas.class);

        // Seven card backs, ic_1 through ic_7.
        for (int i = 1; i <= 7; i++) {
            NinePatch patch = atlas.createPatch("ic_" + i);
            blockDrawables.add(new NinePatchDrawable(patch));
        }

        // 36 face pairs, image_0 to image_35 and pikachu0 to pikachu35; a piece id indexes both
        // arrays.
        for (int i = 0; i <= 35; i++) {
            SpriteDrawable cardDrawable = new SpriteDrawable(new AtlasSprite(atlas.findRegion("image_" + i)));
            cardDrawables.add(cardDrawable);
            SpriteDrawable pikachuDrawable = new SpriteDrawable(new AtlasSprite(atlas.findRegion("pikachu" + i)));
            pikachuDrawables.add(pikachuDrawable);
        }
        ballDrawable = new SpriteDrawable(new AtlasSprite(atlas.findRegion("ball")));
        iceDrawable = new SpriteDrawable(new AtlasSprite(atlas.findRegion("ice")));
        bombRegion = atlas.findRegion("bomb");
        jelly1Region = atlas.findRegion("jelly1");
        jelly2Region = atlas.findRegion("jelly2");

        // Default back until setLevel picks one for a level.
        blockDrawable = blockDrawables.get(0);

        background = new Background(app.assets.get("data/graphics/background.jpg", Texture.class));
        background.setSize(getWidth(), getHeight());
        background.setFillParent(true);
        addActor(background);
        overlay = new Overlay(app.skin.getDrawable("shadow"));
        levelLabel = new TextLabel(app.skin, "Level:");
        // Fixed preferred width so the anchored layout does not move as the score gains digits.
        scoreLabel = new TextLabel(app.skin, "Score:") {
            @Override
            public float getPrefWidth() {
                return 400;
            }
        };
        timerLabel = new ProgressBar(app.skin);
        trailGroup = new Group();
        jellyGroup = new Group();
        hudGroup = new Group();
        hudGroup.addActor(levelLabel);
        hudGroup.addActor(scoreLabel);
        hudGroup.addActor(timerLabel);
        pauseButton = new Button(app.skin, "pause");
        pauseButton.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                showPause();
            }
        });
        hintButton = new CounterButton(app.skin, "hint", "red");
        hintButton.button.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                useHint();
            }
        });
        hudGroup.addActor(hintButton);
        swapButton = new CounterButton(app.skin, "swap", "red");
        swapButton.button.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                useSwap();
            }
        });
        hudGroup.addActor(swapButton);

        hudGroup.addActor(pauseButton);
        pauseDialog = new PauseScreen(app.skin);
        boardGroup = new Group();
        cardGroup = new Group();
        // Board before HUD in the draw order, both above the background.
        addActor(boardGroup);
        addActor(hudGroup);
        failDialog = new FailDialog(app.skin);
        winDialog = new WinDialog(app.skin, app.assets.get("data/graphics/stars.p", ParticleEffect.class));
        questDialog = new QuestDialog(app.skin);
        running = false;

        explodeEffectPool = new EffectPool(app.assets.get("data/graphics/explode.p", ParticleEffect.class), 2, 60);
        breakEffectPool = new EffectPool(app.assets.get("data/graphics/jelly.p", ParticleEffect.class), 4, 20);
        bombEffectPool = new EffectPool(app.assets.get("data/graphics/bomb.p", ParticleEffect.class), 1, 10);
        smokeEffectPool = new EffectPool(app.assets.get("data/graphics/khoi.p", ParticleEffect.class), 1, 60);

        // The factory is given the default back, face 0, ice, the last back, the bomb region and
        // this screen.
        cardFactory = new CardFactory(blockDrawable, cardDrawables.get(0), iceDrawable, blockDrawables.get(blockDrawables.size - 1), bombRegion, this);


        // layout() anchors the HUD actors, so it must run after all of them exist.
        layout();
    }

    /**
     * Hooks on the shared win dialog that tie its buttons and life cycle to this screen.
     */
    public class WinDialog extends WinScreen {
        public WinDialog(Skin skin, ParticleEffect particles) {
            super(skin, particles);
        }

        @Override
        protected void onReplay() {
            super.onReplay();
            // Replay reopens the same level's quest dialog, which builds a fresh board on Start.
            setLevel(currentLevel);
        }

        @Override
        protected void onWinStart() {
            super.onWinStart();
            background.getColor().set(Color.WHITE);
            app.sound.play(SoundEffect.Win);
            // Transitions are blocked and play stops while the result is on screen.
            app.transition.setBlocked(true);
            running = false;
        }

        @Override
        protected void onWinRecorded() {
            super.onWinRecorded();
            // Marks a world complete, with 24 levels per world: level index 30 gives world 1.
            // nextLevel uses the same grouping.
            app.completeWorld(currentLevel.getLevelIndex() / 24);
        }

        @Override
        protected void onLevelSelect() {
            super.onLevelSelect();
            // Calls BaseScreen's onBack directly; this class's own onBack only opens the pause
            // dialog.
            BoardScreen.super.onBack();
        }

        @Override
        protected void onNextLevel() {
            super.onNextLevel();
            // Either the next level's quest dialog or level select, decided by nextLevel.
            nextLevel();
        }
    }

    /**
     * Fail dialog whose state changes all happen in showMessage, so every fail reason gets them.
     */
    public class FailDialog extends FailScreen {

        public FailDialog(Skin skin) {
            super(skin);
        }

        @Override
        protected void onFailStart() {
        }

        @Override
        public Dialog showMessage(Stage stage, String message) {
            app.transition.setBlocked(true);
            background.getColor().set(Color.WHITE);
            app.sound.play(SoundEffect.Fail);
            running = false;
            return super.showMessage(stage, message);
        }

        @Override
        protected void onLevelSelect() {
            // Goes straight to the base back handling, past the pause-only override.
            BoardScreen.super.onBack();
        }

        @Override
        protected void onRetry() {
            super.onRetry();
            // Retry rebuilds the current level through its quest dialog.
            setLevel(currentLevel);
        }
    }

    /**
     * Shows a level's goal and resets the HUD; pressing Start builds and loads the board.
     */
    public class QuestDialog extends QuestDialogBase {

        /**
         * Level being introduced, kept for onStart.
         */
        private LevelConfig level;

        public QuestDialog(Skin skin) {
            super("Quest", skin);
        }

        /**
         * Sets the goal text from the end type, then resets the swap, hint and time counters and
         * the labels from the level, and clears boardGroup so no old board shows behind the
         * dialog.
         */
        public Dialog showLevel(Stage stage, LevelConfig level) {
            this.level = level;
            String message = null;
            if (level.getEndType() == EndType.EmptyBoard) {
                message = String.format("Level %1$s:\n\nEmpty the board!", level.getLevelName());
                setText(message);
            } else if (level.getEndType() == EndType.ScoreTarget) {
                message = String.format("Level %1$s:\n\nTarget Score:\n%2$d", level.getLevelName(), level.getTargetScore());
                setText(message);
            } else if (level.getEndType() == EndType.UnlockQuestItem) {
                message = String.format("Level %1$s:\n\nUnlock all items!", level.getLevelName());
                setText(message);
            } else if (level.getEndType() == EndType.ClearAllJelly) {
                message = "quest_clear_jelly";
                setText(message);
            }
            // The timer bar shows only on limited-time levels, though timeLeft is loaded and
            // counts down on every level.
            timerLabel.setVisible(level.isLimitedTime());
            swapsLeft = level.getSwapAvailable();
            hintsLeft = level.getHintAvailable();
            timeLeft = level.getTimeInSeconds();
            timerLabel.setProgress(timeLeft);
            swapButton.setCount(swapsLeft);
            hintButton.setCount(hintsLeft);
            levelLabel.setText(level.getLevelName());
            scoreLabel.setText("0");
            boardGroup.clear();
            app.transition.setBlocked(false);
            background.getColor().set(Color.WHITE);
            return super.show(stage);
        }

        @Override
        protected void onStart(Object result) {
            app.transition.setBlocked(false);
            background.getColor().set(dimColor);
            int rows = level.getRows();
            int cols = level.getCols();
            int[][] data = level.getData();
            Board b = new Board(rows, cols, data, level.getBoardData());
            // Picks `amount` distinct piece ids without repeats: with 36 faces, a first draw of 5
            // takes id 5 and removes it, so the next draw picks from 35 ids. amount must not
            // exceed cardDrawables.size; once the list is empty, nextInt(0) throws.
            int amount = level.getNumberOfPieces();
            int[] pieces = new int[amount];
            Array<Integer> ids = new Array<Integer>();
            for (int i = 0; i < cardDrawables.size; i++) {
                ids.add(Integer.valueOf(i));
            }
            for (int i = 0; i < amount; i++) {
                int id = random.nextInt(ids.size);
                pieces[i] = ids.get(id);
                ids.removeIndex(id);
            }
            // The board places the chosen ids, with random angles when the level asks for them.
            b.distributePieces(pieces, level.isRandomDegree());
            loadBoard(b);
            eatType = level.getEatType();
        }

    }

    /**
     * Runs after a match, after a frame that placed a blocked card, or while needsCheck is set.
     * With no pair left, a successful reshuffle costs a swap and the penalty, or only the penalty
     * on auto-swap levels once swaps reach zero. A failed or disallowed reshuffle ends with NoMove
     * unless the level auto-generates; then needsCheck is set so the check repeats each frame.
     */
    private void checkState() {
        // Cleared first, so only the fall-through at the end re-arms it.
        needsCheck = false;
        if (!board.hasPair()) {
            if (swapsLeft == 0) {
                if (currentLevel.isAutoSwap()) {
                    if (board.reshuffleBoard()) {
                        applySwapPenalty();
                        return;
                    } else if (!currentLevel.isAutoGenerate()) {
                        endLevel(EndReason.NoMove);
                        return;
                    }
                } else if (!currentLevel.isAutoGenerate()) {
                    endLevel(EndReason.NoMove);
                    return;
                }
            } else {
                if (board.reshuffleBoard()) {
                    swapsLeft--;
                    swapButton.setCount(swapsLeft);
                    applySwapPenalty();
                    return;
                } else if (!currentLevel.isAutoGenerate()) {
                    endLevel(EndReason.NoMove);
                    return;
                }
            }
            needsCheck = true;
        }
    }

    /**
     * Single exit for a level: stops play, then opens the win flow or the fail dialog for the
     * reason given.
     */
    private void endLevel(EndReason reason) {
        running = false;
        // The fuses are held too, so no bomb ends it again behind the dialog.
        pause();
        // Time bonus of 10 points per rounded second left: 12.4 s gives 12 * 10 = 120; zero or
        // negative time gives 0. Only the win cases use it.
        int bonus = timeLeft <= 0 ? 0 : MathUtils.round(timeLeft) * 10;
        switch (reason) {
            case NoMove:
                failDialog.showMessage(this, "Oops! Unable to move!");
                break;
            case BoardFull:
                failDialog.showMessage(this, "Oops! The board is full!");
                break;
            case ExplodeBomb:
                failDialog.showMessage(this, "BOOM, BOOM, BOOM, BOOM!");
                break;
            case Empty:
            case ClearJelly:
            case ReachTargetScore:
                finishLevel(score, bonus);
                break;
            case NotClearJelly:
                failDialog.showMessage(this, "Oops! You didn't clear the jelly!");
                break;
            case NotReachTargetScore:
                failDialog.showMessage(this, "Oops! You didn't reach the target score!");
                break;
            case Timeout:
                failDialog.showMessage(this, "Oops! Time out!");
                break;
            default:
                break;
        }
    }

    /**
     * Ignored unless play is running; the H key also comes here.
     */
    private void useHint() {
        if (!running) {
            return;
        }
        // A hint is used up only when one is left and showHint() returns true. The popup
        // shows "-10" above the button and rises for 0.5 s.
        if (hintsLeft > 0 && showHint()) {
            hintsLeft--;
            hintButton.setCount(hintsLeft);
            FloatingText t = popups.create("" + HINT_SCORE, "red");
            t.setPosition(hintButton.getX() + hintButton.getWidth() / 2 - t.getPrefWidth() / 2,
                    hintButton.getY() + hintButton.getHeight());
            hudGroup.addActor(t);
            t.addAction(sequence(Actions.moveBy(0, +popupRise, 0.5f), removeActor()));
            addScore(HINT_SCORE);
        }
    }

    /**
     * Slides the HUD labels away before the base back handling leaves the screen.
     */
    private void goToLevelSelect() {
        levelLabel.hide(this);
        scoreLabel.hide(this);
        timerLabel.hide(this);
        super.onBack();
    }

    /**
     * The last level of each 24-level world goes to level select instead: index 23 or 47 leaves,
     * index 10 opens level 11.
     */
    private void nextLevel() {
        int i = currentLevel.getLevelIndex();
        if (i % 24 == 23) {
            goToLevelSelect();
        } else {
            setLevel(app.getLevel(i + 1));
        }
    }

    /**
     * Only while running: stops play, opens the dialog and shrinks and fades the board over 0.3 s
     * so it is hidden under the dialog. clearActions first stops any unfinished restore animation.
     */
    private void showPause() {
        if (running) {
            running = false;
            pauseDialog.show(this);
            boardGroup.clearActions();
            boardGroup.addAction(parallel(scaleTo(0, 0, 0.3f), alpha(0, 0.3f)));
        }
    }

    /**
     * Grows the board back to full size and alpha over 0.3 s and resumes play; pauseDialog.hide()
     * is the PauseScreen override, which restarts the fuses and the HUD.
     */
    private void hidePause() {
        pauseDialog.hide();
        boardGroup.clearActions();
        boardGroup.setVisible(true);
        boardGroup.addAction(parallel(scaleTo(1, 1, 0.3f), alpha(1, 0.3f)));
        running = true;
    }

    /**
     * Snaps the board back to full size and alpha with no animation, then reopens the level's
     * quest dialog; play restarts only when a new board is loaded.
     */
    private void restartLevel() {
        pauseDialog.hide();
        boardGroup.setVisible(true);
        boardGroup.clearActions();
        boardGroup.setScale(1);
        boardGroup.getColor().a = 1;
        setLevel(currentLevel);
    }

    /**
     * Ignored unless play is running; the S key also comes here.
     */
    private void useSwap() {
        if (!running) {
            return;
        }
        // A swap is used up only when one is left and reshuffleBoard() returns true.
        if (swapsLeft > 0 && reshuffleBoard()) {
            swapsLeft--;
            swapButton.setCount(swapsLeft);
            applySwapPenalty();
        }
    }

    /**
     * Shared by manual swaps and automatic reshuffles: plays the sound, floats "-10" above the
     * swap button and subtracts the points.
     */
    private void applySwapPenalty() {
        app.sound.play(SoundEffect.Swap);
        FloatingText t = popups.create("" + SWAP_SCORE, "red");
        t.setPosition(swapButton.getX() + swapButton.getWidth() / 2 - t.getPrefWidth() / 2,
                swapButton.getY() + swapButton.getHeight());
        hudGroup.addActor(t);
        t.addAction(sequence(Actions.moveBy(0, popupRise, 0.5f), removeActor()));
        addScore(SWAP_SCORE);
    }

    /**
     * Stars come from score plus bonus: with star3 500 and star2 300, 280 + 120 = 400 gives 2
     * stars. Stars and best score are stored only when they improve, the next level is unlocked,
     * and the win dialog gets the best score read before this update.
     */
    private void finishLevel(int score, int bonus) {
        int total = score + bonus;
        GameSettings settings = app.settings();
        int lvl = currentLevel.getLevelIndex();
        int star3Score = currentLevel.getStar3Score();
        int star2Score = currentLevel.getStar2Score();
        int oldStars;
        int stars;
        if (total >= star3Score) {
            stars = 3;
        } else if (total >= star2Score) {
            stars = 2;
        } else {
            stars = 1;
        }
        oldStars = settings.getStars(lvl);
        int best = settings.getScore(lvl);
        if (stars > oldStars) {
            settings.setStars(lvl, stars);
        }
        if (best < total) {
            settings.setScore(lvl, total);
        }
        settings.unlockLevel(lvl + 1, false);
        winDialog.showWin(this, score, bonus, best, stars);
    }

    /**
     * Clamps at zero: a score of 5 with a -10 penalty becomes 0. The label is refreshed on every
     * change.
     */
    public void addScore(int n) {
        score += n;
        if (score < 0) {
            score = 0;
        }
        scoreLabel.setText("" + score);
    }

    /**
     * Two-tap selection. A first tap selects an unlocked card. Tapping the same card or a locked
     * one clears the selection. Tapping another card tries a connection: on success the pair is
     * eaten, scored and checked for the end; otherwise the combo resets and the new card becomes
     * the selection.
     */
    void onCardClick(Card card) {
        if (!running) {
            return;
        }
        if (selectedCard == null) {
            selectedCard = card;
            if (!selectedCard.isLocked()) {
                selectedCard.select();
                app.sound.play(SoundEffect.ItemClick);
            } else {
                selectedCard = null;
            }
        } else if (card == selectedCard || card.isLocked()) {
            selectedCard.deselect();
            selectedCard = null;
        } else {
            // findConnection returns the cells of a path between the two cards, or null when none
            // exists.
            Cell start = selectedCard.cell;
            Cell end = card.cell;
            Set<Cell> connection = board.findConnection(start, end);
            if (connection != null) {
                // Points for a plain pair are 10; with a combo of 3 the bonus adds (3-1)*10 = 20,
                // and the popup reads "x3: +30".
                int points = 0;
                if (board.isColored(selectedCard.cell)) {
                    points += BOMB_SCORE;
                } else {
                    points += MATCH_SCORE;
                }
                if (board.isColored(card.cell)) {
                    points += ICE_SCORE;
                }
                app.sound.play(SoundEffect.ItemMatch);
                // Endpoints are added so the trail also covers both matched cards.
                connection.add(selectedCard.cell);
                connection.add(card.cell);

                for (Cell cell : connection) {
                    MatchEffect trail = matchEffectPool.obtain();
                    // Same cell-to-pixel mapping as cellPosition.
                    trail.setPosition(cell.col * cellSize, (board.getRows() - 1 - cell.row) * cellSize);
                    trailGroup.addActor(trail);
                    // Each trail piece waits 0.5 s, then fades, shrinks and turns a full circle
                    // over 0.7 s before it is removed.
                    trail.addAction(sequence(Actions.delay(0.5f), 
                                                                          parallel(alpha(0, 0.7f), scaleTo(0, 0, 0.7f), rotateBy(360, 0.7f)), 
                                                                          removeActor()));
                }
                // Both cards are detached from the board before eatPair, so events raised while
                // the pair is eaten do not reach them.
                board.removeListener(selectedCard);
                board.removeListener(card);
                board.eatPair(selectedCard.cell, card.cell, eatType);
                // Explosions are centred on each card (position plus origin) inside boardGroup.
                EffectActor explosion = new EffectActor(explodeEffectPool.obtain());
                boardGroup.addActor(explosion);
                explosion.setPosition(selectedCard.getX() + selectedCard.getOriginX(),
                        selectedCard.getY() + selectedCard.getOriginY());
                boardGroup.addActor(explosion);
                EffectActor secondExplosion = new EffectActor(explodeEffectPool.obtain());
                boardGroup.addActor(secondExplosion);
                secondExplosion.setPosition(card.getX() + card.getOriginX(), card.getY() + card.getOriginY());
                boardGroup.addActor(secondExplosion);
                // The first match opens a window; a match while the window is open raises the
                // count and refreshes the window. Once the window runs out, act() has already
                // reset the count to 0, so the next match starts over.
                if (comboCount == 0) {
                    comboCount = 1;
                    comboTimer = comboTime;
                } else {
                    if (comboTimer > 0) {
                        comboCount++;
                        comboTimer = comboTime;
                    }
                }
                if (comboCount > 1) {
                    points += (comboCount - 1) * MATCH_SCORE;
                }
                FloatingText t = popups.create(((comboCount > 1 ? "x" + comboCount + ": +" : "+") + points),
                        "red");
                t.setPosition(card.getX() + card.getOriginX() - t.getPrefWidth() / 2, card.getY() + card.getOriginY());
                boardGroup.addActor(t);
                t.addAction(sequence(Actions.moveBy(0, popupRise, 0.5f), removeActor()));
                addScore(points);
                // Dropped from the list so later fuse and shadow loops skip them.
                cards.removeValue(selectedCard, true);
                cards.removeValue(card, true);
                selectedCard.remove();
                card.remove();
                selectedCard = null;

                // Order of end checks: cleared jelly, then a reached target score, then an empty
                // board. A non-ending empty board, or a board that still has cards, slides the
                // swap groups and runs checkState.
                if (currentLevel.getEndType() == EndType.ClearAllJelly
                        && board.countJellyCells() == 0) {

                    endLevel(EndReason.ClearJelly);

                } else if (currentLevel.getEndType() == EndType.ScoreTarget
                        && score >= currentLevel.getTargetScore()) {

                    endLevel(EndReason.ReachTargetScore);

                } else {
                    if (board.isEmptyBoard()) {

                        if (currentLevel.getEndType() == EndType.EmptyBoard) {

                            endLevel(EndReason.Empty);
                            return;

                        } else if (currentLevel.getEndType() == EndType.ClearAllJelly && !currentLevel.isAutoGenerate()) {

                            endLevel(EndReason.NotClearJelly);
                            return;

                        } else if (currentLevel.getEndType() == EndType.ScoreTarget && score < currentLevel.getTargetScore()
                                && !currentLevel.isAutoGenerate()) {

                            endLevel(EndReason.NotReachTargetScore);
                            return;

                        }

                    }
                    // Every configured group of cells is slid once after each match that does not
                    // end the level.
                    for (Array<Cell> cells : swapCellGroups) {
                        board.slideCells(cells, true, Interpolation.linear);
                    }
                    checkState();
                }

            } else {
                // A failed connection breaks the combo, and the tapped card becomes the new
                // selection.
                comboTimer = 0;
                comboCount = 0;
                selectedCard.deselect();
                selectedCard = card;
                selectedCard.select();
                app.sound.play(SoundEffect.ItemClick);
            }
        }
    }

    /**
     * Cell groups slid together after each match; rebuilt for every board in loadBoard from the
     * level's swap cells.
     */
    private Array<Array<Cell>> swapCellGroups;

    /**
     * A board bomb stops play at once; when its blast finishes, the level ends with ExplodeBomb.
     * The exploded flag stops a second blast from opening a second fail dialog.
     */
    @Override
    public void onExplode(Card card) {
        running = false;
        if (exploded) {
            return;
        }
        EffectActor effect = new EffectActor(bombEffectPool.obtain()) {
            @Override
            protected void onFinish() {
                if (!exploded) {
                    endLevel(EndReason.ExplodeBomb);
                    exploded = true;
                }
            }
        };
        boardGroup.addActor(effect);
        effect.setPosition(card.getX() + card.getOriginX(), card.getY() + card.getOriginY());
        app.sound.play(SoundEffect.Bomb);
    }

    /**
     * Per-frame logic. super.act runs first so actions and dialogs keep animating while play is
     * stopped.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (running) {
            timeLeft -= delta;
            if (comboTimer > 0) {
                comboTimer -= delta;
                if (comboTimer <= 0) {
                    comboTimer = 0;
                    comboCount = 0;
                }
            }
            // Reset each frame; set below when a generated card lands on a blocked cell.
            boardLocked = false;

            if (autoGenerate) {
                generateTimer -= delta;
                if (generateTimer <= 0) {
                    // The interval shrinks from max toward min as time runs out: min +
                    // timeLeft*(max-min)/total. With min 1, max 5, 60 s total and 30 s left: 1 +
                    // 30*4/60 = 3 s. At zero or less time left it stays at min; the first interval
                    // is max, set in loadBoard.
                    generateInterval = timeLeft <= 0 ? currentLevel.getMinGenerated() : currentLevel.getMinGenerated() + (timeLeft * (currentLevel.getMaxGenerated() - currentLevel.getMinGenerated())) / currentLevel.getTimeInSeconds();
                    generateTimer = generateInterval;
                    Array<Cell> space = board.findEmptyCells();
                    // Needs two empty cells; removing the first pick before the second draw keeps
                    // the two cells distinct.
                    if (space.size >= 2) {
                        app.sound.play(SoundEffect.ItemClick);
                        int n = random.nextInt(space.size);
                        Cell a = space.get(n);
                        space.removeIndex(n);
                        n = random.nextInt(space.size);
                        Cell b = space.get(n);
                        space.removeIndex(n);
                        int[] angles = board.placeCellPair(a, b, currentLevel.isRandomDegree(),
                                currentLevel.getRandomBaseValue(), currentLevel.isRandomIce(),
                                currentLevel.getRandomIceValue(), currentLevel.getRandomSocolaValue(),
                                currentLevel.isRandomBomb(), currentLevel.getRandomBombValue(),
                                currentLevel.getMinBombValue(), currentLevel.getMaxBombValue(),
                                currentLevel.isRandomBrick(), currentLevel.getRandomBrickValue());
                        // New cards are built like those in loadBoard, start at scale 0 and grow
                        // to full size over 0.2 s.
                        int id = board.getIdAt(a.row, a.col);
                        final Card card0 = cardFactory.create(blockDrawable, cardDrawables.get(id),
                                pikachuDrawables.get(id), iceDrawable, bombRegion,
                                board.getColorAt(a.row, a.col),
                                board.getKindAt(a.row, a.col),
                                board.isBlocked(a.row, a.col));
                        cards.add(card0);
                        card0.cell = new Cell(a.row, a.col);
                        board.addListener(card0);
                        card0.setPosition(a.col * cellSize,
                                (board.getRows() - 1 - a.row) * cellSize);
                        card0.setScale(0);
                        card0.setRotation(Board.getAngle(angles[0]));
                        card0.addAction(scaleTo(1, 1, 0.2f));
                        cardGroup.addActor(card0);
                        if (!board.isBlocked(a.row, a.col)) {
                            card0.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    onCardClick(card0);
                                }
                            });
                        } else {
                            boardLocked = true;
                        }
                        id = board.getIdAt(b.row, b.col);
                        final Card card1 = cardFactory.create(blockDrawable, cardDrawables.get(id),
                                pikachuDrawables.get(id), iceDrawable, bombRegion,
                                board.getColorAt(b.row, b.col),
                                board.getKindAt(b.row, b.col),
                                board.isBlocked(b.row, b.col));
                        cards.add(card1);
                        card1.cell = new Cell(b.row, b.col);
                        board.addListener(card1);
                        card1.setPosition(b.col * cellSize,
                                (board.getRows() - 1 - b.row) * cellSize);
                        card1.setScale(0);
                        card1.setRotation(board.getAngleAt(b.row, b.col));
                        card1.addAction(scaleTo(1, 1, 0.2f));
                        cardGroup.addActor(card1);
                        if (!board.isBlocked(b.row, b.col)) {
                            card1.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    onCardClick(card1);
                                }
                            });
                        } else {
                            boardLocked = true;
                        }

                        // The pair took the last empty cells, so the board is full: with exactly 2
                        // empty cells both are filled and the level ends.
                        if (space.size == 0) {
                            endLevel(EndReason.BoardFull);
                        }
                    }
                }
            }
            // Spinning and rotation exclude each other; spin wins when a level enables both.
            if (autoSpin) {
                spinTimer -= delta;
                if (spinTimer <= 0) {
                    spinInterval = timeLeft <= 0 ? currentLevel.getMinSpin() : currentLevel.getMinSpin() + (timeLeft * (currentLevel.getMaxSpin() - currentLevel.getMinSpin())) / currentLevel.getTimeInSeconds();
                    spinTimer = spinInterval;
                    Array<Cell> space = board.findUnlinkedCells();
                    int size = space.size;
                    if (size > 0) {
                        int n = random.nextInt(size);
                        Cell c = space.get(n);
                        space.removeIndex(n);
                        // Speed lies in [min, max): min 2 and max 5 give 2 + nextInt(3), so 2 to
                        // 4; when max is not above min the speed is min, which also keeps nextInt
                        // from getting 0.
                        int spinSpeed = currentLevel.getMinSpinSpeed() + (currentLevel.getMaxSpinSpeed() > currentLevel.getMinSpinSpeed() ? random.nextInt(currentLevel.getMaxSpinSpeed() - currentLevel.getMinSpinSpeed()) : 0);
                        boolean clockwise = random.nextBoolean();
                        board.setCellState(c, spinSpeed, clockwise);
                    }
                }
            } else if (autoRotate) {
                rotateTimer -= delta;
                if (rotateTimer <= 0) {
                    rotateInterval = timeLeft <= 0 ? currentLevel.getMinRotated() : currentLevel.getMinRotated() + (timeLeft * (currentLevel.getMaxRotated() - currentLevel.getMinRotated())) / currentLevel.getTimeInSeconds();
                    rotateTimer = rotateInterval;
                    Array<Cell> space = board.findUnlinkedCells();
                    int size = space.size;
                    if (size > 0) {
                        int n = random.nextInt(size);
                        Cell c = space.get(n);
                        space.removeIndex(n);
                        // A random angle from 0 to 359, applied only when it differs from the
                        // cell's current angle.
                        int d = random.nextInt(360);
                        if (d != board.getAngleAt(c.row, c.col)) {
                            board.setAngleAt(c, d);
                        }
                    }
                }
            }
            // Gives a random colorless cell a bomb value in [min, max), drawn the same way as the
            // spin speed.
            if (autoBomb) {
                bombTimer -= delta;
                if (bombTimer <= 0) {
                    bombInterval = timeLeft <= 0 ? currentLevel.getMinBomb() : currentLevel.getMinBomb() + (timeLeft * (currentLevel.getMaxBomb() - currentLevel.getMinBomb())) / currentLevel.getTimeInSeconds();
                    bombTimer = bombInterval;
                    Array<Cell> space = board.findColorlessCells();
                    int size = space.size;
                    if (size > 0) {
                        int n = random.nextInt(size);
                        Cell c = space.get(n);
                        space.removeIndex(n);
                        int b = currentLevel.getMinBombValue();
                        b = b + (currentLevel.getMaxBombValue() > currentLevel.getMinBombValue() ? random.nextInt(currentLevel.getMaxBombValue() - currentLevel.getMinBombValue()) : 0);
                        board.setColorAt(c, b);
                    }
                }
            }
            timerLabel.setProgress(timeLeft);
            // Runs the pair check after a blocked card is generated or while needsCheck is set.
            if (boardLocked || needsCheck) {
                checkState();
            }
            // Only limited-time levels end on time: a score-target level ends as a win or a fail
            // by its score, and any other such level ends with Timeout. On unlimited levels
            // timeLeft keeps falling, so the timed intervals settle at their minimum.
            if (timeLeft <= 0) {
                if (currentLevel.isLimitedTime() && currentLevel.getEndType() == EndType.ScoreTarget) {
                    endLevel(score < currentLevel.getTargetScore() ? EndReason.NotReachTargetScore
                            : EndReason.ReachTargetScore);
                } else if (currentLevel.isLimitedTime()) {
                    endLevel(EndReason.Timeout);
                }
            }
        }
    }

    /**
     * Plays the break effect and sound at the card's centre when a board card reports a break.
     */
    @Override
    public void onBreak(Card card) {
        EffectActor effect = new EffectActor(breakEffectPool.obtain());
        effect.setPosition(card.getX() + card.getOriginX(), card.getY() + card.getOriginY());
        boardGroup.addActor(effect);
        app.sound.play(SoundEffect.Break);
    }

    /**
     * Returns true when the board showed a hint; useHint charges for the hint only in that case.
     */
    public boolean showHint() {
        return board.showHint();
    }

    /**
     * Board-local pixel position of a cell's lower-left corner, the same mapping used for placing
     * cards and jelly.
     */
    @Override
    public Vector2 cellPosition(Cell cell) {
        return new Vector2(cell.col * cellSize,
                (board.getRows() - 1 - cell.row) * cellSize);
    }

    /**
     * Old cards are returned to the factory before the list is cleared. Each group is emptied and
     * re-added in this order, so cards draw above jelly and match trails.
     */
    public void loadBoard(Board board) {
        cardFactory.freeAll(cards);
        cards.clear();
        // A new board may explode again.
        exploded = false;
        this.board = board;
        // Drops the previous cards' listeners; those cards were already returned to the factory
        // above.
        board.clearListeners();
        boardGroup.clear();
        trailGroup.clear();
        cardGroup.clear();
        jellyGroup.clear();
        // Jelly takes no touches, so clicks on a jelly cell reach the card above it.
        jellyGroup.setTouchable(Touchable.disabled);
        boardGroup.addActor(trailGroup);
        boardGroup.addActor(jellyGroup);
        boardGroup.addActor(cardGroup);
        // Fresh swap groups for this board, filled from the level below.
        swapCellGroups = new Array<Array<Cell>>();
        cardGroup.setSize(boardGroup.getWidth(), boardGroup.getHeight());
        jellyGroup.setSize(boardGroup.getWidth(), boardGroup.getHeight());
        trailGroup.setSize(boardGroup.getWidth(), boardGroup.getHeight());
        // Read for the intro subtitle at the end.
        int levelIndex = currentLevel.getLevelIndex();
        for (int r = 0; r < this.board.getRows(); r++) {
            for (int c = 0; c < this.board.getCols(); c++) {
                // An empty, unblocked cell gets no card. A blocked cell gets a card with no click
                // listener, so it cannot be selected.
                if (!this.board.isOccupied(r, c) && !this.board.isBlocked(r, c)) {
                    this.board.hasFlagAt(r, c);
                } else {
                    int color = this.board.getColorAt(r, c);
                    int kind = this.board.getKindAt(r, c);
                    int id = this.board.getIdAt(r, c);
                    final Card actor = cardFactory.create(blockDrawable, cardDrawables.get(id),
                            pikachuDrawables.get(id), iceDrawable, bombRegion, color, kind,
                            this.board.isBlocked(r, c));
                    cards.add(actor);
                    if (this.board.isLinkedAt(r, c)) {
                        actor.setAngleState(this.board.getAngleAt(r, c),
                                this.board.getLinkStateAt(r, c) == 1073741824);
                    } else {
                        actor.setRotation(this.board.getAngleAt(r, c));
                    }
                    actor.cell = new Cell(r, c);
                    this.board.addListener(actor);
                    actor.setPosition(c * cellSize, (this.board.getRows() - 1 - r) * cellSize);
                    if (!this.board.isBlocked(r, c)) {
                        actor.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                onCardClick(actor);
                            }
                        });
                    }
                    cardGroup.addActor(actor);

                    // Cells with any color, or of one special kind, also get an intro copy; the
                    // copy's color is 3 when the cell has any color and 0 otherwise.
                    if (color > 0 || kind == 33554432) {

                        final Card introCard = cardFactory.create(blockDrawable, cardDrawables.get(id),
                                pikachuDrawables.get(id), iceDrawable, bombRegion,
                                color > 0 ? 3 : 0,
                                this.board.getKindAt(r, c),
                                this.board.isBlocked(r, c));
                        introCard.cell = new Cell(r, c);
                        // The copy goes on the stage-level overlay, so the board card's lower-left
                        // corner is converted to stage coordinates first.
                        tmpVector.set(0, 0);
                        actor.localToStageCoordinates(tmpVector);
                        introCard.setPosition(tmpVector.x, tmpVector.y);
                        introCards.add(introCard);
                        if (kind == 33554432) {
                            // Intro copies of this kind loop forever: ice breaks after 2 s, comes back after
                            // 1 s more.
                            introCard
                                    .addAction(forever(sequence(delay(2, run(new Runnable() {
                                        @Override
                                        public void run() {
                                            introCard.breakIce(introCard.cell);
                                        }
                                    })), delay(1, run(new Runnable() {
                                        @Override
                                        public void run() {
                                            introCard.restoreIce();
                                        }
                                    })))));
                        }
                    }
                }
                // Any cell with a jelly side gets a JellyCell, whether or not a card is on it; it
                // listens for eats so it can react when pairs are eaten.
                if (!this.board.isSideNoneAt(r, c)) {
                    JellyCell jelly = new JellyCell(jelly2Region, jelly1Region);
                    jelly.cell = new Cell(r, c);
                    jelly.setPosition(c * cellSize, (this.board.getRows() - 1 - r) * cellSize);
                    jelly.setJellyLevel(this.board.isSideOneAt(r, c));
                    this.board.addEatListener(jelly);
                    jellyGroup.addActor(jelly);
                }
            }
        }
        int[][] swaps = currentLevel.getSwapCells();
        if (swaps != null) {
            for (int[] s : swaps) {
                if (s.length > 0) {
                    Array<Cell> list = new Array<Cell>();
                    // Swap cell indices count the inner cells row by row
                    for (int i : s) {
                        // With 12 columns the inner width is 10, so index 13 maps to row 1 + 13/10
                        // = 2 and col 1 + 13%10 = 4. Empty index arrays are skipped.
                        list.add(new Cell(1 + i / (this.board.getCols() - 2),
                                1 + i % (this.board.getCols() - 2)));
                    }
                    swapCellGroups.add(list);
                }
            }
        }

        // The combo window starts full but with no combo open.
        comboTime = comboTimer = currentLevel.getBonusThreshold();
        comboCount = 0;

        // Each timed feature starts from its maximum interval and shortens as time runs out.
        autoGenerate = currentLevel.isAutoGenerate();
        generateInterval = currentLevel.getMaxGenerated();
        generateTimer = generateInterval;
        autoRotate = currentLevel.isAutoRotate();
        rotateInterval = currentLevel.getMaxRotated();
        rotateTimer = rotateInterval;
        autoSpin = currentLevel.isAutoSpin();
        spinInterval = currentLevel.getMaxSpin();
        spinTimer = spinInterval;
        autoBomb = currentLevel.isAutoBomb();
        bombInterval = currentLevel.getMaxBomb();
        bombTimer = bombInterval;
        score = 0;
        scoreLabel.setText("" + score);

        // If the fresh board cannot be reshuffled, the level is set up again, which reopens the
        // quest dialog; cancel keeps the Start click from hiding it. Play stays stopped, and the
        // intro copies of this board are dropped.
        if (!this.board.reshuffleBoard()) {
            cardFactory.freeAll(introCards);
            introCards.clear();
            setLevel(currentLevel);
            questDialog.cancel();
            return;
        }

        // Reached only when the board was reshuffled; play starts now unless the intro overlay
        // takes over below.
        selectedCard = null;
        running = true;

        // With intro copies present, play and fuses are held until the overlay is tapped. A
        // subtitle is set only for level indexes 0 to 2 and 23; other levels show an empty one.
        if (introCards.size > 0) {
            running = false;
            pause();

            final FloatingText title = popups.create("Touch to play!", "default");
            final FloatingText subtitle = popups.create("", "red");

            switch (levelIndex) {
                case 0:
                case 1:
                case 2:
                    subtitle.setText("Matching all bomb cards\nbefore they boom!");
                    break;
                case 23:
                    subtitle.setText("You can't match ball cards.\nMatching some cards around\nthem to break the ball.");
                    break;
            }
            // Dismissing sets running before resume(), so resume() restarts the fuses. The
            // overlay, the intro copies and both popups are released.
            overlay.setDismissListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    running = true;

                    overlay.remove();
                    overlay.clearChildren();
                    cardFactory.freeAll(introCards);
                    popups.free(title);
                    popups.free(subtitle);
                    introCards.clear();
                    resume();
                }
            });

            // Intro copies report to introCardListener, so their blasts never end the level.
            for (Card c : introCards) {
                c.setListener(introCardListener);
                overlay.addActor(c);
            }
            // The title blinks forever: fades out over 0.5 s, back in over 0.5 s, then waits 0.2
            // s.
            title.addAction(forever(sequence(fadeOut(0.5f), fadeIn(0.5f), delay(0.2f))));
            title.setX((getWidth() - title.getPrefWidth()) / 2);
            title.setY(0);
            subtitle.setPosition(popupX, popupY);
            overlay.addActor(subtitle);
            overlay.addActor(title);
            overlay.show(this);
        }
    }

    /**
     * Prepares the screen for a level and opens its quest dialog; the board is built only when
     * Start is pressed. The back comes from levelIndex % 6, so index 8 uses ic_3. Returns this for
     * chaining.
     */
    public BoardScreen setLevel(LevelConfig level) {
        currentLevel = level;
        pauseDialog.remove();
        blockDrawable = blockDrawables.get(level.getLevelIndex() % 6);
        boardGroup.setVisible(true);
        // Undoes any pause shrink or fade left on the board group.
        boardGroup.setScale(1);
        boardGroup.getColor().a = 1;
        // Labels are placed at the screen's top edge and the counter buttons at scale 0 before
        // being shown again.
        levelLabel.setY(getHeight());
        timerLabel.setY(getHeight());
        scoreLabel.setY(getHeight());
        hintButton.setScale(0);
        swapButton.setScale(0);
        levelLabel.show(this);
        scoreLabel.show(this);
        timerLabel.show(this);
        hintButton.refresh();
        swapButton.refresh();
        questDialog.showLevel(this, level);
        return this;
    }

    /**
     * Returns true when the board was reshuffled; useSwap charges a swap only then.
     */
    public boolean reshuffleBoard() {
        return board.reshuffleBoard();
    }

    /**
     * The timer is centred between the level label's right edge and the score label's left edge:
     * right 200, score x 1000 and width 300 give x = 200 + 400 - 150 = 450. The 12 x 8 cell board
     * is centred horizontally and vertically between the hint button's top and the score label.
     */
    @Override
    protected void layout() {
        super.layout();
        anchor(pauseButton).top(10).right(20).done();
        anchor(hintButton).left(10).bottom(20).done();
        anchor(swapButton).rightOf(hintButton, 10).bottom(20).done();
        anchor(timerLabel).top(20).centerX().done();
        anchor(scoreLabel).right(120).top(20).done();
        anchor(levelLabel).top(20).left(20).done();
        timerLabel.setX(levelLabel.getRight() + (scoreLabel.getX() - levelLabel.getRight()) / 2 - timerLabel.getWidth() / 2);
        boardGroup.setSize(12 * cellSize, 8 * cellSize);
        boardGroup.setPosition((getWidth() - boardGroup.getWidth()) / 2, hintButton.getTop() + ((scoreLabel.getY() - hintButton.getTop()) - boardGroup.getHeight()) / 2);
    }

    @Override
    public void hide() {
        // The pause dialog is dropped so it is not left on the stage when the screen is shown
        // again.
        super.hide();
        pauseDialog.clearActions();
        pauseDialog.remove();
    }

    /**
     * Holds every fuse: the intro overlay, the end of a level, or the window minimised.
     */
    @Override
    public void pause() {
        super.pause();
        for (Card c : cards) {
            c.holdFuse();
        }
    }

    /**
     * Starts the fuses again only while play runs, so none burns behind a dialog.
     */
    @Override
    public void resume() {
        super.resume();
        if (running) {
            for (Card c : cards) {
                c.startFuse();
            }
        }
    }

    @Override
    protected void onBack() {
        // Back only opens the pause dialog while playing; otherwise it is ignored here, and the
        // dialogs leave through BoardScreen.super.onBack.
        if (running) {
            showPause();
        }
    }

    /**
     * Full-screen pause dialog with five buttons that slide in one after another, plus music and
     * sound toggles kept in sync with the settings.
     */
    class PauseScreen extends Dialog {

        private Button playButton;
        private Button replayButton;
        private Button levelButton;
        private Button musicButton;
        private Button soundButton;
        private Array<Actor> items = new Array<Actor>();
        private float[] startPositions;

        public PauseScreen(Skin skin) {
            super("", skin, "pause");
            Table content = getContentTable();
            Group b = new Group();
            // The content group is sized to the whole screen so the buttons can sit at fixed
            // screen positions.
            content.add(b).size(BoardScreen.this.getWidth(), BoardScreen.this.getHeight());
            playButton = new Button(skin, "play");
            b.addActor(playButton);
            replayButton = new Button(skin, "replay");
            replayButton.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    app.transition.runAfter(new Callback() {
                        @Override
                        public void run() {
                            restartLevel();
                        }
                    });
                }
            });
            b.addActor(replayButton);
            levelButton = new Button(skin, "level");
            levelButton.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    app.transition.runAfter(new Callback() {
                        @Override
                        public void run() {
                            goToLevelSelect();
                        }
                    });
                }
            });
            b.addActor(levelButton);
            musicButton = new Button(app.skin, "music");
            b.addActor(musicButton);
            soundButton = new Button(app.skin, "sound");
            b.addActor(soundButton);
            playButton.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    hidePause();
                }
            });
            // Fixed resting positions, recorded below as the targets for the slide-in.
            playButton.setPosition(70, 500);
            replayButton.setPosition(50, 400);
            levelButton.setPosition(40, 300);
            musicButton.setPosition(25, 200);
            soundButton.setPosition(10, 100);
            setSize(getPrefWidth(), getPrefHeight());
            // Sound comes first, so it slides in with no delay, and play comes last with 0.4 s
            // delay.
            items.addAll(soundButton, musicButton, levelButton, replayButton, playButton);
            // x and y pairs: item i rests at startPositions[2i], startPositions[2i+1].
            startPositions = new float[items.size * 2];
            int i = 0;
            while (i < items.size) {
                int n = i * 2;
                startPositions[n] = items.get(i).getX();
                startPositions[n + 1] = items.get(i).getY();
                i++;
            }
            // Change listeners write a toggle to the settings, and the settings listeners set the
            // toggle when the value changes elsewhere.
            final GameSettings settings = app.settings();
            soundButton.setChecked(settings.isSoundOn());
            soundButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    settings.setSoundOn(soundButton.isChecked());
                    app.sound.play(SoundEffect.Button);
                }
            });
            musicButton.setChecked(settings.isMusicOn());
            musicButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    settings.setMusicOn(musicButton.isChecked());
                    app.sound.play(SoundEffect.Button);
                }
            });
            settings.addListener(GameSettings.MUSIC, new SettingListener<GameSettings, Boolean>() {
                @Override
                public void onChanged(GameSettings settings, String key, Boolean oldValue,
                                      Boolean newValue) {
                    musicButton.setChecked(newValue);
                }
            });
            settings.addListener(GameSettings.SOUND, new SettingListener<GameSettings, Boolean>() {
                @Override
                public void onChanged(GameSettings settings, String key, Boolean oldValue,
                                      Boolean newValue) {
                    soundButton.setChecked(newValue);
                }
            });
        }

        @Override
        public void hide() {
            // Restarts the fuse of every card in the list, re-enables transitions, brings the HUD
            // back and fades the background to the play tint.
            for (Card c : cards) {
                c.startFuse();
            }
            app.transition.setBlocked(false);
            levelLabel.show(BoardScreen.this);
            scoreLabel.show(BoardScreen.this);
            timerLabel.show(BoardScreen.this);
            hintButton.refresh();
            swapButton.refresh();
            background.clearActions();
            background.addAction(color(dimColor, 0.3f));
            super.hide();
        }

        @Override
        public Dialog show(Stage stage) {
            levelLabel.hide(BoardScreen.this);
            scoreLabel.hide(BoardScreen.this);
            timerLabel.hide(BoardScreen.this);
            hintButton.hide();
            swapButton.hide();
            app.transition.setBlocked(true);
            background.clearActions();
            background.addAction(color(Color.WHITE, 0.3f));
            for (int i = 0; i < items.size; i++) {
                Actor b = items.get(i);
                b.clearActions();
                b.setPosition(-b.getWidth(), -b.getHeight());
                int n = i * 2;
                b.addAction(delay(0.1f * i,
                        Actions.moveTo(startPositions[n], startPositions[n + 1], 0.5f, Easing.smooth)));
            }
            for (Card c : cards) {
                c.holdFuse();
            }
            return super.show(stage);
        }

    }

    @Override
    public boolean keyDown(int keycode) {
        // Debug shortcuts
        if (keycode == Keys.D) {
            // board is null until the first board is loaded.
            if (board != null) {
                board.doNothing();
            }
        } else if (keycode == Keys.S) {
            useSwap();
        } else if (keycode == Keys.H) {
            useHint();
        } else if (keycode == Keys.P) {
            endLevel(EndReason.ReachTargetScore);
        } else if (keycode == Keys.Q) {
            endLevel(EndReason.BoardFull);
        } else if (keycode == Keys.W) {
            endLevel(EndReason.Empty);
        } else if (keycode == Keys.E) {
            endLevel(EndReason.ExplodeBomb);
        } else if (keycode == Keys.R) {
            endLevel(EndReason.NoMove);
        } else if (keycode == Keys.T) {
            endLevel(EndReason.NotReachTargetScore);
        } else if (keycode == Keys.Y) {
            endLevel(EndReason.Timeout);
        }
        // Each key calls the same method the matching game event would, and the key is still
        // passed to the base handler.
        return super.keyDown(keycode);
    }

}
