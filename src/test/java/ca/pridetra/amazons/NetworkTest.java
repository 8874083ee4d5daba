/*
 * Runs two AmazonsGUI windows in one JVM and links them over a real TCP connection on localhost: a
 * chooses Wait for Challenge, and b chooses Challenge and connects through the GameFinder dialog.
 * Menu commands are posted with invokeLater; the test thread finds the dialogs they open by
 * polling the showing windows, and uses waitFor for changes that arrive through a network thread.
 * The first test checks the sides, the clocks, how moves are relayed and what happens when the
 * connection drops. The second checks that connecting and listening fail with a message, and that
 * closing the waiting window frees port 55155.
 */
package ca.pridetra.amazons;

import static ca.pridetra.amazons.AmazonsGUITest.cell;
import static ca.pridetra.amazons.AmazonsGUITest.closeMessage;
import static ca.pridetra.amazons.AmazonsGUITest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.pridetra.network.Client;
import ca.pridetra.network.Server;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Two programs in one: a waits for a challenge, b challenges localhost.
 */
public class NetworkTest {
    /**
     * a waits for the challenge and ends up playing Black, while b challenges as White.
     */
    AmazonsGUI a;
    AmazonsGUI b;

    @Before
    public void open() throws Exception {
        // Both windows have animation off, so a relayed move lands as soon as it is handled.
        SwingUtilities.invokeAndWait(() -> {
            a = new AmazonsGUI();
            b = new AmazonsGUI();
            a.animationItem.setSelected(false);
            b.animationItem.setSelected(false);
            a.setVisible(true);
            b.setVisible(true);
        });
    }

    @After
    public void close() throws Exception {
        // newGame closes any connection before dispose, so the network threads reading from it get
        // an IOException and end.
        SwingUtilities.invokeAndWait(() -> {
            a.newGame();
            b.newGame();
            a.dispose();
            b.dispose();
        });
    }

    /** chooses a Game menu command, without waiting for it */
    static void choose(AmazonsGUI gui, String command) {
        // invokeLater returns at once, which leaves the test thread free to find and work the
        // window that the command opens.
        SwingUtilities.invokeLater(() -> gui.actionPerformed(new ActionEvent(gui, 0, command)));
    }

    /** the window of a type, once it shows */
    static <T extends Window> T showing(Class<T> type) throws Exception {
        // Polls up to 200 times, 50 ms apart, about ten seconds in all, before failing.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) return type.cast(w);
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getName() + " did not show");
    }

    static <T> List<T> all(Container c, Class<T> type, List<T> found) {
        // Searches depth first through every nested container, so controls inside panels are
        // found, and returns them in component order, which the combo box indexes rely on.
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) found.add(type.cast(k));
            if (k instanceof Container) all((Container) k, type, found);
        }
        return found;
    }

    static void clickConnect(GameFinder finder) {
        for (JButton button : all(finder, JButton.class, new ArrayList<>())) {
            // The click is posted rather than awaited, so the test thread can go on to watch for
            // its effects.
            if ("Connect".equals(button.getText())) SwingUtilities.invokeLater(() -> button.doClick());
        }
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Checks up to 500 times, 20 ms apart, about ten seconds; the assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(done.getAsBoolean());
        // lets the event-thread task that made the change finish, the board redrawn
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** a label of the clock: side 0 White, 1 Black; row 0 the name, 1 the time */
    static JLabel clock(AmazonsGUI gui, int side, int row) {
        // The clock's component at index side holds the name label at index 0 and the time label
        // at index 1.
        return (JLabel) ((Container) gui.clock.getComponent(side)).getComponent(row);
    }

    @Test
    public void aChallengeStartsAGameWhoseMovesReachTheOtherProgram() throws Exception {
        choose(a, "Wait for Challenge...");
        showing(GameListener.class);
        choose(b, "Challenge...");
        GameFinder finder = showing(GameFinder.class);
        SwingUtilities.invokeAndWait(() -> {
            List<JComboBox> boxes = all(finder, JComboBox.class, new ArrayList<>());
            // The first combo box is the time limit and the second is the challenger's side.
            boxes.get(0).setSelectedItem("5 Minutes");
            boxes.get(1).setSelectedItem("White");
        });
        clickConnect(finder);

        // a plays Black against b, each clock with both names and five minutes
        String me = System.getProperty("user.name");
        // a takes its side only when its reading thread delivers the challenge, so both conditions
        // are polled for rather than checked at once.
        waitFor(() -> a.board.getPlayer() == GameState.BLACK && b.connection != null);
        assertEquals(GameState.WHITE, b.board.getPlayer());
        // Both programs run as the same user, so a's White name is b's nickname, and b names its
        // opponent by the address it connected to.
        assertEquals(me, clock(a, 0, 0).getText());
        assertEquals("localhost", clock(b, 1, 0).getText());
        // Black's time row on each clock shows the five-minute limit from the challenge.
        waitFor(() -> "5:00".equals(clock(a, 1, 1).getText()) && "5:00".equals(clock(b, 1, 1).getText()));

        // each board plays its own side only
        press(a, "d1", "d3");
        // a plays Black, so its presses on White's queen at d1 move nothing.
        assertEquals(GameState.WHITE, cell(a, "d1"));
        press(b, "d1", "d5", "f5");
        // b's move travels as six ints through sendMove and a's reading thread before it shows on
        // a.
        waitFor(() -> cell(a, "f5") == GameState.ARROW);
        assertEquals(GameState.WHITE, cell(a, "d5"));
        assertEquals("Black to move.", a.turnLabel.getText());
        press(b, "a7", "a6");
        assertEquals(GameState.BLACK, cell(b, "a7"));
        press(a, "a7", "a6", "a5");
        waitFor(() -> cell(b, "a5") == GameState.ARROW);
        assertEquals(GameState.BLACK, cell(b, "a6"));
        // no move came back to the program that made it
        assertEquals(2, a.game.getMoveList().size());
        // Identical XML shows that both programs hold the same game.
        assertEquals(a.game.toXMLString(), b.game.toXMLString());

        // a leaves: b says so and plays on as a local game
        SwingUtilities.invokeAndWait(() -> a.newGame());
        // Closing a's socket makes b's blocking read fail; connectionClosed then clears b's
        // connection and gives the board to the side to move.
        waitFor(() -> b.connection == null);
        assertEquals("Connection closed.", b.turnLabel.getText());
        // b now plays both sides: White plays g1-g2-h3, then Black plays d10-d9-d8.
        press(b, "g1", "g2", "h3", "d10", "d9", "d8");
        assertEquals(GameState.ARROW, cell(b, "d8"));
    }

    @Test
    public void connectingFailsWhereNothingListensAndListeningWhereThePortIsTaken() throws Exception {
        // Nothing listens on 55155 yet, so connect returns false instead of throwing.
        assertFalse(new Client("localhost", 55155).connect());
        choose(b, "Challenge...");
        clickConnect(showing(GameFinder.class));
        // GameFinder reports the failure in a message dialog that names the address and port it
        // tried.
        assertEquals("Unable to connect to localhost:55155", closeMessage());
        assertNull(b.connection);

        // Holding 55155 here makes the attempt to listen fail with an I/O exception message.
        Server taken = new Server(55155);
        try {
            choose(a, "Wait for Challenge...");
            assertTrue(closeMessage().startsWith("I/O exception: "));
            assertNull(a.connection);
        } finally {
            // halt sits in finally, so the port is freed even when an assertion fails.
            taken.halt();
        }

        // closing the waiting window frees the port
        choose(a, "Wait for Challenge...");
        GameListener listener = showing(GameListener.class);
        // Sends the same WINDOW_CLOSING event that the window's close button would send.
        SwingUtilities.invokeLater(() -> listener.dispatchEvent(new WindowEvent(listener, WindowEvent.WINDOW_CLOSING)));
        waitFor(() -> !listener.isShowing());
        // Binding 55155 again succeeds only if the waiting window released the port; if it did
        // not, the constructor throws and the test fails.
        new Server(55155).halt();
    }
}
