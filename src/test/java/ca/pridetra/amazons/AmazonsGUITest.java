/*
 * Drives a real AmazonsGUI window, built as main would build it, by handing mouse events straight
 * to the board, then reads back the game state, the status labels, the clock labels and the
 * painted pixels. Each test gets a fresh visible window from open and loses it in close. The
 * static helpers at, press, cell and closeMessage turn square names such as "d5" into board
 * coordinates, and NetworkTest uses them too. Most tests turn animation off first, so a move lands
 * as soon as its last press is handled.
 */
package ca.pridetra.amazons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window as main opens it, played through mouse presses on the board.
 */
public class AmazonsGUITest {
    /**
     * Built and shown by open before each test, and disposed by close after it.
     */
    AmazonsGUI gui;

    /**
     * Gives each test a fresh folder for saved games, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void open() throws Exception {
        // invokeAndWait holds the test thread until the window is built and shown, so no test
        // starts on a half-made window.
        SwingUtilities.invokeAndWait(() -> {
            gui = new AmazonsGUI();
            gui.setVisible(true);
        });
    }

    @After
    public void close() throws Exception {
        // Disposal runs on the event thread and finishes before the next test builds its window.
        SwingUtilities.invokeAndWait(() -> gui.dispose());
    }

    /** a mouse event at the centre of a square such as "d5" */
    static MouseEvent at(AmazonsGUI gui, int id, String square) {
        // The letter gives the column from 0 and the number gives the row from 0, so "d5" is
        // column 3, row 4 and "j10" is column 9, row 9.
        int x = square.charAt(0) - 'a';
        int y = Integer.parseInt(square.substring(1)) - 1;
        // Squares are 36 pixels with a 24-pixel margin, and 18 more reaches the centre: d5 lands
        // at (24+108+18, 24+144+18) = (150, 186).
        return new MouseEvent(gui.board, id, 0, 0, 24 + x * 36 + 18, 24 + y * 36 + 18, 1, false);
    }

    /** mouse presses on the given squares, one after the other */
    static void press(AmazonsGUI gui, String... squares) throws Exception {
        for (String s : squares) {
            // Each press is handled fully on the event thread before the next is sent, so the
            // queen, its target and the arrow arrive in order.
            SwingUtilities.invokeAndWait(() -> gui.board.mousePressed(at(gui, MouseEvent.MOUSE_PRESSED, s)));
        }
    }

    static int cell(AmazonsGUI gui, String square) {
        // Uses the same letter-and-number mapping as at, but reads the live game rather than the
        // pixels.
        return gui.game.getCell(square.charAt(0) - 'a', Integer.parseInt(square.substring(1)) - 1);
    }

    /** waits for a message dialog, closes it and returns its message */
    static String closeMessage() throws Exception {
        // Polls for up to 20 seconds, every 50 ms, because the dialog may show some time after the
        // command that causes it has returned.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                // A message dialog is recognised by a JOptionPane as the first component of its
                // content pane; other showing windows, such as the main frame, are passed over.
                if (w instanceof JDialog && w.isShowing()
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    Object message = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
                    // Disposing the dialog lets the modal showMessageDialog call return, so the
                    // event thread can go on.
                    SwingUtilities.invokeAndWait(() -> w.dispose());
                    return String.valueOf(message);
                }
            }
            Thread.sleep(50);
        }
        // null means no dialog appeared in time, and the caller's assertEquals then fails.
        return null;
    }

    @Test
    public void localGameTakesTurnsAtOneBoard() throws Exception {
        // With animation off, the queen lands at once, so each check after a press sees the
        // finished move.
        gui.animationItem.setSelected(false);
        assertEquals("White to move.", gui.turnLabel.getText());

        // a press on the row numbers beside a4 selects nothing
        SwingUtilities.invokeAndWait(() -> gui.board.mousePressed(
                new MouseEvent(gui.board, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 24 + 3 * 36 + 18, 1, false)));
        // x = 10 lies in the 24-pixel margin left of column a, so the press reaches no square and
        // nothing is marked.
        assertFalse(gui.game.markedCell(0, 4));

        // a Black queen while White is to move: its squares shade, but nothing moves
        press(gui, "a7", "a6");
        // The refused Black queen is still on a7, and a6 is still free of it.
        assertEquals(GameState.BLACK, cell(gui, "a7"));
        assertFalse(gui.game.isQueen(0, 5));

        // Pressing White's queen on d1 marks the squares it can reach, and d5, four rows up the d
        // file, is one of them.
        press(gui, "d1");
        assertTrue(gui.game.markedCell(3, 4));
        press(gui, "d5", "f5");
        // d1, d5 and f5 are the queen, the target and the arrow: the queen leaves d1, lands on d5
        // and shoots sideways to f5, and the turn passes to Black.
        assertEquals(GameState.EMPTY, cell(gui, "d1"));
        assertEquals(GameState.WHITE, cell(gui, "d5"));
        assertEquals(GameState.ARROW, cell(gui, "f5"));
        assertEquals("Black to move.", gui.turnLabel.getText());

        // now White's queens stay put and Black plays
        press(gui, "d5", "d6");
        // White's queen on d5 ignores presses while Black is to move.
        assertEquals(GameState.WHITE, cell(gui, "d5"));
        press(gui, "a7", "a6", "a5");
        assertEquals(GameState.BLACK, cell(gui, "a6"));
        assertEquals(GameState.ARROW, cell(gui, "a5"));
        assertEquals("White to move.", gui.turnLabel.getText());

        // Hovering names the square under the pointer, and leaving the board blanks the label
        // again.
        SwingUtilities.invokeAndWait(() -> gui.board.mouseMoved(at(gui, MouseEvent.MOUSE_MOVED, "e7")));
        assertEquals("e7", gui.hoverLabel.getText());
        SwingUtilities.invokeAndWait(() -> gui.board.mouseExited(at(gui, MouseEvent.MOUSE_EXITED, "e7")));
        assertEquals(" ", gui.hoverLabel.getText());
    }

    /** the colour the board paints at a point */
    private int pixel(int x, int y) throws Exception {
        // The image is 408 pixels square, ten 36-pixel squares plus a 24-pixel margin on each
        // side; the mask drops the alpha byte so the result compares with a plain RGB constant.
        BufferedImage img = new BufferedImage(408, 408, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> gui.board.paint(img.getGraphics()));
        return img.getRGB(x, y) & 0xFFFFFF;
    }

    /** the colour at the centre of d3, on the trail from d1 to d5 */
    private int trailPixel() throws Exception {
        // Column 3 and row 2, computed the same way at computes them for d3.
        return pixel(24 + 3 * 36 + 18, 24 + 2 * 36 + 18);
    }

    @Test
    public void optionsDrawTheLastMoveAndAnimate() throws Exception {
        gui.animationItem.setSelected(false);
        press(gui, "d1", "d5", "f5");
        // Show Last Move starts on, so the trail from d1 to d5 tints d3 away from its plain
        // colour.
        assertNotEquals(0xB58863, trailPixel());

        // doClick turns Show Last Move off and fires the menu command, which redraws the board
        // without the trail, so d3 shows its plain colour 0xB58863.
        SwingUtilities.invokeAndWait(() -> gui.lastMoveItem.doClick());
        assertEquals(0xB58863, trailPixel());

        // while the queen glides the board takes no clicks, then it does again
        gui.animationItem.setSelected(true);
        press(gui, "a7", "a6", "a5");
        assertEquals(GameState.BLACK, cell(gui, "a6"));
        // Right after the presses, Black's queen is already on a6, but the arrow press made during
        // the glide was dropped.
        assertFalse(cell(gui, "a5") == GameState.ARROW);
        long end = System.currentTimeMillis() + 5000;
        // The arrow press is repeated every 50 ms for up to five seconds, until one arrives after
        // the glide ends and is accepted.
        while (cell(gui, "a5") != GameState.ARROW && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            press(gui, "a5");
        }
        assertEquals(GameState.ARROW, cell(gui, "a5"));
    }

    @Test
    public void aSavedGameOpensWhereItWasLeft() throws Exception {
        gui.animationItem.setSelected(false);
        // An empty file made by the folder rule, which saveGame then overwrites.
        String path = folder.newFile("game.xml").getPath();
        // Three full moves: White d1-d5-f5, Black a7-a6-a5 and White g1-g2-h3, which leaves Black
        // to move.
        press(gui, "d1", "d5", "f5", "a7", "a6", "a5", "g1", "g2", "h3");
        gui.game.saveGame(path);
        // The XML text is the yardstick that the reopened game must match exactly.
        String saved = gui.game.toXMLString();

        SwingUtilities.invokeAndWait(() -> gui.newGame());
        assertEquals(GameState.WHITE, cell(gui, "d1"));
        assertEquals("White to move.", gui.turnLabel.getText());
        // After a new game, White's name label is red, which marks White as the side to move.
        assertEquals(Color.red, NetworkTest.clock(gui, 0, 0).getForeground());

        SwingUtilities.invokeAndWait(() -> gui.openGame(path));
        assertEquals(saved, gui.game.toXMLString());
        assertEquals(GameState.ARROW, cell(gui, "h3"));
        assertEquals("Black to move.", gui.turnLabel.getText());
        // the clock gives the opened game a local start, the side to move marked
        assertEquals("White", NetworkTest.clock(gui, 0, 0).getText());
        assertEquals("Black", NetworkTest.clock(gui, 1, 0).getText());
        assertEquals(Color.red, NetworkTest.clock(gui, 1, 0).getForeground());
        assertEquals(Color.black, NetworkTest.clock(gui, 0, 0).getForeground());
        // Black, to move in the reopened game, plays d10-d9-d8.
        press(gui, "d10", "d9", "d8");
        assertEquals(GameState.ARROW, cell(gui, "d8"));

        // a shorter game saved over the same file
        SwingUtilities.invokeAndWait(() -> gui.newGame());
        press(gui, "j4", "j5", "j6");
        gui.game.saveGame(path);
        SwingUtilities.invokeAndWait(() -> gui.openGame(path));
        // Only the one new move is read back, so nothing of the longer game is left in the
        // overwritten file.
        assertEquals(1, gui.game.getMoveList().size());

        // a file that is not a game leaves the start position
        Files.write(new File(path).toPath(), "not a game".getBytes());
        SwingUtilities.invokeAndWait(() -> gui.openGame(path));
        // The parse fails, and the game comes out with no moves and White's queen still on d1.
        assertEquals(0, gui.game.getMoveList().size());
        assertEquals(GameState.WHITE, cell(gui, "d1"));
    }

    @Test
    public void solveEndgameReportsTheScoreForTheSideToMove() throws Exception {
        String path = folder.newFile("end.xml").getPath();
        // The position from SolverTest.walled goes through a saved file, so openGame sets it up
        // exactly as the menu would.
        SolverTest.walled("a2", "a3", "j8", "e5").saveGame(path);
        SwingUtilities.invokeAndWait(() -> gui.openGame(path));
        SwingUtilities.invokeAndWait(() -> gui.solveEndgame());
        // solveEndgame returns at once, and its dialog appears only when the polling timer sees
        // the search done, so closeMessage waits for it.
        assertEquals("Score for White: 1 (proven)", closeMessage());

        SwingUtilities.invokeAndWait(() -> gui.newGame());
        SwingUtilities.invokeAndWait(() -> gui.solveEndgame());
        // At the start position the search ends with a score of 0 and no proof, which selects this
        // message.
        assertEquals("The board is not yet split into separate regions.", closeMessage());
    }

    @Test
    public void aWalledInSideLosesAndTheWinnerShows() throws Exception {
        gui.animationItem.setSelected(false);
        String path = folder.newFile("won.xml").getPath();
        SolverTest.walled("j5", "j6").saveGame(path);
        SwingUtilities.invokeAndWait(() -> gui.openGame(path));
        // Before the winning move, the point at 204, 172 shows something other than the winner's
        // picture.
        assertNotEquals(0xE0E0FF, pixel(204, 172));

        // White walls in the last Black queen: White's picture shows
        press(gui, "j4", "j5", "j6");
        assertEquals(0xE0E0FF, pixel(204, 172));

        // The finished game is saved and reopened: setGame sees Solver.gameOver and shows the
        // winner again, while a new game clears it.
        gui.game.saveGame(path);
        SwingUtilities.invokeAndWait(() -> gui.newGame());
        assertNotEquals(0xE0E0FF, pixel(204, 172));
        SwingUtilities.invokeAndWait(() -> gui.openGame(path));
        assertEquals(0xE0E0FF, pixel(204, 172));
    }
}
