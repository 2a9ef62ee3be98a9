/*
 * Runs an endless, timed pair-matching mode on a libGDX stage. The quest dialog builds a Board
 * from a LevelConfig and passes it to loadBoard, which creates one Card actor for each occupied or
 * blocked cell. Clicks reach onTileClicked, which asks the board for a connection between two
 * tiles, scores the pair with a combo bonus, removes both tiles and calls resolveTurn to reshuffle
 * or end the round when no pair is left. Each frame, act runs the timers that add new pairs, spin
 * or rotate cells, plant bombs and step through difficulty phases. The running flag gates both
 * input and updates: pause, win, explosion and endRound clear it, and loadBoard and resumeGame set
 * it. startLevel must run before loadBoard, because loadBoard reads the levelConfig copy that
 * startLevel fills.
 */
package app.game.marathon;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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
import app.game.ButtonClickListener;
import app.game.Audio.SoundEffect;
import app.game.dialogs.WinScreen;
import app.game.dialogs.QuestDialogBase;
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
import e.b.d.i.ProgressBar;
import e.b.d.i.TextLabel;
import app.util.anim.Easing;

import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import pikachu.obj.Board;
import pikachu.obj.Cell;
import pikachu.obj.EatType;
import pikachu.obj.LevelConfig;

/**
 * Acts as the Card listener passed to the tile factory, so tiles call back into onExplode, onBreak
 * and cellPosition.
 */
public class MarathonScreen extends BaseScreen implements Card.Listener {
   /**
    * Number of matches chained inside the combo window. It drops to 0 when comboTimer runs out in
    * act or when a second click finds no connection.
    */
   private int comboCount;
   /**
    * Cleared at the start of every running frame and set when a newly generated tile lands on a
    * blocked cell, which makes act call resolveTurn at the end of that frame.
    */
   private boolean boardChanged;
   /**
    * Set by resolveTurn when no pair exists but auto-generation may still add one. While it is
    * true, act calls resolveTurn again every frame.
    */
   private boolean pendingAutoMove;
   /**
    * Seconds spent in the current difficulty phase. It goes back to 0 each time it passes
    * rampTime, and the interval formulas in act read it.
    */
   private float elapsedTime;
   /**
    * Length of one difficulty phase in seconds, set to 90 by loadBoard.
    */
   private float rampTime;
   private int swapsLeft;
   private int hintsLeft;
   /**
    * Seconds of running time since showLevel reset it. act picks eatType from it every 30 seconds
    * and shows it on the progress bar.
    */
   private float totalTime;
   /**
    * Working copy of the level. startLevel refills it and the difficulty phases in act change it,
    * so baseLevel keeps the unchanged level for restarts.
    */
   private LevelConfig levelConfig;
   private EatType eatType;
   private LevelConfig baseLevel;
   Board board;
   private int score;
   /**
    * Cell groups built from levelConfig.getSwapCells in loadBoard. onTileClicked slides each group
    * after every successful match.
    */
   private Array<Array<Cell>> swapGroups;
   private boolean autoGenerate;
   /**
    * Each interval/timer pair works the same way: the timer counts down by delta, and on reaching
    * zero the interval is recomputed and the timer is reset to it.
    */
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
   private Card selectedTile;
   /**
    * Counts down from comboWindow after each match. A further match while it is above zero extends
    * the combo.
    */
   private float comboTimer;
   private float comboWindow;
   /**
    * Tint applied to the background during play. The pause and quest dialogs switch the background
    * back to white.
    */
   private Color dimColor;
   private FloatingTextFactory textFactory;
   private Pool<MatchEffect> matchEffectPool;
   private Array<Card> introTiles;
   /**
    * Scratch vector reused by loadBoard to convert tile positions to stage coordinates without
    * allocating.
    */
   private Vector2 tmpPosition;
   /**
    * Cycled every 30 seconds by act. With 19 entries, index = ceil(totalTime / 30) mod 19, so
    * Classic returns only after 570 seconds.
    */
   private EatType[] eatTypeCycle;
   /**
    * Difficulty step, reset to 0 by loadBoard and advanced once per ramp in act.
    */
   private int phase;
   /**
    * Stops a bomb explosion from ending the round more than once. loadBoard resets it.
    */
   boolean bombExploded;
   /**
    * Live tiles on the board. It is used to free tiles to the factory, hold and start fuses, and
    * push shadow settings.
    */
   private Array<Card> tiles;
   private Random random;
   private float floatDistance;
   /**
    * Holds the seven ic_ patches. The first is the default tile background and the last is passed
    * to the factory.
    */
   Array<Drawable> iconDrawables;
   /**
    * Indexed by board piece id, together with pikachuDrawables, so the ids the board holds must
    * stay within 0..35.
    */
   Array<Drawable> imageDrawables;
   Array<Drawable> pikachuDrawables;
   TextureAtlas atlas;
   Drawable ballDrawable;
   private Drawable iceDrawable;
   private TextureRegion bombRegion;
   private TextureRegion jelly1Region;
   private TextureRegion jelly2Region;
   private Drawable tileDrawable;
   Background background;
   TextLabel titleLabel;
   TextLabel scoreLabel;
   ProgressBar progressBar;
   /**
    * effectLayer, jellyLayer and tileLayer are re-added to boardRoot in that order by loadBoard,
    * so tiles draw above jelly and match effects.
    */
   private Group effectLayer;
   private Group jellyLayer;
   private Group hudGroup;
   private Button pauseButton;
   CounterButton hintButton;
   CounterButton swapButton;
   private PauseDialog pauseDialog;
   private Group boardRoot;
   private Group tileLayer;
   private WinDialog winDialog;
   private QuestDialog questDialog;
   /**
    * While false, clicks, hints, swaps and the whole update in act are ignored.
    */
   private boolean running;
   ParticleEffectPool explodePool;
   ParticleEffectPool jellyPool;
   ParticleEffectPool bombPool;
   ParticleEffectPool smokePool;
   private CardFactory tileFactory;

   /**
    * Builds every asset, HUD actor, dialog and effect pool once. The board itself arrives later
    * through startLevel, the quest dialog and loadBoard.
    */
   public MarathonScreen() {
      this.dimColor = new Color(0.3F, 0.3F, 0.3F, 1.0F);
      this.textFactory = null;
      // newObject runs only when obtain is called during a match. By then the constructor has
      // assigned ballDrawable, so each effect gets the real ball image and its own pool for
      // returning.
      this.matchEffectPool = new Pool<MatchEffect>() {
         @Override
         protected MatchEffect newObject() {
            MatchEffect effect = new MatchEffect(MarathonScreen.this.ballDrawable);
            effect.setPool(this);
            return effect;
         }
      };
      this.introTiles = new Array<>();
      this.tmpPosition = new Vector2();
      this.eatTypeCycle = new EatType[]{EatType.Classic, EatType.Down, EatType.Left, EatType.Top, EatType.Right, EatType.D1Down, EatType.D1Up, EatType.D2Down, EatType.D2Up, EatType.HorizontalLeft1Up, EatType.HorizontalLeft2Up, EatType.HorizontalLeftDown, EatType.HorizontalLeftRight, EatType.HorizontalLeftTop, EatType.HorizontalRightLeft, EatType.Vertical1Down2Down, EatType.Vertical1DownDown, EatType.Vertical1UpUp, EatType.Vertical2UpUp};
      this.phase = 0;
      this.bombExploded = false;
      this.tiles = new Array<>();
      // Applies a changed card shadow setting to every tile on the board, skipping null entries.
      this.app.settings().addListener(GameSettings.CARD_SHADOW, new SettingListener<GameSettings, Boolean>() {
         @Override
         public void onChanged(GameSettings settings, String key, Boolean oldValue, Boolean newValue) {
            int count = MarathonScreen.this.tiles.size;

            for(int index = 0; index < count; ++index) {
               Card card = MarathonScreen.this.tiles.get(index);
               if (card != null) {
                  card.setShadow(newValue);
               }
            }

         }
      });
      this.random = new Random();
      this.floatDistance = 20.0F;
      this.textFactory = new FloatingTextFactory(this.app.skin);
      this.iconDrawables = new Array<>();
      this.imageDrawables = new Array<>();
      this.pikachuDrawables = new Array<>();
      // AssetManager.get throws if the atlas is not loaded yet, so the screen must be built after
      // the assets have loaded.
      this.atlas = this.app.assets.get("data/graphics/animal.atlas", TextureAtlas.class);

      // Loads ic_1 through ic_7, giving seven icon patches.
      for(int index = 1; index <= 7; ++index) {
         this.iconDrawables.add(new NinePatchDrawable(this.atlas.createPatch("ic_" + index)));
      }

      // Piece ids 0..35 map to both an image and a pikachu sprite. Any id outside that range makes
      // Array.get throw when a tile is created.
      for(int index = 0; index <= 35; ++index) {
         this.imageDrawables.add(new SpriteDrawable(new TextureAtlas.AtlasSprite(this.atlas.findRegion("image_" + index))));
         this.pikachuDrawables.add(new SpriteDrawable(new TextureAtlas.AtlasSprite(this.atlas.findRegion("pikachu" + index))));
      }

      this.ballDrawable = new SpriteDrawable(new TextureAtlas.AtlasSprite(this.atlas.findRegion("ball")));
      this.iceDrawable = new SpriteDrawable(new TextureAtlas.AtlasSprite(this.atlas.findRegion("ice")));
      this.bombRegion = this.atlas.findRegion("bomb");
      this.jelly1Region = this.atlas.findRegion("jelly1");
      this.jelly2Region = this.atlas.findRegion("jelly2");
      this.tileDrawable = this.iconDrawables.get(0);
      this.background = new Background(this.app.assets.get("data/graphics/background.jpg", Texture.class));
      this.background.setSize(this.getWidth(), this.getHeight());
      this.background.setFillParent(true);
      this.addActor(this.background);
      this.titleLabel = new TextLabel(this.app.skin, "Marathon");
      // The preferred width is fixed at 400, so the anchored layout does not move as the score
      // changes length.
      this.scoreLabel = new TextLabel(this.app.skin, "Score:") {
         @Override
         public float getPrefWidth() {
            return 400.0F;
         }
      };
      this.progressBar = new ProgressBar(this.app.skin);
      this.effectLayer = new Group();
      this.jellyLayer = new Group();
      this.hudGroup = new Group();
      this.hudGroup.addActor(this.titleLabel);
      this.hudGroup.addActor(this.scoreLabel);
      this.hudGroup.addActor(this.progressBar);
      this.pauseButton = new Button(this.app.skin, "pause");
      this.pauseButton.addListener(new ButtonClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            MarathonScreen.this.pauseGame();
         }
      });
      this.hintButton = new CounterButton(this.app.skin, "hint", "red");
      this.hintButton.button.addListener(new ButtonClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            MarathonScreen.this.useHint();
         }
      });
      this.hudGroup.addActor(this.hintButton);
      this.swapButton = new CounterButton(this.app.skin, "swap", "red");
      this.swapButton.addListener(new ButtonClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            MarathonScreen.this.useSwap();
         }
      });
      this.hudGroup.addActor(this.swapButton);
      this.hudGroup.addActor(this.pauseButton);
      // PauseDialog sizes its content from this screen's width and height, so it is built after
      // the screen has its size.
      this.pauseDialog = new PauseDialog(this.app.skin);
      this.boardRoot = new Group();
      this.tileLayer = new Group();
      // boardRoot is added before hudGroup, so the HUD draws over the board.
      this.addActor(this.boardRoot);
      this.addActor(this.hudGroup);
      this.winDialog = new WinDialog(this.app.skin, this.app.assets.get("data/graphics/stars.p", ParticleEffect.class));
      this.questDialog = new QuestDialog(this.app.skin);
      this.running = false;
      ParticleEffect explodeEffect = this.app.assets.get("data/graphics/explode.p", ParticleEffect.class);
      this.explodePool = new EffectPool(explodeEffect, 2, 60);
      ParticleEffect jellyEffect = this.app.assets.get("data/graphics/jelly.p", ParticleEffect.class);
      this.jellyPool = new EffectPool(jellyEffect, 4, 20);
      ParticleEffect bombEffect = this.app.assets.get("data/graphics/bomb.p", ParticleEffect.class);
      this.bombPool = new EffectPool(bombEffect, 1, 10);
      ParticleEffect smokeEffect = this.app.assets.get("data/graphics/khoi.p", ParticleEffect.class);
      this.smokePool = new EffectPool(smokeEffect, 1, 60);
      // Passes this screen as the Card listener, so every tile built by the factory reports
      // explosions and breaks here.
      this.tileFactory = new CardFactory(this.tileDrawable, this.imageDrawables.get(0), this.iceDrawable, this.iconDrawables.get(this.iconDrawables.size - 1), this.bombRegion, this);
      // Positions the HUD and centres boardRoot. The board layers take boardRoot's size later, in
      // loadBoard.
      this.layout();
   }

   /**
    * Handles a board with no pair left. With swaps left, a successful reshuffle spends one swap.
    * With none left, only an auto-swap level reshuffles, and that reshuffle costs points but no
    * swap. When reshuffling fails, the round ends with NoMove, unless auto-generation can still
    * add tiles.
    */
   private void resolveTurn() {
      this.pendingAutoMove = false;
      if (!this.board.hasPair()) {
         if (this.swapsLeft == 0) {
            if (this.levelConfig.isAutoSwap()) {
               if (this.board.reshuffleBoard()) {
                  this.applySwapPenalty();
                  return;
               }

               if (!this.levelConfig.isAutoGenerate()) {
                  this.endRound(BoardScreen.EndReason.NoMove);
                  return;
               }
            } else if (!this.levelConfig.isAutoGenerate()) {
               this.endRound(BoardScreen.EndReason.NoMove);
               return;
            }
         } else {
            if (this.board.reshuffleBoard()) {
               --this.swapsLeft;
               this.swapButton.setCount(this.swapsLeft);
               this.applySwapPenalty();
               return;
            }

            if (!this.levelConfig.isAutoGenerate()) {
               this.endRound(BoardScreen.EndReason.NoMove);
               return;
            }
         }

         // No pair yet, but the generator may add one, so act calls this method again every frame
         // until a pair appears.
         this.pendingAutoMove = true;
      }

   }

   /**
    * Clears running, which stops act and ignores clicks, then rates the current score.
    */
   private void endRound(BoardScreen.EndReason reason) {
      this.running = false;
      // The fuses are held, so no bomb ends the round a second time.
      for (Card tile : this.tiles) {
         tile.holdFuse();
      }
      this.finishLevel(this.score);
   }

   /**
    * hintsLeft is checked before showHint, which shows a pair on the board. The
    * short-circuit leaves the board untouched when no hints remain. Each hint costs 10 points.
    */
   private void useHint() {
      if (this.running) {
         if (this.hintsLeft > 0 && this.showHint()) {
            --this.hintsLeft;
            this.hintButton.setCount(this.hintsLeft);
            // The penalty text floats up by floatDistance over 0.5 seconds above the hint button,
            // then removes itself.
            FloatingText penaltyText = this.textFactory.create("-10", "red");
            penaltyText.setPosition(this.hintButton.getX() + this.hintButton.getWidth() / 2.0F - penaltyText.getPrefWidth() / 2.0F, this.hintButton.getY() + this.hintButton.getHeight());
            this.hudGroup.addActor(penaltyText);
            penaltyText.addAction(Actions.sequence(Actions.moveBy(0.0F, this.floatDistance, 0.5F), Actions.removeActor()));
            // addScore never lets the score fall below 0.
            this.addScore(-10);
         }
      }
   }

   /**
    * Triggered from the pause dialog's home button once the screen transition allows it.
    */
   private void goHome() {
      this.titleLabel.hide(this);
      this.scoreLabel.hide(this);
      this.progressBar.hide(this);
      // Calls BaseScreen's onBack directly, because this class's override would open the pause
      // dialog.
      super.onBack();
   }

   /**
    * Only a running game pauses. The board shrinks and fades to nothing over 0.3 seconds, and
    * PauseDialog.show holds every fuse.
    */
   private void pauseGame() {
      if (this.running) {
         this.running = false;
         this.pauseDialog.show(this);
         this.boardRoot.clearActions();
         this.boardRoot.addAction(Actions.parallel(Actions.scaleTo(0.0F, 0.0F, 0.3F), Actions.alpha(0.0F, 0.3F)));
      }
   }

   /**
    * hide runs first and restarts the fuses. running is then set to true, whatever its earlier
    * value.
    */
   private void resumeGame() {
      this.pauseDialog.hide();
      this.boardRoot.clearActions();
      this.boardRoot.setVisible(true);
      this.boardRoot.addAction(Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.3F), Actions.alpha(1.0F, 0.3F)));
      this.running = true;
   }

   /**
    * Resets the board's scale and alpha at once instead of animating them, then starts the base
    * level again. running stays false until the quest dialog's Start builds the new board.
    */
   private void restartLevel() {
      this.pauseDialog.hide();
      this.boardRoot.setVisible(true);
      this.boardRoot.clearActions();
      this.boardRoot.setScale(1.0F);
      this.boardRoot.getColor().a = 1.0F;
      this.startLevel(this.baseLevel);
   }

   /**
    * reshuffleBoard reshuffles the board itself, so the swapsLeft check comes first and no reshuffle
    * happens with none left.
    */
   private void useSwap() {
      if (this.running) {
         if (this.swapsLeft > 0 && this.reshuffleBoard()) {
            --this.swapsLeft;
            this.swapButton.setCount(this.swapsLeft);
            this.applySwapPenalty();
         }
      }
   }

   /**
    * Also applied to the reshuffles in resolveTurn, including the auto-swap one that spends no
    * swap count.
    */
   private void applySwapPenalty() {
      this.app.sound.play(SoundEffect.Swap);
      FloatingText penaltyText = this.textFactory.create("-10", "red");
      penaltyText.setPosition(this.swapButton.getX() + this.swapButton.getWidth() / 2.0F - penaltyText.getPrefWidth() / 2.0F, this.swapButton.getY() + this.swapButton.getHeight());
      this.hudGroup.addActor(penaltyText);
      penaltyText.addAction(Actions.sequence(Actions.moveBy(0.0F, this.floatDistance, 0.5F), Actions.removeActor()));
      this.addScore(-10);
   }

   /**
    * Stars come from the level thresholds. With star3 = 500 and star2 = 300, a score of 420 gives
    * 2 stars and 120 gives 1 star, so the result is never below 1. The best score is replaced only
    * when it is strictly beaten.
    */
   private void finishLevel(int finalScore) {
      GameSettings settings = this.app.settings();
      int star3Score = this.levelConfig.getStar3Score();
      int star2Score = this.levelConfig.getStar2Score();
      int stars;
      if (finalScore >= star3Score) {
         stars = 3;
      } else if (finalScore >= star2Score) {
         stars = 2;
      } else {
         stars = 1;
      }

      if (settings.getBest() < finalScore) {
         settings.setBest(finalScore);
      }

      this.winDialog.showWin(this, this.score, 0, settings.getBest(), stars);
   }

   /**
    * Clamps the total at zero: a score of 5 plus -10 becomes 0. The label then shows only the
    * number.
    */
   public void addScore(int amount) {
      this.score += amount;
      if (this.score < 0) {
         this.score = 0;
      }

      this.scoreLabel.setText("" + this.score);
   }

   /**
    * Two-click selection. A first click on a locked tile falls through and leaves nothing
    * selected. Clicking the selected tile again, or a locked tile, clears the selection. Clicking
    * another tile either matches the pair or moves the selection to it.
    */
   void onTileClicked(Card tile) {
      if (this.running) {
         if (this.selectedTile == null) {
            this.selectedTile = tile;
            if (!this.selectedTile.isLocked()) {
               this.selectedTile.select();
               this.app.sound.play(SoundEffect.ItemClick);
               return;
            }
         } else {
            if (tile != this.selectedTile && !tile.isLocked()) {
               Set<Cell> path = this.board.findConnection(this.selectedTile.cell, tile.cell);
               if (path != null) {
                  // Base points are 10, plus 10 for each colored cell in the pair. With the first
                  // cell colored and the second not, the base is 20.
                  int points;
                  if (this.board.isColored(this.selectedTile.cell)) {
                     points = 20;
                  } else {
                     points = 10;
                  }

                  if (this.board.isColored(tile.cell)) {
                     points += 10;
                  }

                  this.app.sound.play(SoundEffect.ItemMatch);
                  // Both endpoints are added so a match effect also appears on the two tiles.
                  // Because path is a Set, cells already on it are not doubled.
                  path.add(this.selectedTile.cell);
                  path.add(tile.cell);
                  Iterator<Cell> pathIterator = path.iterator();

                  while(pathIterator.hasNext()) {
                     Cell cell = pathIterator.next();
                     MatchEffect matchEffect = this.matchEffectPool.obtain();
                     // Row 0 is at the top of the board. With 8 rows, row 0 maps to y = 7 *
                     // cellSize and row 7 to y = 0.
                     matchEffect.setPosition(cell.col * BoardScreen.cellSize, BoardScreen.cellSize * (this.board.getRows() - 1 - cell.row));
                     this.effectLayer.addActor(matchEffect);
                     matchEffect.addAction(Actions.sequence(Actions.delay(0.5F), Actions.parallel(Actions.alpha(0.0F, 0.7F), Actions.scaleTo(0.0F, 0.0F, 0.7F), Actions.rotateBy(360.0F, 0.7F)), Actions.removeActor()));
                  }

                  // Both tiles leave the board's listener list before eatPair runs, so anything
                  // the eat reports no longer reaches these tiles.
                  this.board.removeListener(this.selectedTile);
                  this.board.removeListener(tile);
                  this.board.eatPair(this.selectedTile.cell, tile.cell, this.eatType);
                  EffectActor firstExplosion = new EffectActor(this.explodePool.obtain());
                  this.boardRoot.addActor(firstExplosion);
                  // Explosions are placed at each tile's origin, which is its centre point in
                  // boardRoot.
                  firstExplosion.setPosition(this.selectedTile.getX() + this.selectedTile.getOriginX(), this.selectedTile.getY() + this.selectedTile.getOriginY());
                  this.boardRoot.addActor(firstExplosion);
                  EffectActor secondExplosion = new EffectActor(this.explodePool.obtain());
                  this.boardRoot.addActor(secondExplosion);
                  secondExplosion.setPosition(tile.getX() + tile.getOriginX(), tile.getY() + tile.getOriginY());
                  this.boardRoot.addActor(secondExplosion);
                  // A match within the combo window extends the combo
                  if (this.comboCount == 0) {
                     this.comboCount = 1;
                     this.comboTimer = this.comboWindow;
                  } else if (this.comboTimer > 0.0F) {
                     ++this.comboCount;
                     this.comboTimer = this.comboWindow;
                  }

                  // Each link beyond the first adds 10. A third chained match on a base of 20
                  // gives 40 and shows "x3: +40".
                  if (this.comboCount > 1) {
                     points += (this.comboCount - 1) * 10;
                  }

                  FloatingText pointsText = this.textFactory.create((this.comboCount > 1 ? "x" + this.comboCount + ": +" : "+") + points, "red");
                  pointsText.setPosition(tile.getX() + tile.getOriginX() - pointsText.getPrefWidth() / 2.0F, tile.getY() + tile.getOriginY());
                  this.boardRoot.addActor(pointsText);
                  pointsText.addAction(Actions.sequence(Actions.moveBy(0.0F, this.floatDistance, 0.5F), Actions.removeActor()));
                  this.addScore(points);
                  // The tiles leave both the live list and the stage. selectedTile is cleared only
                  // after that, since the removal still uses it.
                  this.tiles.removeValue(this.selectedTile, true);
                  this.tiles.removeValue(tile, true);
                  this.selectedTile.remove();
                  tile.remove();
                  this.selectedTile = null;
                  // Every swap group slides once after each successful match.
                  Iterator<Array<Cell>> groupIterator = this.swapGroups.iterator();

                  while(groupIterator.hasNext()) {
                     Array<Cell> group = groupIterator.next();
                     this.board.slideCells(group, true, Interpolation.linear);
                  }

                  // Checks whether the changed board still has a pair, and reshuffles or ends the
                  // round if not.
                  this.resolveTurn();
                  return;
               }

               // No connection: the combo breaks and the newly clicked tile becomes the selection.
               this.comboTimer = 0.0F;
               this.comboCount = 0;
               this.selectedTile.deselect();
               this.selectedTile = tile;
               this.selectedTile.select();
               this.app.sound.play(SoundEffect.ItemClick);
               return;
            }

            // Same tile clicked twice, or a locked second tile: the selection is dropped.
            this.selectedTile.deselect();
         }

         this.selectedTile = null;
      }
   }

   /**
    * Shows a pair on the board, so call it only when a hint is to be spent.
    */
   public boolean showHint() {
      return this.board.showHint();
   }

   /**
    * Replaces the current board. Tiles and intro tiles go back to the factory, the layers are emptied
    * and rebuilt, and timers, combo and score restart from levelConfig. The method ends with running
    * set to true, unless the board is rejected.
    */
   public void loadBoard(Board newBoard) {
      // Old tiles go back to the factory before the list is cleared, so the factory can reuse them
      // for the new board.
      this.tileFactory.freeAll(this.tiles);
      this.tiles.clear();
      this.tileFactory.freeAll(this.introTiles);
      this.introTiles.clear();
      this.bombExploded = false;
      this.board = newBoard;
      // Drops every listener of the new board. Tiles and jelly cells register again below as they
      // are created.
      newBoard.clearListeners();
      // clear also detaches the three layers, so they are re-added here in drawing order.
      this.boardRoot.clear();
      this.effectLayer.clear();
      this.tileLayer.clear();
      this.jellyLayer.clear();
      // Jelly cells never take touches, so clicks reach the tiles.
      this.jellyLayer.setTouchable(Touchable.disabled);
      this.boardRoot.addActor(this.effectLayer);
      this.boardRoot.addActor(this.jellyLayer);
      this.boardRoot.addActor(this.tileLayer);
      this.swapGroups = new Array<>();
      this.tileLayer.setSize(this.boardRoot.getWidth(), this.boardRoot.getHeight());
      this.jellyLayer.setSize(this.boardRoot.getWidth(), this.boardRoot.getHeight());
      this.effectLayer.setSize(this.boardRoot.getWidth(), this.boardRoot.getHeight());

      for(int row = 0; row < this.board.getRows(); ++row) {
         for(int col = 0; col < this.board.getCols(); ++col) {
            if (!this.board.isOccupied(row, col) && !this.board.isBlocked(row, col)) {
               this.board.hasFlagAt(row, col);
            } else {
               // The piece id selects both the image and the pikachu drawable for this tile.
               int color = this.board.getColorAt(row, col);
               int kind = this.board.getKindAt(row, col);
               int id = this.board.getIdAt(row, col);
               final Card tile = this.tileFactory.create(this.tileDrawable, this.imageDrawables.get(id), this.pikachuDrawables.get(id), this.iceDrawable, this.bombRegion, color, kind, this.board.isBlocked(row, col));
               this.tiles.add(tile);
               if (this.board.isLinkedAt(row, col)) {
                  tile.setAngleState(this.board.getAngleAt(row, col), this.board.getLinkStateAt(row, col) == 1073741824);
               } else {
                  tile.setRotation(this.board.getAngleAt(row, col));
               }

               // The cell lets click handling, findConnection and eatPair find this tile's board
               // position.
               tile.cell = new Cell(row, col);
               this.board.addListener(tile);
               tile.setPosition(col * BoardScreen.cellSize, BoardScreen.cellSize * (this.board.getRows() - 1 - row));
               // Blocked tiles get no click listener, so they can never be selected or matched by
               // hand.
               if (!this.board.isBlocked(row, col)) {
                  tile.addListener(new ClickListener() {
                     @Override
                     public void clicked(InputEvent event, float x, float y) {
                        MarathonScreen.this.onTileClicked(tile);
                     }
                  });
               }

               this.tileLayer.addActor(tile);
               if (color > 0 || kind == 33554432) {
                  // An intro tile is built only for cells with a color above 0 or this kind. It is
                  // kept in introTiles, until the next load, at its tile's position in stage
                  // coordinates.
                  final Card introTile = this.tileFactory.create(this.tileDrawable, this.imageDrawables.get(id), this.pikachuDrawables.get(id), this.iceDrawable, this.bombRegion, color > 0 ? 3 : 0, this.board.getKindAt(row, col), this.board.isBlocked(row, col));
                  introTile.cell = new Cell(row, col);
                  // Resetting to (0,0) before the conversion gives the tile's bottom-left corner
                  // in stage coordinates. This uses boardRoot's current position from layout.
                  this.tmpPosition.set(0.0F, 0.0F);
                  tile.localToStageCoordinates(this.tmpPosition);
                  introTile.setPosition(this.tmpPosition.x, this.tmpPosition.y);
                  this.introTiles.add(introTile);
                  if (kind == 33554432) {
                     // The intro tile breaks after 2 seconds and rearms 1 second later, repeating
                     // every 3 seconds.
                     introTile.addAction(Actions.forever(Actions.sequence(Actions.delay(2.0F, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                           introTile.breakIce(introTile.cell);
                        }
                     })), Actions.delay(1.0F, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                           introTile.restoreIce();
                        }
                     })))));
                  }
               }
            }

            // Cells whose side is not none get a JellyCell. Its level comes from isSideOneAt, and
            // it listens for eats on that cell.
            if (!this.board.isSideNoneAt(row, col)) {
               JellyCell jelly = new JellyCell(this.jelly2Region, this.jelly1Region);
               jelly.cell = new Cell(row, col);
               jelly.setPosition(col * BoardScreen.cellSize, BoardScreen.cellSize * (this.board.getRows() - 1 - row));
               jelly.setJellyLevel(this.board.isSideOneAt(row, col));
               this.board.addEatListener(jelly);
               this.jellyLayer.addActor(jelly);
            }
         }
      }

      // Swap cells are flat indices. With 9 columns, index 20 becomes row 2, column 2. Empty index
      // arrays are skipped.
      int[][] swapCells = this.levelConfig.getSwapCells();
      if (swapCells != null) {
         for(int[] indices : swapCells) {
            if (indices.length > 0) {
               Array<Cell> group = new Array<>();

               for(int index : indices) {
                  group.add(new Cell(index / this.board.getCols(), index % this.board.getCols()));
               }

               this.swapGroups.add(group);
            }
         }
      }

      // The combo timer starts full, so the first match of a round always starts a combo at 1.
      this.comboTimer = this.comboWindow = this.levelConfig.getBonusThreshold();
      this.comboCount = 0;
      this.autoGenerate = this.levelConfig.isAutoGenerate();
      // Timers start at the max interval. With startLevel's 3 to 7 second range, the first new
      // pair appears after 7 seconds.
      this.generateTimer = this.generateInterval = this.levelConfig.getMaxGenerated();
      this.autoRotate = this.levelConfig.isAutoRotate();
      this.rotateTimer = this.rotateInterval = this.levelConfig.getMaxRotated();
      this.autoSpin = this.levelConfig.isAutoSpin();
      this.spinTimer = this.spinInterval = this.levelConfig.getMaxSpin();
      this.autoBomb = this.levelConfig.isAutoBomb();
      this.bombTimer = this.bombInterval = this.levelConfig.getMaxBomb();
      this.score = 0;
      this.phase = 0;
      // Every difficulty phase lasts 90 seconds. elapsedTime restarts from 0, so the first phase
      // change comes at 90 seconds.
      this.rampTime = 90.0F;
      this.elapsedTime = 0.0F;
      this.scoreLabel.setText("0");
      // If reshuffleBoard rejects the new board, the base level is started over, which shows the
      // quest dialog again (cancel keeps the Start click from hiding it), and the round does not
      // run.
      if (!this.board.reshuffleBoard()) {
         this.startLevel(this.baseLevel);
         this.questDialog.cancel();
         return;
      }

      // Clears any selection left over from the previous board before clicks are accepted again.
      this.selectedTile = null;
      this.running = true;
   }

   /**
    * Keeps the given level as baseLevel and copies it into levelConfig, creating the copy once and
    * refilling it later, so phase changes never touch the caller's level. Generation is then
    * forced to a 3 to 7 second range. Returns this for chaining.
    */
   public MarathonScreen startLevel(LevelConfig level) {
      this.baseLevel = level;
      if (this.levelConfig == null) {
         this.levelConfig = new LevelConfig(level);
      } else {
         this.levelConfig.set(level);
      }

      // On the first ramp, the interval at elapsedTime 0 is 3 + 4 * 90 / 90 = 7 seconds, and at 45
      // seconds it is 3 + 4 * 45 / 90 = 5 seconds.
      this.levelConfig.setMinGenerated(3.0F);
      this.levelConfig.setMaxGenerated(7.0F);
      this.pauseDialog.remove();
      // nextInt(6) picks one of the first six icons, so the seventh never becomes a tile
      // background.
      this.tileDrawable = this.iconDrawables.get(this.random.nextInt(6));
      this.boardRoot.setVisible(true);
      this.boardRoot.setScale(1.0F);
      this.boardRoot.getColor().a = 1.0F;
      // Labels start at the top edge and buttons at zero scale before show and refresh bring them
      // back.
      this.titleLabel.setY(this.getHeight());
      this.progressBar.setY(this.getHeight());
      this.scoreLabel.setY(this.getHeight());
      this.hintButton.setScale(0.0F);
      this.swapButton.setScale(0.0F);
      this.titleLabel.show(this);
      this.scoreLabel.show(this);
      this.progressBar.show(this);
      this.hintButton.refresh();
      this.swapButton.refresh();
      // The board is built only when the player presses Start, through QuestDialog.onStart.
      this.questDialog.showLevel(this, level);
      return this;
   }

   /**
    * Reshuffles the board, so call it only when a swap is to be spent.
    */
   public boolean reshuffleBoard() {
      return this.board.reshuffleBoard();
   }

   /**
    * Input and updates stop at once, but the round ends only when the bomb effect finishes.
    * Several explosions before that each add an effect. The first one to finish calls endRound,
    * which holds the fuses, and the rest do nothing.
    */
   @Override
   public void onExplode(Card tile) {
      this.running = false;
      if (!this.bombExploded) {
         EffectActor explosion = new EffectActor(this.bombPool.obtain()) {
            @Override
            protected void onFinish() {
               if (!MarathonScreen.this.bombExploded) {
                  MarathonScreen.this.endRound(BoardScreen.EndReason.ExplodeBomb);
                  MarathonScreen.this.bombExploded = true;
               }

            }
         };
         this.boardRoot.addActor(explosion);
         explosion.setPosition(tile.getX() + tile.getOriginX(), tile.getY() + tile.getOriginY());
         this.app.sound.play(SoundEffect.Bomb);
      }

   }

   /**
    * Runs all timed gameplay while running. It first picks the eat type, then steps phases, decays
    * the combo, generates, spins or rotates, plants bombs, and finally calls resolveTurn once if
    * needed.
    */
   @Override
   public void act(float delta) {
      super.act(delta);
      if (this.running) {
         // At totalTime 0.016 the period is 1 (Down), at 30.5 it is 2 (Left), and at 570 it wraps
         // to 0 (Classic). This replaces the eat type set by onStart on the first running frame.
         int period = MathUtils.ceil((this.totalTime += delta) / 30.0F);
         this.eatType = this.eatTypeCycle[period % this.eatTypeCycle.length];
         this.elapsedTime += delta;
         float rampPart;
         // Each time the ramp runs out the next difficulty phase starts
         if (this.elapsedTime > this.rampTime) {
            this.elapsedTime = 0.0F;
            ++this.phase;
            // Phase 1 adds random ice and shortens generation to 1 to 3 seconds. Later phases
            // switch bombs, spins and bricks on and off.
            if (this.phase == 1) {
               this.levelConfig.setRandomIce(true);
               this.levelConfig.setRandomBaseValue(10);
               this.levelConfig.setRandomIceValue(2);
               this.levelConfig.setRandomSocolaValue(0);
               this.levelConfig.setMinGenerated(1.0F);
               this.levelConfig.setMaxGenerated(3.0F);
            } else if (this.phase == 2) {
               this.autoBomb = true;
               this.levelConfig.setMinGenerated(1.0F);
               this.levelConfig.setMinBombValue(45);
               this.levelConfig.setMaxBombValue(60);
            } else if (this.phase == 3) {
               this.autoBomb = false;
               this.autoSpin = true;
               this.levelConfig.setRandomIceValue(4);
               this.levelConfig.setMinSpin(5.0F);
               this.levelConfig.setMaxSpin(10.0F);
               this.levelConfig.setMinSpinSpeed(10);
               this.levelConfig.setMaxSpinSpeed(20);
               this.levelConfig.setMaxGenerated(2.0F);
            } else if (this.phase == 4) {
               this.autoBomb = true;
               this.levelConfig.setRandomIceValue(2);
            } else if (this.phase == 5) {
               this.levelConfig.setMaxGenerated(1.0F);
               this.autoSpin = false;
               this.levelConfig.setRandomBrick(true);
               this.levelConfig.setRandomBrickValue(2);
            } else {
               // From phase 6 on, elapsedTime is pinned at rampTime. The next frame passes the
               // check again and lands here every frame, and the interval formulas below give
               // their minimums.
               this.levelConfig.setMaxGenerated(1.0F);
               this.elapsedTime = this.rampTime;
            }
         }

         // When the window runs out between matches, the combo resets to 0.
         if (this.comboTimer > 0.0F) {
            this.comboTimer -= delta;
            if (this.comboTimer <= 0.0F) {
               this.comboTimer = 0.0F;
               this.comboCount = 0;
            }
         }

         this.boardChanged = false;
         // Intervals shrink linearly from max to min over the ramp
         if (this.autoGenerate) {
            this.generateTimer -= delta;
            if (this.generateTimer <= 0.0F) {
               if (this.elapsedTime > this.rampTime) {
                  this.generateInterval = this.levelConfig.getMinGenerated();
               } else {
                  // In phase 1 (max 3, min 1), at elapsedTime 30 the interval is 1 + 2 * 60 / 90 ≈
                  // 2.33 seconds, and it reaches 1 second at the end of the ramp.
                  rampPart = this.rampTime - this.elapsedTime;
                  rampPart = (this.levelConfig.getMaxGenerated() - this.levelConfig.getMinGenerated()) * rampPart / this.rampTime;
                  this.generateInterval = this.levelConfig.getMinGenerated() + rampPart;
               }

               this.generateTimer = this.generateInterval;
               // At least two empty cells are needed. The first pick is removed before the second,
               // so the two cells always differ.
               Array<Cell> freeCells = this.board.findEmptyCells();
               if (freeCells.size >= 2) {
                  this.app.sound.play(SoundEffect.ItemClick);
                  int pick = this.random.nextInt(freeCells.size);
                  Cell firstCell = freeCells.get(pick);
                  freeCells.removeIndex(pick);
                  pick = this.random.nextInt(freeCells.size);
                  Cell secondCell = freeCells.get(pick);
                  freeCells.removeIndex(pick);
                  int[] placed = this.board.placeCellPair(firstCell, secondCell, this.levelConfig.isRandomDegree(), this.levelConfig.getRandomBaseValue(), this.levelConfig.isRandomIce(), this.levelConfig.getRandomIceValue(), this.levelConfig.getRandomSocolaValue(), this.levelConfig.isRandomBomb(), this.levelConfig.getRandomBombValue(), this.levelConfig.getMinBombValue(), this.levelConfig.getMaxBombValue(), this.levelConfig.isRandomBrick(), this.levelConfig.getRandomBrickValue());
                  int firstId = this.board.getIdAt(firstCell.row, firstCell.col);
                  final Card firstTile = this.tileFactory.create(this.tileDrawable, this.imageDrawables.get(firstId), this.pikachuDrawables.get(firstId), this.iceDrawable, this.bombRegion, this.board.getColorAt(firstCell.row, firstCell.col), this.board.getKindAt(firstCell.row, firstCell.col), this.board.isBlocked(firstCell.row, firstCell.col));
                  this.tiles.add(firstTile);
                  firstTile.cell = new Cell(firstCell.row, firstCell.col);
                  this.board.addListener(firstTile);
                  firstTile.setPosition(firstTile.cell.col * BoardScreen.cellSize, BoardScreen.cellSize * (this.board.getRows() - 1 - firstTile.cell.row));
                  // New tiles grow from zero scale to full size over 0.2 seconds.
                  firstTile.setScale(0.0F);
                  firstTile.setRotation(Board.getAngle(placed[0]));
                  firstTile.addAction(Actions.scaleTo(1.0F, 1.0F, 0.2F));
                  this.tileLayer.addActor(firstTile);
                  if (!this.board.isBlocked(firstCell.row, firstCell.col)) {
                     firstTile.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                           MarathonScreen.this.onTileClicked(firstTile);
                        }
                     });
                  } else {
                     // A blocked new tile cannot be clicked, so the pair check must run at the end
                     // of this frame.
                     this.boardChanged = true;
                  }

                  int secondId = this.board.getIdAt(secondCell.row, secondCell.col);
                  final Card secondTile = this.tileFactory.create(this.tileDrawable, this.imageDrawables.get(secondId), this.pikachuDrawables.get(secondId), this.iceDrawable, this.bombRegion, this.board.getColorAt(secondCell.row, secondCell.col), this.board.getKindAt(secondCell.row, secondCell.col), this.board.isBlocked(secondCell.row, secondCell.col));
                  this.tiles.add(secondTile);
                  secondTile.cell = new Cell(secondCell.row, secondCell.col);
                  this.board.addListener(secondTile);
                  secondTile.setPosition(secondTile.cell.col * BoardScreen.cellSize, BoardScreen.cellSize * (this.board.getRows() - 1 - secondTile.cell.row));
                  secondTile.setScale(0.0F);
                  secondTile.setRotation(this.board.getAngleAt(secondCell.row, secondCell.col));
                  secondTile.addAction(Actions.scaleTo(1.0F, 1.0F, 0.2F));
                  this.tileLayer.addActor(secondTile);
                  if (!this.board.isBlocked(secondCell.row, secondCell.col)) {
                     secondTile.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                           MarathonScreen.this.onTileClicked(secondTile);
                        }
                     });
                  } else {
                     this.boardChanged = true;
                  }

                  // If exactly two cells were empty, both are now filled, so the board is full and
                  // the round ends even when a pair exists.
                  if (freeCells.size == 0) {
                     this.endRound(BoardScreen.EndReason.BoardFull);
                  }
               }
            }
         }

         // Spinning takes priority: auto-rotate runs only on frames where autoSpin is off.
         if (this.autoSpin) {
            this.spinTimer -= delta;
            if (this.spinTimer <= 0.0F) {
               if (this.elapsedTime > this.rampTime) {
                  this.spinInterval = this.levelConfig.getMinSpin();
               } else {
                  rampPart = this.rampTime - this.elapsedTime;
                  rampPart = (this.levelConfig.getMaxSpin() - this.levelConfig.getMinSpin()) * rampPart / this.rampTime;
                  this.spinInterval = this.levelConfig.getMinSpin() + rampPart;
               }

               this.spinTimer = this.spinInterval;
               Array<Cell> candidates = this.board.findUnlinkedCells();
               int count = candidates.size;
               if (count > 0) {
                  int pick = this.random.nextInt(count);
                  Cell cell = candidates.get(pick);
                  candidates.removeIndex(pick);
                  // The speed is min + nextInt(max - min), which covers min to max - 1. Phase 3's
                  // 10 and 20 give 10 to 19.
                  int spinSpeed = this.levelConfig.getMinSpinSpeed();
                  if (this.levelConfig.getMaxSpinSpeed() > this.levelConfig.getMinSpinSpeed()) {
                     spinSpeed += this.random.nextInt(this.levelConfig.getMaxSpinSpeed() - spinSpeed);
                  }

                  this.board.setCellState(cell, spinSpeed, this.random.nextBoolean());
               }
            }
         } else if (this.autoRotate) {
            this.rotateTimer -= delta;
            if (this.rotateTimer <= 0.0F) {
               if (this.elapsedTime > this.rampTime) {
                  this.rotateInterval = this.levelConfig.getMinRotated();
               } else {
                  rampPart = this.rampTime - this.elapsedTime;
                  rampPart = (this.levelConfig.getMaxRotated() - this.levelConfig.getMinRotated()) * rampPart / this.rampTime;
                  this.rotateInterval = this.levelConfig.getMinRotated() + rampPart;
               }

               this.rotateTimer = this.rotateInterval;
               Array<Cell> candidates = this.board.findUnlinkedCells();
               int count = candidates.size;
               if (count > 0) {
                  int pick = this.random.nextInt(count);
                  Cell cell = candidates.get(pick);
                  candidates.removeIndex(pick);
                  // The angle is drawn from 0..359, and the cell is left alone when it matches the
                  // current angle.
                  int angle = this.random.nextInt(360);
                  if (angle != this.board.getAngleAt(cell.row, cell.col)) {
                     this.board.setAngleAt(cell, angle);
                  }
               }
            }
         }

         if (this.autoBomb) {
            this.bombTimer -= delta;
            if (this.bombTimer <= 0.0F) {
               if (this.elapsedTime > this.rampTime) {
                  this.bombInterval = this.levelConfig.getMinBomb();
               } else {
                  rampPart = this.rampTime - this.elapsedTime;
                  rampPart = (this.levelConfig.getMaxBomb() - this.levelConfig.getMinBomb()) * rampPart / this.rampTime;
                  this.bombInterval = this.levelConfig.getMinBomb() + rampPart;
               }

               this.bombTimer = this.bombInterval;
               // Bombs go only on colorless cells. Their value is min + nextInt(max - min), so
               // phase 2's 45 and 60 give 45 to 59.
               Array<Cell> candidates = this.board.findColorlessCells();
               int count = candidates.size;
               if (count > 0) {
                  int pick = this.random.nextInt(count);
                  Cell cell = candidates.get(pick);
                  candidates.removeIndex(pick);
                  int bombValue = this.levelConfig.getMinBombValue();
                  if (this.levelConfig.getMaxBombValue() > this.levelConfig.getMinBombValue()) {
                     bombValue += this.random.nextInt(this.levelConfig.getMaxBombValue() - bombValue);
                  }

                  this.board.setColorAt(cell, bombValue);
               }
            }
         }

         // The progress bar shows total running time, not phase progress.
         this.progressBar.setProgress(this.totalTime);
         if (this.boardChanged || this.pendingAutoMove) {
            this.resolveTurn();
         }
      }

   }

   /**
    * Called by a tile when it breaks. Plays the jelly effect at the tile's centre with the break
    * sound.
    */
   @Override
   public void onBreak(Card tile) {
      EffectActor breakEffect = new EffectActor(this.jellyPool.obtain());
      breakEffect.setPosition(tile.getX() + tile.getOriginX(), tile.getY() + tile.getOriginY());
      this.boardRoot.addActor(breakEffect);
      this.app.sound.play(SoundEffect.Break);
   }

   /**
    * Uses the same row flip as tile placement and returns a new vector on each call.
    */
   @Override
   public Vector2 cellPosition(Cell cell) {
      return new Vector2(cell.col * BoardScreen.cellSize, BoardScreen.cellSize * (this.board.getRows() - 1 - cell.row));
   }

   @Override
   protected void layout() {
      super.layout();
      this.anchor(this.pauseButton).top(10.0F).right(20.0F).done();
      this.anchor(this.hintButton).left(10.0F).bottom(20.0F).done();
      this.anchor(this.swapButton).rightOf(this.hintButton, 10.0F).bottom(20.0F).done();
      this.anchor(this.progressBar).top(20.0F).centerX().done();
      this.anchor(this.scoreLabel).right(120.0F).top(20.0F).done();
      this.anchor(this.titleLabel).top(20.0F).left(20.0F).done();
      // Centres the progress bar between the title's right edge and the score label. With title
      // right 300, score x 1000 and width 400, x = 700 / 2 + 300 - 200 = 450.
      this.progressBar.setX((this.scoreLabel.getX() - this.titleLabel.getRight()) / 2.0F + this.titleLabel.getRight() - this.progressBar.getWidth() / 2.0F);
      // The board keeps a fixed 1152 by 768 size. It is centred horizontally and vertically in the
      // band between the hint button top and the score label: with label y 1000 and button top
      // 100, y = (1000 - 100 - 768) / 2 + 100 = 166.
      this.boardRoot.setSize(1152.0F, 768.0F);
      this.boardRoot.setPosition((this.getWidth() - this.boardRoot.getWidth()) / 2.0F, (this.scoreLabel.getY() - this.hintButton.getTop() - this.boardRoot.getHeight()) / 2.0F + this.hintButton.getTop());
   }

   /**
    * Back only pauses a running game. Leaving the screen goes through the pause dialog's home
    * button.
    */
   @Override
   protected void onBack() {
      if (this.running) {
         this.pauseGame();
      }

   }

   /**
    * An application pause also pauses a running game, so it does not keep running in the
    * background.
    */
   @Override
   public void pause() {
      if (this.running) {
         this.pauseGame();
      }

      super.pause();
   }

   /**
    * Resuming the app leaves the game paused until the player presses play in the pause dialog.
    */
   @Override
   public void resume() {
      super.resume();
   }

   /**
    * Full-screen pause menu whose five buttons slide in from the bottom-left corner one after
    * another. The music and sound buttons mirror the settings in both directions.
    */
   class PauseDialog extends Dialog {
      private Array<Actor> actors = new Array<>();
      private Button playButton;
      private Button replayButton;
      private Button homeButton;
      private Button musicButton;
      private Button soundButton;
      private float[] actorPositions;

      public PauseDialog(Skin skin) {
         super("", skin, "pause");
         Table contentTable = this.getContentTable();
         Group group = new Group();
         contentTable.add(group).size(MarathonScreen.this.getWidth(), MarathonScreen.this.getHeight());
         this.playButton = new Button(skin, "play");
         group.addActor(this.playButton);
         this.replayButton = new Button(skin, "replay");
         this.replayButton.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               super.clicked(event, x, y);
               MarathonScreen.this.app.transition.runAfter(new Callback() {
                  @Override
                  public void run() {
                     MarathonScreen.this.restartLevel();
                  }
               });
            }
         });
         group.addActor(this.replayButton);
         this.homeButton = new Button(skin, "home");
         this.homeButton.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               super.clicked(event, x, y);
               MarathonScreen.this.app.transition.runAfter(new Callback() {
                  @Override
                  public void run() {
                     MarathonScreen.this.goHome();
                  }
               });
            }
         });
         group.addActor(this.homeButton);
         this.musicButton = new Button(MarathonScreen.this.app.skin, "music");
         group.addActor(this.musicButton);
         this.soundButton = new Button(MarathonScreen.this.app.skin, "sound");
         group.addActor(this.soundButton);
         this.playButton.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               super.clicked(event, x, y);
               MarathonScreen.this.resumeGame();
            }
         });
         // These laid-out spots are stored below and used as the targets of the slide-in
         // animation.
         this.playButton.setPosition(70.0F, 500.0F);
         this.replayButton.setPosition(50.0F, 400.0F);
         this.homeButton.setPosition(40.0F, 300.0F);
         this.musicButton.setPosition(25.0F, 200.0F);
         this.soundButton.setPosition(10.0F, 100.0F);
         this.setSize(this.getPrefWidth(), this.getPrefHeight());
         // Sound comes first, so it moves without delay, and play comes last with a 0.4 second
         // delay.
         this.actors.addAll(new Actor[]{this.soundButton, this.musicButton, this.homeButton, this.replayButton, this.playButton});
         // Remember the laid-out positions for the slide-in animation
         this.actorPositions = new float[this.actors.size * 2];

         for(int index = 0; index < this.actors.size; ++index) {
            int offset = index * 2;
            this.actorPositions[offset] = this.actors.get(index).getX();
            this.actorPositions[offset + 1] = this.actors.get(index).getY();
         }

         final GameSettings settings = MarathonScreen.this.app.settings();
         this.soundButton.setChecked(settings.isSoundOn());
         this.soundButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
               settings.setSoundOn(PauseDialog.this.soundButton.isChecked());
               MarathonScreen.this.app.sound.play(SoundEffect.Button);
            }
         });
         this.musicButton.setChecked(settings.isMusicOn());
         this.musicButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
               settings.setMusicOn(PauseDialog.this.musicButton.isChecked());
               MarathonScreen.this.app.sound.play(SoundEffect.Button);
            }
         });
         settings.addListener(GameSettings.MUSIC, new SettingListener<GameSettings, Boolean>() {
            @Override
            public void onChanged(GameSettings changedSettings, String key, Boolean oldValue, Boolean newValue) {
               PauseDialog.this.musicButton.setChecked(newValue);
            }
         });
         settings.addListener(GameSettings.SOUND, new SettingListener<GameSettings, Boolean>() {
            @Override
            public void onChanged(GameSettings changedSettings, String key, Boolean oldValue, Boolean newValue) {
               PauseDialog.this.soundButton.setChecked(newValue);
            }
         });
      }

      /**
       * Reverses show: fuses restart, transitions are allowed again, the HUD returns and the
       * background dims over 0.3 seconds.
       */
      @Override
      public void hide() {
         Iterator<Card> tileIterator = MarathonScreen.this.tiles.iterator();

         while(tileIterator.hasNext()) {
            Card tile = tileIterator.next();
            tile.startFuse();
         }

         MarathonScreen.this.app.transition.setBlocked(false);
         MarathonScreen.this.titleLabel.show(MarathonScreen.this);
         MarathonScreen.this.scoreLabel.show(MarathonScreen.this);
         MarathonScreen.this.progressBar.show(MarathonScreen.this);
         MarathonScreen.this.hintButton.refresh();
         MarathonScreen.this.swapButton.refresh();
         MarathonScreen.this.background.clearActions();
         MarathonScreen.this.background.addAction(Actions.color(MarathonScreen.this.dimColor, 0.3F));
         super.hide();
      }

      @Override
      public Dialog show(Stage stage) {
         MarathonScreen.this.titleLabel.hide(MarathonScreen.this);
         MarathonScreen.this.scoreLabel.hide(MarathonScreen.this);
         MarathonScreen.this.progressBar.hide(MarathonScreen.this);
         MarathonScreen.this.hintButton.hide();
         MarathonScreen.this.swapButton.hide();
         // Screen transitions stay blocked until hide unblocks them.
         MarathonScreen.this.app.transition.setBlocked(true);
         MarathonScreen.this.background.clearActions();
         MarathonScreen.this.background.addAction(Actions.color(Color.WHITE, 0.3F));

         for(int index = 0; index < this.actors.size; ++index) {
            Actor actor = this.actors.get(index);
            actor.clearActions();
            // Each button starts fully off screen below and to the left of the dialog.
            actor.setPosition(-actor.getWidth(), -actor.getHeight());
            // The button at index i waits i * 0.1 seconds, then eases to its stored spot in 0.5
            // seconds. Play, at index 4, waits 0.4 seconds and ends at (70, 500).
            actor.addAction(Actions.delay(index * 0.1F, Actions.moveTo(this.actorPositions[index * 2], this.actorPositions[index * 2 + 1], 0.5F, Easing.smooth)));
         }

         Iterator<Card> tileIterator = MarathonScreen.this.tiles.iterator();

         while(tileIterator.hasNext()) {
            Card tile = tileIterator.next();
            // Fuses are held while paused, so no bomb goes off behind the menu.
            tile.holdFuse();
         }

         return super.show(stage);
      }
   }

   /**
    * Win screen shown by finishLevel. Next level and replay both restart the same base level,
    * since this mode has only one.
    */
   public class WinDialog extends WinScreen {
      public WinDialog(Skin skin, ParticleEffect effect) {
         super(skin, effect);
      }

      @Override
      protected void onWinStart() {
         super.onWinStart();
         MarathonScreen.this.background.getColor().set(Color.WHITE);
         MarathonScreen.this.app.sound.play(SoundEffect.Win);
         MarathonScreen.this.app.transition.setBlocked(true);
         MarathonScreen.this.running = false;
      }

      @Override
      protected void onLevelSelect() {
         super.onLevelSelect();
         // Goes straight to BaseScreen's back handling, skipping this screen's override, which
         // would only pause.
         MarathonScreen.super.onBack();
      }

      @Override
      protected void onWinRecorded() {
         super.onWinRecorded();
         // Recording a win takes one ticket from the app.
         MarathonScreen.this.app.addTickets(-1);
      }

      @Override
      protected void onNextLevel() {
         super.onNextLevel();
         MarathonScreen.this.startLevel(MarathonScreen.this.baseLevel);
      }

      @Override
      protected void onReplay() {
         super.onReplay();
         MarathonScreen.this.startLevel(MarathonScreen.this.baseLevel);
      }
   }

   /**
    * Level intro dialog. showLevel resets the counters and clears the board, and the Start button
    * builds the board in onStart.
    */
   public class QuestDialog extends QuestDialogBase {
      private LevelConfig level;

      public QuestDialog(Skin skin) {
         super("Quest", skin);
      }

      @Override
      protected void onStart(Object result) {
         MarathonScreen.this.app.transition.setBlocked(false);
         MarathonScreen.this.background.getColor().set(MarathonScreen.this.dimColor);
         int rows = this.level.getRows();
         int cols = this.level.getCols();
         int[][] data = this.level.getData();
         Board newBoard = new Board(rows, cols, data, this.level.getBoardData());
         int numberOfPieces = this.level.getNumberOfPieces();
         int[] pieces = new int[numberOfPieces];
         Array<Integer> available = new Array<>();

         // Every image index starts as available, so each pick below is drawn without repeats.
         for(int index = 0; index < MarathonScreen.this.imageDrawables.size; ++index) {
            available.add(index);
         }

         // Pick distinct random piece images
         for(int index = 0; index < numberOfPieces; ++index) {
            // Drawing and removing gives distinct ids: with 5 pieces, 5 different ids from 0..35.
            // More than 36 pieces would call nextInt(0), which throws.
            int pick = MarathonScreen.this.random.nextInt(available.size);
            pieces[index] = available.get(pick);
            available.removeIndex(pick);
         }

         newBoard.distributePieces(pieces, this.level.isRandomDegree());
         // loadBoard sets running, unless reshuffleBoard rejects the new board and the level
         // starts over.
         MarathonScreen.this.loadBoard(newBoard);
         MarathonScreen.this.eatType = this.level.getEatType();
      }

      /**
       * Resets the hint, swap and time counters from the level and clears the board. The new board
       * is built in onStart.
       */
      public Dialog showLevel(Stage stage, LevelConfig newLevel) {
         this.level = newLevel;
         this.setText("Try to get much as score as you can!");
         MarathonScreen.this.swapsLeft = newLevel.getSwapAvailable();
         MarathonScreen.this.hintsLeft = newLevel.getHintAvailable();
         MarathonScreen.this.totalTime = 0.0F;
         MarathonScreen.this.progressBar.setProgress(0.0F);
         MarathonScreen.this.swapButton.setCount(MarathonScreen.this.swapsLeft);
         MarathonScreen.this.hintButton.setCount(MarathonScreen.this.hintsLeft);
         MarathonScreen.this.titleLabel.setText("");
         MarathonScreen.this.scoreLabel.setText("0");
         // Removing boardRoot's children leaves no board visible behind the dialog until loadBoard
         // rebuilds the layers.
         MarathonScreen.this.boardRoot.clear();
         // Transitions stay blocked while the dialog waits for Start, and onStart unblocks them.
         MarathonScreen.this.app.transition.setBlocked(true);
         MarathonScreen.this.background.getColor().set(Color.WHITE);
         return super.show(stage);
      }
   }
}
