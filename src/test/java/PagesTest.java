/*
 * Tests the records and help pages and the wrapping behind them. The first test opens base menu
 * entry 3 at status 8, five record lines on one page so neither key moves pagePos, then entry 4 at
 * status 13, whose scrollPos moves one line per key between 0 and 10. The second wraps a long text
 * within 136 pixels and pages through it five lines at a time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PagesTest extends GameDriver {

    @Test
    public void recordsAndHelpPageToBothEndsAndGoBack() throws Exception {
        open(3, 8);
        // With no scores the records list five lines, each a dash entry with score 0.
        assertEquals("1. ---- 0", screen.pageText[0]);
        assertEquals(5, screen.pageText.length);
        press(DOWN);
        assertEquals(0, screen.pagePos);
        press(UP);
        assertEquals(0, screen.pagePos);
        press(SOFT_RIGHT);
        idleAt(3);
        open(4, 13);
        assertEquals(70, screen.pageHeight);
        assertEquals(1, screen.scrollPos);
        press(UP, 2);
        assertEquals(0, screen.scrollPos);
        // Eleven DOWN presses from 0 stop at 10.
        press(DOWN, 11);
        assertEquals(10, screen.scrollPos);
        press(UP);
        assertEquals(9, screen.scrollPos);
        assertTrue(screen.pageText.length > 5);
        press(SOFT_RIGHT);
        idleAt(3);
    }

    @Test
    public void textWrapsWithin136PixelsAndPagesStopAtBothEnds() throws Exception {
        start();
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < 40; i++) words.append(" word").append(i);
        String longWord = "Averyveryveryveryveryveryveryveryverylongword";
        // Forty short words, a newline, then "next" and one word wider than a line.
        screen.loadPage(words.substring(1) + "\nnext " + longWord, 136);
        for (String line : screen.pageText) assertTrue(line, screen.font.stringWidth(line) <= 136);
        // Lines break between words, a newline starts a line, and a word too long for a line is cut.
        int next = Arrays.asList(screen.pageText).indexOf("next");
        // Rejoining the lines before "next" with spaces gives the words back, and the long word's
        // pieces joined give it back whole.
        assertEquals(words.substring(1), String.join(" ", Arrays.copyOfRange(screen.pageText, 0, next)));
        assertEquals(longWord, String.join("", Arrays.copyOfRange(screen.pageText, next + 1, screen.pageText.length)));
        assertTrue(next + 2 < screen.pageText.length);
        // Pages rounded up: 12 lines give (12 + 4) / 5 = 3.
        int pages = (screen.pageText.length + 4) / 5;
        screen.pageLines = 5;
        // One pageDown past the end still stops at the last page's first line, (pages - 1) * 5.
        for (int i = 0; i < pages + 1; i++) screen.pageDown();
        assertEquals((pages - 1) * 5, screen.pagePos);
        screen.pageUp();
        assertEquals((pages - 2) * 5, screen.pagePos);
        for (int i = 0; i < pages; i++) screen.pageUp();
        assertEquals(0, screen.pagePos);
    }
}
