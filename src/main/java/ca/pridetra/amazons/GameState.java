package ca.pridetra.amazons;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds a 10x10 Amazons board indexed as grid[x][y], whose turn it is, which half of the turn is
 * pending, and the list of completed moves.
 */
public class GameState {
    // Cell State Values
    public final static int BOARD_SIZE = 10;
    public final static int EMPTY = 0;
    public final static int BLACK = 1;
    public final static int WHITE = 2;
    public final static int ARROW = 3;
    /**
     * MARKED flags cells the moved queen can shoot to, and empty() counts it as empty. SEARCHED is
     * only drawn by printGame.
     */
    public final static int MARKED = 4;
    public final static int SEARCHED = 5;

    // Stage of Move Values
    public final static int MOVE_QUEEN = 0;
    public final static int SHOOT_ARROW = 1;

    // Track list of moves made
    private Vector moves = new Vector();
    private Move lastMove = new Move();
    
    // Which stage of turn as in (MOVE_QUEEN or SHOOT_ARROW)
    private int stage;
    
    // Players turn
    private int turn;
    
    // The cells of the playing grid
    private int[][] grid;
    

    /** 
     * Create a game state and initialize the board
     */
    public GameState() {
        grid = new int[BOARD_SIZE][BOARD_SIZE];
        initBoard();
        lastMove = new Move();
    }

    
    /** 
     * Create a game state and load the given file
     */
    public GameState(String fname) {
        grid = new int[BOARD_SIZE][BOARD_SIZE];
        initBoard();
        // Moves in the file are replayed onto the starting board, so turn and stage end where the
        // file's last move leaves them.
        loadXML(fname);
    }

    
    /** 
     * Create a game state and clone it from another 
     */
    public GameState(GameState copy) {
        grid = new int[BOARD_SIZE][BOARD_SIZE];
        
        // Copy all the moves
        for (int i=0; i < copy.moves.size(); i++) {
            Move m = new Move((Move) copy.moves.elementAt(i));
            moves.addElement(m);
        }
        stage = copy.stage;
        turn = copy.turn;
        // A copy of its own, so a shot in the clone leaves the source's pending move alone.
        lastMove = new Move(copy.lastMove);
        
        //  Copy the board
        for (int i=0; i < BOARD_SIZE; i++)
            for (int j=0; j < BOARD_SIZE; j++)
                setCell(i, j, copy.getCell(i,j));
    }

    
    /** 
     * Initialize the game to default settings
     */
    public void initBoard() {
        stage = MOVE_QUEEN;
        // White always moves first.
        turn = WHITE;
        moves = new Vector();
        
        // Remove all pieces 
        for (int i = 0; i < BOARD_SIZE; i++)
            for (int j = 0; j < BOARD_SIZE; j++)
                setCell(i, j, EMPTY);

        // Setup the default pieces
        setCell(0, 3, WHITE);
        setCell(9, 3, WHITE);
        setCell(3, 0, WHITE);
        setCell(6, 0, WHITE);
        setCell(0, 6, BLACK);
        setCell(9, 6, BLACK);
        setCell(3, 9, BLACK);
        setCell(6, 9, BLACK);
    }

    
    /**
     * Set the value of a cell
     * Safely checks bounds before setting.
     */
    public void setCell(int x, int y, int v) {
        // Writes off the board are ignored without error.
        if (!legal(x,y)) return;
        grid[x][y] = v;
    }
    
    
    /** Return the side that isn't moving */
    public int oppositeSide() {
        return oppositeSide(getTurn());
    }
    public static int oppositeSide(int side) {
        if (side == WHITE) return BLACK;
        else               return WHITE;
    }
    
    
    /**
     * Get the value of a cell
     * Safely checks bounds before getting
     */
    public int getCell(int x, int y) {
        // Off-board cells read as ARROW, so callers scanning outward stop at the edge as if
        // blocked.
        if (!legal(x,y)) return ARROW;
        else             return grid[x][y];
    }

    
    /** 
     * Return true if the position is on the board 
     */
    public boolean legal(int x, int y) {
        return ((x >= 0) && (x < BOARD_SIZE) && 
                (y >= 0) && (y < BOARD_SIZE));
    }

    
    /** 
     * Returns true if the cell is empty
     */
    public boolean empty(int x, int y) {
        return ((getCell(x,y) == EMPTY) ||
                (getCell(x,y) == MARKED));
    }
    
    
    /**
     * Returns true if a queen exists at the given location
     */
    public boolean isQueen(int x, int y) {
        if (!legal(x,y)) return false;
        return ((grid[x][y] == BLACK) || (grid[x][y] == WHITE));
    }

    
    /** 
     * Returns the current Turn 
     */
    public int getTurn() {
        return turn;
    }

    
    /** 
     * Returns the name of a player 
     */
    public String getTurnName(int t) {
        return ((t == WHITE) ? "White" : "Black");
    }
    public String getTurnName() {
        return getTurnName(turn);
    }

    
    /** 
     * Returns true if it is col's turn 
     */
    public boolean isTurnFor(int col) {
        return (turn == col);
    }

    
    /**
     * Returns true if it is the first stage of the move 
     */
    public boolean isMoveStage() {
        return (stage == MOVE_QUEEN);
    }


    /** 
     * Performs one stage of a move: moves the queen or shoots the arrow
     */
    public boolean makeMove(int fx, int fy, int x, int y) {
        // In the SHOOT_ARROW stage fx,fy must be the queen's new square, since its color is
        // checked against turn before the stage branch. An off-board origin reads as ARROW and is
        // rejected.
        int col = getCell(fx, fy);

        // Make sure moving correct colored queen
        if (col != turn) return false;

        if (stage == MOVE_QUEEN) {
            // remove queen from old position
            setCell(fx, fy, EMPTY);

            // move queen to new position
            setCell(x, y, col);
            
            // mark cells available for arrow
            markCellsForQueen(x, y);
            
            stage = SHOOT_ARROW;
            
            // initialize the current move
            lastMove = new Move();
            lastMove.setFrom(fx, fy);
            lastMove.setTo(x, y);
            return true;
        } 
        
        else if (stage == SHOOT_ARROW) {
            // mark the correspondng cell with ARROW
            setCell(x, y, ARROW);
            
            // other sides turn
            turn  = (turn  == WHITE) ? BLACK : WHITE;
            // Stage goes back to MOVE_QUEEN before clearMarked, which does nothing during
            // SHOOT_ARROW.
            stage = MOVE_QUEEN;

            // clear any marked cells
            clearMarked();
            
            // Save move to movelist
            lastMove.setShot(x, y);
            // A move enters the list only once its arrow is shot, so the list holds complete
            // moves.
            moves.addElement(lastMove);
            return true;
        }
        return false;
    }


    /** 
     * Performs a move from a move object
     */
    public void makeMove(Move m) {
        // Applies a whole move at once. Incomplete moves are ignored, nothing happens during
        // SHOOT_ARROW, and the turn is not checked against the queen's color.
        if (!m.valid()) return; 

        int col = getCell(m.fx, m.fy);
        
        if (stage == MOVE_QUEEN) {
            // move queen to new position
            setCell(m.fx, m.fy, EMPTY);
            setCell(m.tx, m.ty, col);
            // The arrow is placed after the queen leaves, so a shot back onto the starting square
            // stays.
            setCell(m.sx, m.sy, ARROW);

            // clear any marked cells
            clearMarked();

            lastMove = m;
            moves.addElement(lastMove);
            
            stage = MOVE_QUEEN;
            turn = (turn == WHITE) ? BLACK : WHITE;
        }
    }
    
    public Move getLastMove() {
        return lastMove;
    }
    public Vector getMoveList() {
        return moves;
    }

   
    private void markCell(int x, int y) {
        if (!legal(x,y)) return;
        if (grid[x][y] == EMPTY) grid[x][y] = MARKED;
    }
    public boolean markedCell(int x, int y) {
        if (!legal(x,y)) return false;
        return (grid[x][y] == MARKED);
    }
    
    public void markCellsForQueen(int x, int y) {
        // Returning during SHOOT_ARROW keeps the marks set for the pending shot.
        if (stage == SHOOT_ARROW) return;
        clearMarked();
        
        int i=0, j=0;
        // Each ray stops at the first cell that is not EMPTY, so it never passes a queen, an arrow
        // or the board edge.
        for (i=x+1; i < BOARD_SIZE && grid[i][y] == EMPTY; i++) grid[i][y] = MARKED;
        for (i=x-1; i >= 0         && grid[i][y] == EMPTY; i--) grid[i][y] = MARKED;
        for (i=y+1; i < BOARD_SIZE && grid[x][i] == EMPTY; i++) grid[x][i] = MARKED;
        for (i=y-1; i >= 0         && grid[x][i] == EMPTY; i--) grid[x][i] = MARKED;
        
        for (i=x+1, j=y+1;     i < BOARD_SIZE && j < BOARD_SIZE && grid[i][j] == EMPTY; i++, j++) grid[i][j] = MARKED;
        for (i=x-1, j=y-1;     i >= 0         && j >= 0         && grid[i][j] == EMPTY; i--, j--) grid[i][j] = MARKED;
        for (i=x+1, j=y-1;     i < BOARD_SIZE && j >= 0         && grid[i][j] == EMPTY; i++, j--) grid[i][j] = MARKED;
        for (i=x-1, j=y+1;     i >= 0         && j < BOARD_SIZE && grid[i][j] == EMPTY; i--, j++) grid[i][j] = MARKED;
    }
    
    public void clearMarked() {
        if (stage == SHOOT_ARROW) return;
        for (int i=0; i < BOARD_SIZE; i++)
            for (int j=0; j < BOARD_SIZE; j++)
                if (getCell(i,j) == MARKED)
                    setCell(i,j,EMPTY);
    }
    
    
    public String toXMLString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<game>\n");
        for (int i=0; i < moves.size(); i++) {
            Move m = (Move) moves.elementAt(i);
            sb.append("\t" + m.toXMLString() + "\n");
        }
        sb.append("</game>\n");
        return sb.toString();
    }
    
    public void saveGame(String file) {
        try {
        RandomAccessFile f = new RandomAccessFile(file, "rw");
        f.setLength(0);
        f.writeBytes(toXMLString());
        f.close();
        } catch (IOException e) { e.printStackTrace(); }
    }
    
    /**
     * Rows are printed by y. MARKED and EMPTY both show as '.'.
     */
    public void printGame() {
        for (int j=0; j < BOARD_SIZE; j++) {
            for (int i=0; i < BOARD_SIZE; i++) { 
                char c = '.';
                if (getCell(i,j) == ARROW)    c = '*';
                if (getCell(i,j) == BLACK)    c = 'B';
                if (getCell(i,j) == WHITE)    c = 'W';
                if (getCell(i,j) == SEARCHED) c = '+';
                System.out.print(" " + c);
            } 
            System.out.println("");
        }
        System.out.println("");
    }
    
    public void loadXML(String fname) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // Do not resolve external entities from game files
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            File f = new File(fname);
            Document d = db.parse(f);
            // Parse or read errors are printed and leave the board at the start position, or as
            // far as moves were replayed.
            loadXML(d);
        } catch (Exception e) {e.printStackTrace();}
    }
    
    public void loadXML(Document d) {
        try {
            Element e = d.getDocumentElement();
            // Every move element under the root is applied in document order. A move that throws
            // stops the rest.
            NodeList nl = e.getElementsByTagName("move");
            for (int n=0; n < nl.getLength(); n++) {
                Element elm = (Element)nl.item(n);
                loadXMLMove(elm);
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    
    public void loadXMLMove(Element elm) {
        Move m = new Move(elm);
        makeMove(m);
    }
}
