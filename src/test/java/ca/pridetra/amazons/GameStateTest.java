/*
 * Checks GameState on its own, without a window: a move is two makeMove calls, queen then arrow,
 * and the turn and the move list change only after the arrow. The tests also cover the marking of
 * reachable squares and Move's XML form. Coordinates are column then row, counted from 0, so (3,
 * 0) is d1.
 */
package ca.pridetra.amazons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The rules that a move rests on.
 */
public class GameStateTest {

    @Test
    public void aMoveIsQueenThenArrowThenTheOtherSide() {
        GameState g = new GameState();
        assertTrue(g.isTurnFor(GameState.WHITE));
        assertTrue(g.isMoveStage());

        // Moving d1 to d5 moves the queen only: the same side keeps the turn until it shoots its
        // arrow, and the move list stays empty.
        assertTrue(g.makeMove(3, 0, 3, 4));
        assertFalse(g.isMoveStage());
        assertTrue(g.isTurnFor(GameState.WHITE));
        assertEquals(0, g.getMoveList().size());

        // a copy taken before the arrow shoots on its own
        GameState copy = new GameState(g);
        // The copy's arrow from d5 to c4 leaves the original half-way through its move, so its
        // last move still reads d1-d5.
        assertTrue(copy.makeMove(3, 4, 2, 3));
        assertEquals("d1-d5", g.getLastMove().toString());

        assertTrue(g.makeMove(3, 4, 5, 4));
        assertTrue(g.isMoveStage());
        assertTrue(g.isTurnFor(GameState.BLACK));
        assertEquals(1, g.getMoveList().size());
        assertEquals("d1-d5-f5", g.getLastMove().toString());
        // g5 lies beyond the arrow on f5 in the same row and is not marked.
        assertFalse(g.markedCell(6, 4));
    }

    @Test
    public void aQueenOfTheWrongColourIsRefused() {
        GameState g = new GameState();
        // (0, 6) is a7, a Black queen, so it is refused while White is to move, and the board and
        // the stage stay as they were.
        assertFalse(g.makeMove(0, 6, 0, 5));
        assertEquals(GameState.BLACK, g.getCell(0, 6));
        assertEquals(GameState.EMPTY, g.getCell(0, 5));
        assertTrue(g.isMoveStage());
    }

    @Test
    public void raysStopAtQueensArrowsAndTheEdge() {
        GameState g = new GameState();
        // An arrow on d3 cuts the d-file ray from d1 after d2.
        g.setCell(3, 2, GameState.ARROW);
        g.markCellsForQueen(3, 0);
        assertTrue(g.markedCell(3, 1));
        assertFalse(g.markedCell(3, 2));
        assertFalse(g.markedCell(3, 3));
        // towards g1, a queen
        assertTrue(g.markedCell(5, 0));
        assertEquals(GameState.WHITE, g.getCell(6, 0));
        assertFalse(g.markedCell(7, 0));
        // down and left ends on the queen at a4
        assertTrue(g.markedCell(1, 2));
        assertEquals(GameState.WHITE, g.getCell(0, 3));

        // Marking for a4 replaces the marks made for d1, so d2 is clear while a1 and i4, on a4's
        // rays, are marked.
        g.markCellsForQueen(0, 3);
        assertFalse(g.markedCell(3, 1));
        assertTrue(g.markedCell(0, 0));
        assertTrue(g.markedCell(8, 3));
    }

    @Test
    public void aMoveSurvivesItsXml() throws Exception {
        // Six coordinates: the queen goes from d1 to d5 and the arrow to c10, since row 9 is the
        // tenth row.
        Move m = new Move(3, 0, 3, 4, 2, 9);
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(m.toXMLString().getBytes())).getDocumentElement();
        Move back = new Move(e);
        assertEquals("d1-d5-c10", back.toString());
        assertEquals(m.toXMLString(), back.toXMLString());
    }
}
