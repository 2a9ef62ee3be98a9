/*
 * Plays whole levels through the real App on the headless backend. Each test gets a fresh App,
 * opens a BoardScreen or MarathonScreen from the level select, presses dialog buttons and clicks
 * cards at their screen positions, and lets time pass with run. It then reads HUD labels, dialog
 * text, the board and the saved settings. The helpers find actors by walking the whole stage tree.
 * row writes a small level as JSON, and config turns it into a LevelConfig that setLevel or
 * startLevel plays in place of a bundled level.
 */
package app.game.marathon;

import static app.Headless.click;
import static app.Headless.run;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.Headless;
import app.core.App;
import e.b.d.i.Card;
import e.b.d.i.FloatingText;
import e.b.d.i.Overlay;
import pikachu.obj.Board;
import pikachu.obj.Cell;
import pikachu.obj.LevelConfig;

/** What a player does in the game, driven through the screens the level select opens, by clicks and keys. */
class ScreensTest {
    /**
     * Rebuilt before each test by Headless.app, which clears saved settings, so no progress, stars
     * or tickets carry over.
     */
    App app;

    @BeforeEach
    void start () {
        app = Headless.app();
    }

    // === Helpers ============================================================

    static <T extends Actor> Array<T> all (Group group, Class<T> type) {
        // Depth-first: each actor is checked before its children, so results follow child order,
        // and a matching group is also searched.
        Array<T> found = new Array<T>();
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
            if (actor instanceof Group) {
                found.addAll(all((Group)actor, type));
            }
        }
        return found;
    }

    /** The dialog shown last. */
    static Dialog dialog (Stage stage) {
        Array<Dialog> dialogs = all(stage.getRoot(), Dialog.class);
        // The last dialog found is taken as the newest, since later-added actors come later among
        // their parent's children; null when none shows.
        return dialogs.size == 0 ? null : dialogs.peek();
    }

    static String text (Group group) {
        // A space follows each label's text, so a contains check can span a caption and its
        // neighbouring value.
        StringBuilder text = new StringBuilder();
        for (Label label : all(group, Label.class)) {
            text.append(label.getText()).append(' ');
        }
        return text.toString();
    }

    static void press (Stage stage, int button) {
        // Indexes the dialog's button table in child order; 0 is the first button.
        click(stage, dialog(stage).getButtonTable().getChildren().get(button));
    }

    static String value (Group label) {
        // The last child is read as the value label, which fits a TextLabel, whose value is added
        // after its caption.
        return ((Label)label.getChildren().peek()).getText().toString();
    }

    Button button (Stage stage, String style) {
        for (Button button : all(stage.getRoot(), Button.class)) {
            // Identity check against the skin's named style object; the first match in walk order
            // is returned, null if none.
            if (button.getStyle() == app.skin.get(style, ButtonStyle.class)) {
                return button;
            }
        }
        return null;
    }

    /** Opens a level from the level select, unlocking it first. */
    BoardScreen level (int index) {
        // Unlocking first lets the click open the level on a fresh save; the level buttons are
        // taken as the first TextButtons in index order, and the cast fails if no BoardScreen
        // opened.
        app.settings().unlockLevel(index, false);
        app.setScreen(app.levelSelect);
        click(app.levelSelect, all(app.levelSelect.getRoot(), TextButton.class).get(index));
        return (BoardScreen)app.getScreen();
    }

    /** Starts the quest shown and taps the intro away. */
    static BoardScreen play (BoardScreen screen) {
        // Button 0 starts the quest, each overlay click reaches its dismiss listener, then a
        // second of play passes.
        press(screen, 0);
        for (Overlay overlay : all(screen.getRoot(), Overlay.class)) {
            click(screen, overlay);
        }
        run(screen, 1);
        return screen;
    }

    static Card card (Stage stage, Cell cell) {
        for (Card card : all(stage.getRoot(), Card.class)) {
            if (cell.equals(card.cell)) {
                return card;
            }
        }
        return null;
    }

    static void match (Stage stage, Cell a, Cell b) {
        click(stage, card(stage, a));
        click(stage, card(stage, b));
    }

    static int score (BoardScreen screen) {
        return Integer.parseInt(value(screen.scoreLabel));
    }

    /** The score with back the penalties of the reshuffles made when no pair was left. */
    static int earned (BoardScreen screen) {
        // Takes 3 as the starting swap count: a score of 50 with the swap button showing 2 gives
        // 50 + 10 × 1 = 60.
        return score(screen) + 10 * (3 - Integer.parseInt(value(screen.swapButton)));
    }

    static LevelConfig config (String json) {
        // libGDX's Json accepts the unquoted keys and bare words such as T and Classic that row
        // writes.
        return new Json().fromJson(LevelConfig.class, json);
    }

    /** A level of one row of '.' empty cells, 'o' slots, 'w' walls and 'j' slots on jelly, between two rows of
     * empty cells, or of walls. */
    static String row (String slots, boolean walled, String more) {
        StringBuilder data = new StringBuilder("[");
        StringBuilder jelly = new StringBuilder("[");
        for (int r = 0; r < 3; r++) {
            data.append(r == 0 ? "[" : ",[");
            jelly.append(r == 0 ? "[" : ",[");
            for (int c = 0; c < slots.length(); c++) {
                char ch = r == 1 ? slots.charAt(c) : walled ? 'w' : '.';
                // Each character becomes the packed value the board reads for it; 'o' and 'j'
                // share the last value, so a jelly slot holds a piece like any slot and only the
                // jelly grid marks it.
                data.append(c == 0 ? "" : ",").append(ch == '.' ? 268435456 : ch == 'w' ? 536870912 : 402653184);
                jelly.append(c == 0 ? "" : ",").append(ch == 'j' ? 1 : 0);
            }
            data.append(']');
            jelly.append(']');
        }
        // more supplies the remaining fields, such as the piece count; row("wowow", true,
        // "numberOfPieces:1") is a 3 by 5 level of walls around two slots split by a wall.
        return "{rows:3,cols:" + slots.length() + ",data:" + data + "],boardData:" + jelly
                + "],levelName:T,eatType:Classic,timeInSeconds:100,bonusThreshold:3," + more + "}";
    }

    // === Play ===============================================================

    @Test
    void levelStartShowsTheQuestThenABoardOfPairsWithACardOnEveryPiece () {
        BoardScreen screen = level(0);
        LevelConfig level = app.getLevel(0);
        assertTrue(text(dialog(screen)).contains("Empty the board!"));
        play(screen);
        Board board = screen.board;
        // Sized for piece ids 0 to 35; each id must be counted an even number of times since
        // pieces come in pairs, and an id's first sighting adds a kind.
        int[] counts = new int[36];
        int kinds = 0;
        for (int r = 0; r < board.getRows(); r++) {
            for (int c = 0; c < board.getCols(); c++) {
                if (board.isOccupied(r, c)) {
                    assertNotNull(card(screen, new Cell(r, c)), r + "," + c);
                    if (counts[board.getIdAt(r, c)]++ == 0) {
                        kinds++;
                    }
                }
            }
        }
        for (int count : counts) {
            assertEquals(0, count % 2);
        }
        assertEquals(level.getNumberOfPieces(), kinds);

        // once won, a fresh board where no pair can be made reopens the quest, and play stays stopped behind it
        screen.keyDown(Keys.W);
        screen.setLevel(config(row("wowow", true, "numberOfPieces:1")));
        // The timer text read before starting must still show three seconds later, so no time ran.
        String left = value(screen.timerLabel);
        press(screen, 0);
        run(screen, 3);
        assertTrue(text(dialog(screen)).contains("Empty the board!"));
        assertEquals(left, value(screen.timerLabel));
    }

    @Test
    void matchingScoresBombsAndCombosAndAMissMovesTheSelection () {
        BoardScreen screen = play(level(0));
        Cell[] pair = screen.board.findMatchingPair();
        // These colours fix the first gain at 20, which by the rule below means only the first
        // piece counts as coloured.
        screen.board.setColorAt(pair[0], 5);
        screen.board.setColorAt(pair[1], 0);
        match(screen, pair[0], pair[1]);
        assertNull(card(screen, pair[0]));
        assertNull(card(screen, pair[1]));
        assertFalse(screen.board.isOccupied(pair[0].row, pair[0].col));
        assertEquals(20, earned(screen));
        // the "+20" rising over the board lets clicks through to the cards
        FloatingText popup = all(screen.getRoot(), FloatingText.class).first();
        Vector2 middle = popup.localToStageCoordinates(new Vector2(popup.getWidth() / 2, popup.getHeight() / 2));
        // FloatingText takes no touches, so the hit test at its centre finds another actor or
        // null.
        assertNotSame(popup, screen.hit(middle.x, middle.y, true));

        run(screen, 1);
        pair = screen.board.findMatchingPair();
        // 20 for a coloured first piece or 10 for a plain one, plus 10 for a coloured second: with
        // both coloured, 20 + 30 + 10 combo makes 60.
        int bombs = (screen.board.isColored(pair[0]) ? 20 : 10) + (screen.board.isColored(pair[1]) ? 10 : 0);
        match(screen, pair[0], pair[1]);
        // the second of a combo scores 10 more
        assertEquals(20 + bombs + 10, earned(screen));

        run(screen, 4);
        pair = screen.board.findMatchingPair();
        Card other = null;
        // Takes the last unlocked card whose id differs from pair[0]'s, so clicking it and then
        // pair[0] is a miss that leaves pair[0] selected for pair[1].
        for (Card card : all(screen.getRoot(), Card.class)) {
            if (screen.board.getIdAt(card.cell.row, card.cell.col) != screen.board.getIdAt(pair[0].row, pair[0].col)
                    && !card.isLocked()) {
                other = card;
            }
        }
        int before = earned(screen);
        bombs = (screen.board.isColored(pair[0]) ? 20 : 10) + (screen.board.isColored(pair[1]) ? 10 : 0);
        click(screen, other);
        match(screen, pair[0], pair[1]);
        assertNull(card(screen, pair[0]));
        assertSame(screen, other.getStage());
        // the miss broke the combo
        assertEquals(bombs, earned(screen) - before);
    }

    @Test
    void hintAndSwapCostAUseAndTenPoints () {
        BoardScreen screen = play(level(0));
        Cell[] pair = screen.board.findMatchingPair();
        match(screen, pair[0], pair[1]);
        run(screen, 5);
        // Gives points to spend, so the two 10-point costs below show in the score.
        screen.addScore(20);
        int before = score(screen);
        click(screen, screen.hintButton.button);
        assertEquals("2", value(screen.hintButton));
        assertEquals(before - 10, score(screen));

        click(screen, screen.swapButton.button);
        assertEquals("2", value(screen.swapButton));
        assertEquals(before - 20, score(screen));
        assertTrue(screen.board.hasPair());

        // once its only pair is gone this level waits for new pieces, and a hint finds nothing to spend on
        screen.setLevel(config(row("woowowow", true, "numberOfPieces:2,hintAvailable:3,autoGenerate:true,maxGenerated:100")));
        play(screen);
        pair = screen.board.findMatchingPair();
        match(screen, pair[0], pair[1]);
        run(screen, 1);
        click(screen, screen.hintButton.button);
        assertEquals("3", value(screen.hintButton));
        // 10 is what that one match earned, so the hint cost no points and kept its count.
        assertEquals(10, score(screen));
    }

    @Test
    void winningRecordsStarsAndBestUnlocksAndNextOpensTheNextLevel () {
        BoardScreen screen = play(level(4));
        run(screen, 269);
        screen.keyDown(Keys.W);
        String shown = text(dialog(screen));
        assertTrue(shown.contains("Stars: 2 / 3"), shown);
        assertTrue(shown.contains("Time bonus: 300"), shown);
        assertEquals(2, app.settings().getStars(4));
        // With no match made, the saved best of 300 is the time bonus alone.
        assertEquals(300, app.settings().getScore(4));
        assertFalse(app.settings().isLocked(5));

        // Button 1 of the win dialog opens the next level's quest.
        press(screen, 1);
        assertTrue(text(dialog(screen)).contains("quest_clear_jelly"));
    }

    @Test
    void timeOutBombAndNoMoveFailTheLevelAndRetryStartsItAgain () {
        BoardScreen screen = play(level(20));
        run(screen, 151);
        assertTrue(text(dialog(screen)).contains("Oops! Time out!"));
        press(screen, 0);
        assertTrue(text(dialog(screen)).contains("Level 21:"));

        screen = play(level(0));
        // Level 0's bombs go off between 88 and 91 seconds of play: no dialog at 88, BOOM three
        // seconds later.
        run(screen, 88);
        assertNull(dialog(screen));
        run(screen, 3);
        assertTrue(text(dialog(screen)).contains("BOOM"));
        press(screen, 0);

        // one pair can meet; the other two pieces stand walled in
        screen.setLevel(config(row("woowowow", true, "numberOfPieces:2")));
        play(screen);
        Cell[] pair = screen.board.findMatchingPair();
        match(screen, pair[0], pair[1]);
        // The first match leaves only walled pieces, so the level fails at once.
        assertTrue(text(dialog(screen)).contains("Oops! Unable to move!"));
    }

    @Test
    void bombFusesStandStillBehindTheIntroAndOnceTheLevelIsWon () {
        BoardScreen screen = level(0);
        press(screen, 0);
        // The quest is pressed but the intro is left up, so this minute passes behind it.
        run(screen, 60);
        click(screen, all(screen.getRoot(), Overlay.class).first());
        // the 90-second fuses burnt only after the tap
        run(screen, 60);
        assertNull(dialog(screen));
        // Keys.P ends the level in a win, as the Stars text below shows.
        screen.keyDown(Keys.P);
        // the window minimised and restored
        app.pause();
        app.resume();
        // That makes 100 seconds after the tap with no BOOM, only the win dialog, so fuses stay
        // still after the win and through pause and resume.
        run(screen, 40);
        String shown = text(dialog(screen));
        assertTrue(shown.contains("Stars:") && !shown.contains("BOOM"), shown);
    }

    @Test
    void pauseHoldsThePlayAndItsButtonsLeadOn () {
        BoardScreen screen = play(level(20));
        click(screen, button(screen, "pause"));
        String left = value(screen.timerLabel);
        run(screen, 3);
        assertEquals(left, value(screen.timerLabel));

        Button sound = button(screen, "sound");
        click(screen, sound);
        assertFalse(app.settings().isSoundOn());
        // Setting music off in the settings unchecks the button, so the button follows the
        // settings.
        app.settings().setMusicOn(false);
        assertFalse(button(screen, "music").isChecked());

        click(screen, button(screen, "play"));
        run(screen, 3);
        assertNotEquals(left, value(screen.timerLabel));

        click(screen, button(screen, "pause"));
        run(screen, 1);
        // replay goes back to the level's quest, and level goes to the level select.
        click(screen, button(screen, "replay"));
        run(screen, 1);
        assertTrue(text(dialog(screen)).contains("Level 21:"));

        play(screen);
        click(screen, button(screen, "pause"));
        run(screen, 1);
        click(screen, button(screen, "level"));
        run(screen, 1);
        assertSame(app.levelSelect, app.getScreen());
    }

    @Test
    void autoGeneratedPairsFillTheBoardUntilItIsFull () {
        BoardScreen screen = play(level(7));
        int cards = all(screen.getRoot(), Card.class).size;
        run(screen, 7);
        assertTrue(all(screen.getRoot(), Card.class).size > cards);
        for (Card card : all(screen.getRoot(), Card.class)) {
            // No card stands on a cell that is neither occupied nor blocked, so added cards track
            // the board.
            assertTrue(screen.board.isOccupied(card.cell.row, card.cell.col)
                    || screen.board.isBlocked(card.cell.row, card.cell.col));
        }
        // Generation goes on until no room is left, which ends the level.
        run(screen, 120);
        assertTrue(text(dialog(screen)).contains("Oops! The board is full!"));
    }

    @Test
    void clearingTheLastJellyWinsTheLevel () {
        BoardScreen screen = level(0);
        // the jelly at both ends cannot go in one match
        screen.setLevel(config(row(".jooj.", true, "numberOfPieces:2,endType:ClearAllJelly")));
        play(screen);
        Cell[] pair = screen.board.findMatchingPair();
        match(screen, pair[0], pair[1]);
        run(screen, 1);
        assertNull(dialog(screen));
        pair = screen.board.findMatchingPair();
        match(screen, pair[0], pair[1]);
        assertTrue(text(dialog(screen)).contains("Stars:"));
    }

    @Test
    void marathonCyclesItsEatTypeAndEndsInAWinThatKeepsTheBestAndTakesATicket () {
        app.setScreen(app.levelSelect);
        // The last TextButton of the level select opens the marathon.
        click(app.levelSelect, all(app.levelSelect.getRoot(), TextButton.class).peek());
        MarathonScreen screen = (MarathonScreen)app.getScreen();
        assertTrue(text(dialog(screen)).contains("Try to get much as score as you can!"));

        screen.startLevel(config(row(".oooo.", false, "numberOfPieces:2,hintAvailable:3,swapAvailable:1")));
        press(screen, 0);
        run(screen, 32);
        click(screen, screen.hintButton.button);
        assertEquals("2", value(screen.hintButton));
        Cell first = new Cell(1, 1);
        Cell partner = null;
        // Finds the partner of (1,1) among columns 2 to 4, keeping the last one found.
        for (int c = 2; c <= 4; c++) {
            if (screen.board.getIdAt(1, c) == screen.board.getIdAt(1, 1)) {
                partner = new Cell(1, c);
            }
        }
        match(screen, first, partner);
        // Left, the eat type of the second 30 seconds, packs the other two pieces to the left
        assertTrue(screen.board.isOccupied(1, 1) && screen.board.isOccupied(1, 2));
        assertNotNull(card(screen, new Cell(1, 1)));

        int tickets = app.settings().getTickets();
        run(screen, 4);
        match(screen, new Cell(1, 1), new Cell(1, 2));
        // Emptying the board ends the round, and its score becomes the saved best.
        assertTrue(text(dialog(screen)).contains("Score: 20"));
        assertEquals(20, app.settings().getBest());
        assertEquals(tickets - 1, app.settings().getTickets());
        // Button 1 of the end dialog starts the marathon again at its quest.
        press(screen, 1);
        assertTrue(text(dialog(screen)).contains("Try to get much as score as you can!"));

        // a fresh board where no pair can be made shows the quest again, and no round runs behind it
        screen.startLevel(config(row("wowow", true, "numberOfPieces:1")));
        press(screen, 0);
        run(screen, 3);
        assertTrue(text(dialog(screen)).contains("Try to get much as score as you can!"));
        // 0:00 on the clock shows no round time ran.
        assertEquals("0:00", value(screen.progressBar));
    }

    @Test
    void aFullMarathonBoardEndsTheRoundOnceThoughABombStillBurns () {
        MarathonScreen screen = app.levelSelect.marathonScreen;
        app.setScreen(screen.startLevel(config(row("..oooo..", false, "numberOfPieces:2,autoGenerate:true"))));
        press(screen, 0);
        screen.board.setColorAt(new Cell(1, 2), 100);
        int tickets = app.settings().getTickets();
        run(screen, 110);
        assertTrue(text(dialog(screen)).contains("Score: 0"));
        // Score 0 and exactly one ticket taken show the round ended once, with no match made.
        assertEquals(tickets - 1, app.settings().getTickets());
    }

    @Test
    void levelSelectKeepsLockedLevelsShutAndShowsStarsWon () {
        BoardScreen screen = play(level(0));
        screen.keyDown(Keys.W);
        press(screen, 2);
        assertSame(app.levelSelect, app.getScreen());
        Array<TextButton> buttons = all(app.levelSelect.getRoot(), TextButton.class);
        // Level 0's button ends with stars for the win just recorded.
        assertTrue(buttons.get(0).getText().toString().endsWith("***"));
        // The third level is still locked, so clicking it opens nothing and the level select
        // stays.
        click(app.levelSelect, buttons.get(2));
        assertSame(app.levelSelect, app.getScreen());
        // left through the win dialog, the level select still quits on escape
        assertTrue(app.levelSelect.keyDown(Keys.ESCAPE));
    }
}
