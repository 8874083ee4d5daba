/*
 * Finds how many turns the queens inside one region can still make, by depth-first search over
 * every queen move and arrow shot. The caller builds the region with setCell on a grid that starts
 * as all arrows, then calls solveRoom, which counts the empty cells, locates the queens and
 * searches. makeMove and unmakeMove edit the shared grid and queen coordinate arrays in place, so
 * every make must be undone before the next sibling move is tried. Moves are ranked by how many
 * follow-up moves they leave, and node limits cut the search short, clearing the proof flag.
 */
package ca.pridetra.amazons;

import ca.pridetra.util.Util;

import java.util.ArrayList;
import java.util.Collections;

public class Room {
    private int w, h;
    private int[][] grid;
    /**
     * Scratch flood-fill marks reused by each fillRoom call.
     */
    private int[][] mask;
    // mask value of a cell fillRoom has reached; 0 is not reached
    private static final int REACHED = 1;
    private int roomSize;
    private int[] queensX = new int[4];
    private int[] queensY = new int[4];
    private int numQueens;
    /**
     * Stays true only if the last search finished within its node limits, so the returned count is
     * exact.
     */
    private boolean proof;
    /**
     * nodes counts positions in the current subtree below the second ply; tnodes counts every
     * position in the search.
     */
    private int nodes = 0;
    private int tnodes = 0;
    
    
    public Room(int w, int h) {
        this.w = w;
        this.h = h;
        Util.report("new Room() " + w + "x" + h);
        
        mask = new int[w][h];
        grid = new int[w][h];
        for (int i=0; i < w; i++)
            for (int j=0; j < h; j++)
                grid[i][j] = GameState.ARROW;
    }
    
    
    public boolean isProof() {return proof;}
    
    public void setCell(int x, int y, int v) {
        grid[x][y] = v;
    }
    
    
    public int getSize() {
        return roomSize;
    }
    
    
    /**
     * Solves the space for the given queen positions
     */
    public int solveRoom() {
        proof = true;
        tnodes = 0;
        nodes  = 0;
        
        // Queen cells are not counted, so roomSize is the number of arrows that can still be
        // placed, which bounds the number of moves.
        computeRoomSize();
        print();
        Util.report("Room Size = " + roomSize);
        
        // Find all the queens
        int numQueens = findQueens();

        // If no queens to move then no moves possible        
        if (numQueens == 0) return 0;
                
        // Start doing a depth first search 
        ArrayList moves = generateMoves();

        // Sort using a very simple exausive search
        orderMoves(moves);

        for (int i=0; i < moves.size(); i++) {
            Move m = (Move)moves.get(i);
            System.out.println(" " + i + ") " + m.getScore());
        }
        
        // Starts the recursion at depth 0; the result is the deepest move sequence found.
        int numMoves = solveRoom(0);
        Util.reportb("Moves = " + numMoves + " / " + roomSize);
        Util.report("  Nodes = " + nodes + "  TotalNodes = " + tnodes);
        return numMoves;
    }
    
    
    /**
     * Recursive method to solve a room
     */
    private int solveRoom(int numMoves) {

        // generate all possible move
        ArrayList moves = generateMoves();
        // Moves are sorted by ascending score, so the loop from the end tries the most mobile
        // positions first and the moves that split the room last.
        orderMoves(moves);

        // With no moves left, the depth reached so far is the result: in a room with one legal
        // move, depth 0 plays it and depth 1 returns 1.
        int best = numMoves;
        
        // Past 5000 subtree nodes or 100000 total nodes, the search stops here and the result
        // becomes only a lower bound.
        if (nodes > 5000 || tnodes > 100000) {
            proof = false;
            return best;
        }

        for (int i=moves.size() - 1; i >= 0; i--) {
            // advance to next position and update nodes & proof status;
            if (numMoves <2 ) nodes=0;
            nodes++; tnodes++;
            
            
            Move m = (Move) moves.get(i);

            makeMove(m); 
            int score = solveRoom(numMoves + 1);
            unmakeMove(m);
            
            if (score > best) best = score;
            // Each move uses up one empty cell, so a run of roomSize moves cannot be beaten and
            // the rest of the loop is skipped.
            if (best == roomSize) return best;
        }
        
        return best;
    }
    
    
    /** Performs a move on the game grid */
    private final void makeMove(Move m) {
        // The arrow is placed last, so a shot back onto the queen's own origin cell still lands.
        int t = grid[m.fx][m.fy];

        // temporarily remove queen from game grid
        grid[m.fx][m.fy] = GameState.EMPTY;
            
        // move temporary queen to new position
        grid[m.tx][m.ty] = t;

        // place arrow in sport
        grid[m.sx][m.sy] = GameState.ARROW;
                
        // update queen map
        for (int i=0; i < 4; i++) 
            if (m.fx == queensX[i] && m.fy == queensY[i]) {
                queensX[i] = m.tx;
                queensY[i] = m.ty;
            }
    }
    /** Unperforms a move on the game grid */
    private final void unmakeMove(Move m) {
        int t = grid[m.tx][m.ty];

        // The arrow is cleared before the origin is restored, so a shot that landed on the origin
        // cell gets its queen back.
        grid[m.sx][m.sy] = GameState.EMPTY;
        grid[m.tx][m.ty] = GameState.EMPTY;
        grid[m.fx][m.fy] = t;

        // update queen map
        for (int i=0; i < 4; i++) 
            if (m.tx == queensX[i] && m.ty == queensY[i]) {
                queensX[i] = m.fx;
                queensY[i] = m.fy;
            }
    }
    
    
    private void orderMoves(ArrayList moves) {
        int best = 0;
                
        for (int i=0; i < moves.size(); i++) {
            Move m = (Move) moves.get(i);
            makeMove(m);
            // Each move is played, scored and undone, so the grid is unchanged when sorting
            // starts.
            m.setScore(scorePosition());
            // A -1 score means the move splits the room. It is kept, since the longest run may
            // have to give up a pocket of the room.
            unmakeMove(m);
        }
        
        Collections.sort(moves);
    }
    
    
    private int scorePosition() {
        // Returns -1 when the move splits the room; otherwise returns the number of moves
        // available afterwards, which measures mobility.
        if (!isSingleRoom()) return -1;
        return generateMoves().size();
    }
    
    
    /**
     * Floods from the first empty cell found; a room with no empty cells counts as one room.
     */
    private boolean isSingleRoom() {
        for (int i=0; i < w; i++)
            for (int j=0; j < h; j++)
                if (grid[i][j] == GameState.EMPTY)
                    return fillRoom(i,j);
        return true;
    }
    
    
    /**
     * Repeats full passes over the mask until a pass reaches no new cell, then fails if any empty
     * cell was never reached. Queen cells are not arrows, so the fill passes through them.
     */
    private boolean fillRoom(int i, int j) {
        for (int x=0; x < w; x++)
            for (int y=0; y < h; y++)
                mask[x][y] = 0;
            
        mask[i][j] = REACHED;
        
        boolean done = false;

        // mark valid cells
        while (!done) {
            done = true;
            for (int x=0; x < w; x++)
                for (int y=0; y < h; y++)
                    if (mask[x][y] == REACHED)
                        if (markNeighbors(x,y,mask)) 
                            done = false;
        }
        
        // test holes
        for (int x=0; x < w; x++)
            for (int y=0; y < h; y++)
                if (grid[x][y] == GameState.EMPTY && mask[x][y] == 0)
                    return false;
        
        return true;
    }
    
    
    /**
     * Tries all eight neighbours and reports whether any was newly reached; fillRoom stops when
     * this stays false for every reached cell.
     */
    private final boolean markNeighbors(int i, int j, int[][] mask) {
        int cells = 0;

        if (markCell(i-1,j,mask))
            cells++;
        
        if (markCell(i+1,j,mask))
            cells++;
        
        if (markCell(i,j-1,mask))
            cells++;

        if (markCell(i,j+1,mask))
            cells++;

        if (markCell(i-1,j-1,mask))
            cells++;

        if (markCell(i+1,j+1,mask))
            cells++;
        
        if (markCell(i-1,j+1,mask))
            cells++;

        if (markCell(i+1,j-1,mask))
            cells++;        
        
        return (cells > 0);
    }
    
    
    /**
     * Accepts only in-bounds cells that are not arrows and have not been reached yet.
     */
    private final boolean markCell(int i, int j, int[][] mask) {
        if (i >= 0 && i < w &&
            j >= 0 && j < h &&
            grid[i][j] != GameState.ARROW &&
            mask[i][j] == 0) {
            mask[i][j] = REACHED;
            return true;
        }
        return false;
    }
    
    
    /**
     * Collects every queen move paired with every shot from its destination.
     */
    private ArrayList generateMoves() {
        ArrayList list = new ArrayList();
        for (int i=0; i < numQueens; i++)
            generateMoves(list, queensX[i], queensY[i]);
        return list;
    }
    
    
    private ArrayList generateMoves(ArrayList list, int qx, int qy) {
        boolean wall = false;
        int temp = grid[qx][qy];
        grid[qx][qy] = GameState.EMPTY;

        for (int i=qx-1; i >= 0 && !wall; i--) {
            // Any non-empty cell, including another queen, stops the ray, since queens slide only
            // through empty cells.
            if (grid[i][qy] != GameState.EMPTY)   wall = true;
            else generateMoves(list, qx, qy, i, qy);
        }

        wall = false;
        for (int i=qx+1; i < w && !wall; i++) {
            if (grid[i][qy] != GameState.EMPTY)   wall = true;
            else generateMoves(list, qx, qy, i, qy);
        }

        wall = false;
        for (int i=qy-1; i >= 0 && !wall; i--) {
            if (grid[qx][i] != GameState.EMPTY)   wall = true;
            else generateMoves(list, qx, qy, qx, i);
        }

        wall = false;
        for (int i=qy+1; i < h && !wall; i++) {
            if (grid[qx][i] != GameState.EMPTY)   wall = true;
            else generateMoves(list, qx, qy, qx, i);
        }

        wall = false;
        for (int i=qx+1, j=qy+1; i < w && j < h && !wall; i++, j++) {
            if (grid[i][j] != GameState.EMPTY)   wall = true;
            else generateMoves(list, qx, qy, i,j);
        }

        wall = false;
        for (int i=qx-1, j=qy+1; i >= 0 && j < h && !wall; i--, j++) {
            if (grid[i][j] != GameState.EMPTY)   wall = true;
            else generateMoves(list, qx, qy, i,j);
        }

        wall = false;
        for (int i=qx+1, j=qy-1; i < w && j >= 0 && !wall; i++, j--) {
            if (grid[i][j] != GameState.EMPTY)   wall = true;
            else generateMoves(list, qx, qy, i,j);
        }

        wall = false;
        for (int i=qx-1, j=qy-1; i >= 0 && j >= 0 && !wall; i--, j--) {
            if (grid[i][j] != GameState.EMPTY)   wall = true;
            else generateMoves(list, qx, qy, i,j);
        }
        
        grid[qx][qy] = temp;
        return list;         
    }
    
    
    /**
     * The queen is not placed at (x,y) here, but each ray starts one step away, so the destination
     * is never its own target.
     */
    private void generateMoves(ArrayList list, int fx, int fy, int x, int y) {
        boolean wall = false;

        for (int i=x-1; i >= 0 && !wall; i--) {
            if (grid[i][y] != GameState.EMPTY)   wall = true;
            else list.add(new Move(fx,fy,x,y, i,y));
        }

        wall = false;
        for (int i=x+1; i < w && !wall; i++) {
            if (grid[i][y] != GameState.EMPTY)   wall = true;
            else list.add(new Move(fx,fy,x,y, i,y));
        }

        wall = false;
        for (int i=y-1; i >= 0 && !wall; i--) {
            if (grid[x][i] != GameState.EMPTY)   wall = true;
            else list.add(new Move(fx,fy,x,y, x,i));
        }

        wall = false;
        for (int i=y+1; i < h && !wall; i++) {
            if (grid[x][i] != GameState.EMPTY)   wall = true;
            else list.add(new Move(fx,fy,x,y, x,i));
        }

        wall = false;
        for (int i=x+1, j=y+1; i < w && j < h && !wall; i++, j++) {
            if (grid[i][j] != GameState.EMPTY)   wall = true;
            else list.add(new Move(fx,fy,x,y, i,j));
        }

        wall = false;
        for (int i=x-1, j=y+1; i >= 0 && j < h && !wall; i--, j++) {
            if (grid[i][j] != GameState.EMPTY)   wall = true;
            else list.add(new Move(fx,fy,x,y, i,j));
        }

        wall = false;
        for (int i=x+1, j=y-1; i < w && j >= 0 && !wall; i++, j--) {
            if (grid[i][j] != GameState.EMPTY)   wall = true;
            else list.add(new Move(fx,fy,x,y, i,j));
        }

        wall = false;
        for (int i=x-1, j=y-1; i >= 0 && j >= 0 && !wall; i--, j--) {
            if (grid[i][j] != GameState.EMPTY)   wall = true;
            else list.add(new Move(fx,fy,x,y, i,j));
        }
    }
    
    
    private int findQueens() {
        numQueens = 0;
        for (int i=0; i < w; i++)
            for (int j=0; j < h; j++)
                if (grid[i][j] == GameState.WHITE || grid[i][j] == GameState.BLACK) {
                    // Cells are scanned column by column, so queens are numbered in that order.
                    queensX[numQueens] = i;
                    queensY[numQueens] = j;
                    numQueens++;
                }
        return numQueens;
    }
    
    
    private void computeRoomSize() {
        roomSize = 0;
        for (int i=0; i < w; i++)
            for (int j=0; j < h; j++)
                if (grid[i][j] == GameState.EMPTY)
                    roomSize++;
    }
    
    
    public void print() {
        for (int j=0; j < h; j++) {
            for (int i=0; i < w; i++) { 
                char c = '.';
                if (grid[i][j] == GameState.ARROW) c = '*';
                // Both colours print as Q.
                if (grid[i][j] == GameState.BLACK) c = 'Q';
                if (grid[i][j] == GameState.WHITE) c = 'Q';
                System.out.print(" " + c);
            } 
            System.out.println("");
        }
        System.out.println("");
    }
}
