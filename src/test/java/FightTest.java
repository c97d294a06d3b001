/*
 * Tests fights and the ranking they feed, on the shared game from GameDriver. fight waits for
 * encounterState 8 or 2, starts the fight with SOFT_LEFT and checks mode 3 with a walker index in
 * the battle. The first test loses one fight, wins the next, enters a name and checks that a new
 * GameScreen reads the same ranking; the second drives a RankingForm directly for a blank name, an
 * equal score and cancel; the third fills the ranking so a win only shows its message.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest extends GameDriver {

    /** Starts a fight with the walker that comes near the start */
    static void fight() throws Exception {
        waitFor("a walker", () -> screen.encounterState == 8 || screen.encounterState == 2);
        press(SOFT_LEFT);
        assertEquals(3, screen.playMode);
        assertTrue(screen.battle.lastIndex >= 0);
    }

    @Test
    public void loseOneWinOneEnterTheNameAndFindItAfterARestart() throws Exception {
        onMap();
        fight();
        // With no keys pressed the first fight ends lost: score 0, health 0 and a message waiting
        // for FIRE.
        waitFor("the fight to be lost", () -> screen.playMode == 1);
        assertEquals(0, screen.fightScore);
        assertTrue(screen.messagePending);
        assertEquals(Integer.valueOf(0), Integer.valueOf(screen.battle.health));
        press(FIRE);
        assertFalse(screen.messagePending);
        fight();
        Sprite walker = screen.sprites[screen.battle.lastIndex];
        // Five FIRE presses win the second fight at turn 5 with a score above 0, and the walker is
        // hidden.
        press(FIRE, 5);
        assertEquals(1, screen.playMode);
        assertEquals(5, screen.fightTurn);
        assertTrue(screen.fightScore > 0);
        assertFalse(walker.visible);
        waitFor("the name entry", () -> screen.display.getCurrent() == game.loop.rankingForm);
        // A winning score that enters the ranking opens the name form with all three flags set;
        // confirming leads to status 11.
        assertTrue(screen.nameEntryActive && screen.formShown && screen.inputLocked);
        RankingForm form = game.loop.rankingForm;
        form.nameField.setString("ACE");
        form.commandAction(form.confirmCommand, form);
        idleAt(11);
        assertEquals("ACE", screen.rankNames[screen.rankMark]);
        assertEquals(screen.fightScore, screen.rankScores[screen.rankMark]);
        waitFor("the ranking screen", () -> screen.display.getCurrent() == screen);
        press(SOFT_RIGHT);
        idleAt(3);
        // A new GameScreen with no display reads the same names and scores, so the ranking is kept
        // outside the screen object.
        GameScreen restarted = new GameScreen(null);
        assertArrayEquals(screen.rankNames, restarted.rankNames);
        assertArrayEquals(screen.rankScores, restarted.rankScores);
    }

    @Test
    public void blankNamesEqualScoresAndCancellation() throws Exception {
        start();
        GameScreen ranking = new GameScreen(screen.display);
        RankingForm form = new RankingForm(screen.display, ranking);
        ranking.rankScores = new int[] {500, 400, 300, 200, 100};
        ranking.rankNames = new String[] {"A", "B", "C", "D", "E"};
        // 300 ties with C at index 2 and goes after it at index 3: D and E move down and 100 drops
        // out.
        form.beginEntry(300);
        ranking.nameEntryActive = true;
        // A name of spaces is stored as the text asserted below instead.
        form.nameField.setString("  ");
        form.commandAction(form.confirmCommand, form);
        assertArrayEquals(new int[] {500, 400, 300, 300, 200}, ranking.rankScores);
        assertArrayEquals(new String[] {"A", "B", "C", "Plays the family", "D"}, ranking.rankNames);
        assertEquals(3, ranking.rankMark);
        assertEquals(11, ranking.runStatus);
        form.beginEntry(900);
        ranking.nameEntryActive = true;
        form.nameField.setString("Z");
        // Cancel with 900 leaves the scores as they were and clears nameEntryActive.
        form.commandAction(form.cancelCommand, form);
        assertArrayEquals(new int[] {500, 400, 300, 300, 200}, ranking.rankScores);
        assertFalse(ranking.nameEntryActive);
        // Hands the display back to the shared screen for the tests that follow.
        screen.display.setCurrent(screen);
    }

    @Test
    public void aScoreThatDoesNotEnterOnlyShowsTheResult() throws Exception {
        onMap();
        // Every slot at 10000 keeps any score won here out of the ranking, so no name form opens.
        java.util.Arrays.fill(screen.rankScores, 10000);
        fight();
        press(FIRE, 5);
        assertTrue(screen.fightScore > 0);
        assertTrue(screen.messagePending);
        assertFalse(screen.nameEntryActive);
        assertEquals(screen, screen.display.getCurrent());
        press(FIRE);
        screen.loadRanking();
        // Nine steps down, then leaving by -1, takes the game back to status 3.
        MapTest.walk(DOWN, 9);
        MapTest.leaveBy(-1);
        idleAt(3);
    }
}
