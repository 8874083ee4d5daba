package ca.pridetra.amazons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The end of the game and the endgame solver.
 */
public class SolverTest {

    /**
     * the start position with an arrow on every empty square but the open ones, shot by one move
     * each, so the number of arrows decides the side to move
     */
    static GameState walled(String... open) {
        GameState g = new GameState();
        List<String> keep = Arrays.asList(open);
        for (int x = 0; x < 10; x++)
            for (int y = 0; y < 10; y++)
                if (g.getCell(x, y) == GameState.EMPTY && !keep.contains(Move.toPosition(x, y)))
                    g.makeMove(new Move(3, 0, 3, 0, x, y));
        return g;
    }

    @Test
    public void theGameIsOverWhenTheSideToMoveIsWalledIn() {
        assertFalse(Solver.gameOver(new GameState()));
        assertTrue(Solver.gameOver(walled()));
        assertTrue(Solver.gameOver(walled("e5")));
        // White to move, with a free square beside a4
        assertFalse(Solver.gameOver(walled("a3", "e5")));
    }

    @Test
    public void aBoardWhereRegionsTouchBothSidesIsNotSolved() {
        Solver s = new Solver(new GameState());
        assertEquals(0, s.findRooms());
        assertFalse(s.isProof());
    }

    @Test
    public void aSplitBoardIsScoredForTheSideToMoveInTheBackground() throws Exception {
        // White a4 has a2 and a3: two moves; Black j7 has j8: one move; Black to move
        GameState g = walled("a2", "a3", "j8");
        // a4 selected: its shaded squares still count as empty
        g.markCellsForQueen(0, 3);
        Solver s = new Solver(g);
        s.searchForEndgame();
        long end = System.currentTimeMillis() + 20000;
        while (!s.doneSearch() && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals(-1, s.getScore());
        assertTrue(s.isProof());
    }

    @Test
    public void aRoomIsSolvedToItsLongestRunOfMoves() {
        Room r = new Room(2, 2);
        r.setCell(0, 0, GameState.WHITE);
        r.setCell(1, 0, GameState.EMPTY);
        r.setCell(0, 1, GameState.EMPTY);
        r.setCell(1, 1, GameState.EMPTY);
        assertEquals(3, r.solveRoom());
        assertTrue(r.isProof());

        // from b1 the longest run gives up c2 by shooting back to b1
        Room pocket = new Room(3, 4);
        pocket.setCell(1, 0, GameState.WHITE);
        for (int[] c : new int[][] {{0, 1}, {2, 1}, {0, 2}, {1, 3}, {2, 3}})
            pocket.setCell(c[0], c[1], GameState.EMPTY);
        assertEquals(4, pocket.solveRoom());
        assertTrue(pocket.isProof());

        Room empty = new Room(2, 1);
        empty.setCell(0, 0, GameState.EMPTY);
        assertEquals(0, empty.solveRoom());
    }
}
