package ca.pridetra.amazons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The main window as main opens it, played through mouse presses on the board.
 */
public class AmazonsGUITest {
    AmazonsGUI gui;

    @Before
    public void open() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            gui = new AmazonsGUI();
            gui.setVisible(true);
        });
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> gui.dispose());
    }

    /** a mouse event at the centre of a square such as "d5" */
    static MouseEvent at(AmazonsGUI gui, int id, String square) {
        int x = square.charAt(0) - 'a';
        int y = Integer.parseInt(square.substring(1)) - 1;
        return new MouseEvent(gui.board, id, 0, 0, 24 + x * 36 + 18, 24 + y * 36 + 18, 1, false);
    }

    /** mouse presses on the given squares, one after the other */
    static void press(AmazonsGUI gui, String... squares) throws Exception {
        for (String s : squares) {
            SwingUtilities.invokeAndWait(() -> gui.board.mousePressed(at(gui, MouseEvent.MOUSE_PRESSED, s)));
        }
    }

    static int cell(AmazonsGUI gui, String square) {
        return gui.game.getCell(square.charAt(0) - 'a', Integer.parseInt(square.substring(1)) - 1);
    }

    @Test
    public void localGameTakesTurnsAtOneBoard() throws Exception {
        gui.animationItem.setSelected(false);
        assertEquals("White to move.", gui.turnLabel.getText());

        // a Black queen while White is to move: its squares shade, but nothing moves
        press(gui, "a7", "a6");
        assertEquals(GameState.BLACK, cell(gui, "a7"));
        assertFalse(gui.game.isQueen(0, 5));

        press(gui, "d1");
        assertTrue(gui.game.markedCell(3, 4));
        press(gui, "d5", "f5");
        assertEquals(GameState.EMPTY, cell(gui, "d1"));
        assertEquals(GameState.WHITE, cell(gui, "d5"));
        assertEquals(GameState.ARROW, cell(gui, "f5"));
        assertEquals("Black to move.", gui.turnLabel.getText());

        // now White's queens stay put and Black plays
        press(gui, "d5", "d6");
        assertEquals(GameState.WHITE, cell(gui, "d5"));
        press(gui, "a7", "a6", "a5");
        assertEquals(GameState.BLACK, cell(gui, "a6"));
        assertEquals(GameState.ARROW, cell(gui, "a5"));
        assertEquals("White to move.", gui.turnLabel.getText());

        SwingUtilities.invokeAndWait(() -> gui.board.mouseMoved(at(gui, MouseEvent.MOUSE_MOVED, "e7")));
        assertEquals("e7", gui.hoverLabel.getText());
        SwingUtilities.invokeAndWait(() -> gui.board.mouseExited(at(gui, MouseEvent.MOUSE_EXITED, "e7")));
        assertEquals(" ", gui.hoverLabel.getText());
    }

    /** the colour at the centre of d3, on the trail from d1 to d5 */
    private int trailPixel() throws Exception {
        BufferedImage img = new BufferedImage(408, 408, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> gui.board.paint(img.getGraphics()));
        return img.getRGB(24 + 3 * 36 + 18, 24 + 2 * 36 + 18) & 0xFFFFFF;
    }

    @Test
    public void optionsDrawTheLastMoveAndAnimate() throws Exception {
        gui.animationItem.setSelected(false);
        press(gui, "d1", "d5", "f5");
        assertNotEquals(0xB58863, trailPixel());

        SwingUtilities.invokeAndWait(() -> gui.lastMoveItem.doClick());
        assertEquals(0xB58863, trailPixel());

        // while the queen glides the board takes no clicks, then it does again
        gui.animationItem.setSelected(true);
        press(gui, "a7", "a6", "a5");
        assertEquals(GameState.BLACK, cell(gui, "a6"));
        assertFalse(cell(gui, "a5") == GameState.ARROW);
        long end = System.currentTimeMillis() + 5000;
        while (cell(gui, "a5") != GameState.ARROW && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            press(gui, "a5");
        }
        assertEquals(GameState.ARROW, cell(gui, "a5"));
    }
}
