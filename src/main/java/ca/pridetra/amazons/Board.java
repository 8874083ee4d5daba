package ca.pridetra.amazons;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.JComponent;

/**
 * main component for drawing the board
 */
public class Board
        extends JComponent
        implements MouseListener, MouseMotionListener, Runnable {
    /**
     * Cells are square, CELL_SIZE pixels per side. The board is 10 by 10 cells, so the play area
     * is 360 pixels across.
     */
    private static final int CELL_SIZE = 36;

    // width of the border around the board that holds the coordinate labels
    private static final int BORDER_SIZE = 24;

    // mediatracker and image objects
    private MediaTracker mediaTracker;
    private Image emptyA;
    private Image emptyB;
    private Image blackQ;
    private Image whiteQ;
    private Image arrow;
    private Image wwin;
    private Image bwin;
    private Image off;

    // graphic for animation
    private Image animOff;

    // data objects
    private int mx, my;
    /**
     * 0 means no winner. paint draws a win image only for GameState.WHITE or GameState.BLACK.
     */
    private int winner = 0;

    // animation details
    private volatile boolean animating = false;
    /**
     * Counts the frames of the current animation from 1 to 10. paint ends the animation when it
     * reaches 10. These fields are volatile because the animation thread reads animating while the
     * event thread changes it.
     */
    private volatile int animFrame = 0;

    // other objects
    private AmazonsGUI gui;
    /**
     * The side this board moves for. A click on a marked cell becomes a move only when
     * game.isTurnFor(player) is true.
     */
    private int player = GameState.WHITE;

    // represents the game that's currently being played
    private GameState game;

    /**
     * constructor for initializing the board
     *
     * @param gui instance of main GUI object
     */
    public Board(AmazonsGUI gui) {
        super();

        // set the gui object for later reference
        this.gui = gui;

        // create the sync. object
        mediaTracker = new MediaTracker(this);

        // load the images
        emptyA = getImage("empty_a.gif");
        emptyB = getImage("empty_b.gif");
        bwin = getImage("bwin.gif");
        wwin = getImage("wwin.gif");
        arrow = getImage("arrow.gif");
        blackQ = getImage("black.gif");
        whiteQ = getImage("white.gif");

        // wait for image loading to finish
        try {
            // Blocks until every image registered under ID 0 has loaded. An interrupt is ignored,
            // so construction continues with whatever has loaded. Images whose file was missing
            // are null and were never registered.
            mediaTracker.waitForAll();
        } catch (InterruptedException e) {
        }

        // initialize an empty game
        game = new GameState();

        // add listeners
        this.addMouseListener(this);
        this.addMouseMotionListener(this);

        // start up animation thread
        Thread animThread = new Thread(this, "Animation Thread");
        // The thread loops forever and never exits, so it runs for as long as the process does.
        animThread.start();
    }

    /**
     * change the player value
     * @param player     new player value
     */
    public void setPlayer(int player) {
        this.player = player;
    }

    /**
     * get the current player value
     * @return current player
     */
    public int getPlayer() {
        return player;
    }

    /**
     * switch sides
     */
    public void switchSides() {
        player = GameState.oppositeSide(player);
    }

    /**
     * set the winner
     * @param winner     winning side, 0 for none
     */
    public void setWinner(int winner) {
        this.winner = winner;
    }

    public void setGameState(GameState state) {
        game = state;
        // Clears the remembered queen square, so a selection made in the previous game is never
        // used as the origin of a move in the new one.
        my = -1;
        mx = -1;
        drawBoard();
    }

    /**
     * return the preferred size for the board
     *
     * @return Dimension
     */
    public Dimension getPreferredSize() {
        return new Dimension(getBoardSize(), getBoardSize());
    }

    /**
     * return the minimum size
     * @return Dimension
     */
    public Dimension getMinimumSize() {
        return new Dimension(getBoardSize(), getBoardSize());
    }

    /**
     * get the actual board size, used by this class & the image object inside
     *
     * @return int
     */
    private static int getBoardSize() {
        // 36 * 10 + 24 * 2 = 408 pixels per side.
        return CELL_SIZE * GameState.BOARD_SIZE + BORDER_SIZE * 2;
    }

    /**
     * create the off-screen image objects and draw the board into them
     */
    public void initView() {
        // createImage returns null until the component is displayable, which is why paint calls
        // initView only once off is still null.
        off = createImage(getBoardSize(), getBoardSize());
        animOff = createImage(getBoardSize(), getBoardSize());
        // Registered under the same ID 0 as the piece images, so waitForAll covers these too.
        mediaTracker.addImage(off, 0);
        mediaTracker.addImage(animOff, 0);

        // wait for all media to load before drawing to them
        try {
            mediaTracker.waitForAll();
        } catch (InterruptedException e) {
        }

        // animOff & off must be created before this is safe
        drawBoard();

        // repaint
        repaint();
    }

    public void update(Graphics g) {
    }

    /**
     * JComponent class override for painting a graphic
     *
     * @param g Graphics
     */
    public void paint(Graphics g) {
        // off is null until the first paint. That paint creates it through initView, which draws
        // the board and requests another repaint.
        if (off != null) {

            // draw from the off-screen bitmap
            if (animating == true) {
                // call to recreate the off-screen bitmap for animation
                drawFrame();

                // flip the animation bitmap
                g.drawImage(animOff, BORDER_SIZE, BORDER_SIZE, null);

                // check for end of animation
                if (animFrame >= 10) {
                    // Setting animating to false before drawBoard lets drawCell redraw the cells
                    // it hid during the animation and restore the marked-cell shading.
                    animating = false;
                    animFrame = 0;
                    drawBoard();
                }
            } else {
                // flip the board bitmap
                g.drawImage(off, BORDER_SIZE, BORDER_SIZE, null);

                // draw winner message
                if (winner != 0) {
                    // (408 - 144) / 2 = 132 centres an image 144 pixels wide. The y value 408 / 3
                    // = 136 places it a third of the way down. Both are measured from the
                    // component corner, not from the border.
                    if (winner == GameState.WHITE) {
                        g.drawImage(
                                wwin,
                                ((getBoardSize() - 144) / 2),
                                (getBoardSize() / 3),
                                null);
                    } else if (winner == GameState.BLACK) {
                        g.drawImage(
                                bwin,
                                ((getBoardSize() - 144) / 2),
                                (getBoardSize() / 3),
                                null);
                    }
                }
            }
        } else {
            // initialize the off-screen bitmap
            initView();
        }

        // draw rows & columns numbers
        drawBorders(g);
    }

    /**
     * draws the numbered & lettered  labels along the sides of the board
     *
     * @param g Graphics
     */
    private void drawBorders(Graphics g) {
        // set the font
        Font f = new Font("Courier", Font.PLAIN, 12);
        g.setFont(f);
        FontMetrics fm = g.getFontMetrics();

        // draw the coordinates
        String s;
        int w;          // width
        int h;          // height
        // 'a' + i gives the column letters 'a' to 'j'. Rows are numbered 1 to 10.
        for (int i = 0; i < GameState.BOARD_SIZE; i++) {
            // draw columns first
            s = String.valueOf((char) ('a' + i));
            w = fm.stringWidth(s);
            h = fm.getAscent();
            // The column letter is centred in its cell's width. Its baseline is the font ascent
            // above the board edge, so the letter sits inside the top border.
            g.drawString(
                    s,
                    (i * CELL_SIZE) + ((CELL_SIZE - w) / 2) + BORDER_SIZE,
                    (BORDER_SIZE - h));

            // draw rows second
            s = String.valueOf((i + 1));
            w = fm.stringWidth(s);
            // The baseline at the cell top + (36 + ascent) / 2 roughly centres the row number
            // vertically in its cell.
            g.drawString(
                    s,
                    ((BORDER_SIZE - w) / 2),
                    (i * CELL_SIZE) + BORDER_SIZE + ((CELL_SIZE + h) / 2));
        }

        // draw the box around the board
        g.draw3DRect(
                BORDER_SIZE,
                BORDER_SIZE,
                CELL_SIZE * GameState.BOARD_SIZE,
                CELL_SIZE * GameState.BOARD_SIZE,
                true);
    }

    /**
     * draws all the pieces on the board and repaints
     */
    public void drawBoard() {
        // clear & update the board
        for (int i = 0; i < GameState.BOARD_SIZE; i++) {
            for (int j = 0; j < GameState.BOARD_SIZE; j++) {
                drawCell(i, j);
            }
        }

        // The turn status is refreshed on every full redraw.
        gui.setTurnStatus(game.getTurn());

        // draw the last move, if necessary
        drawLastMove();

        // repaint
        repaint();
    }

    /**
     * draw a single off-screen cell
     *
     * @param x x offset
     * @param y y offset
     */
    private void drawCell(int x, int y) {
        // nothing to draw onto yet
        if (off == null) return;

        // prepare to draw to off-screen image
        Graphics gr = off.getGraphics();

        // determine which piece to draw
        Image img = null;

        // determine which image to draw, if any
        switch (game.getCell(x,y)) {
            case GameState.EMPTY:
                // Background squares alternate in a checker pattern: an even x + y uses emptyA.
                img = ((x + y) % 2 == 0) ? emptyA : emptyB;
                break;
            case GameState.ARROW:
                img = arrow;
                break;

            // Queens and marked cells get the plain background first. The queen image or the blue
            // shade is laid over it below.
            case GameState.WHITE:
            case GameState.BLACK:
            case GameState.MARKED:
                img = ((x + y) % 2 == 0) ? emptyA : emptyB;
                break;
        }

        // if animation is happening from this cell, don't draw
        if (animating) {
            // While animating, the cell holding the moving sprite is left untouched in off so the
            // piece is not drawn twice. A valid move means the arrow square (sx, sy) is hidden;
            // otherwise the queen's destination (tx, ty) is hidden. This relies on a last move
            // existing whenever animating is true.
            Move m = game.getLastMove();
            if (m.tx == x && m.ty == y && !m.valid()) return;
            if (m.sx == x && m.sy == y && m.valid()) return;
        }

        // calculate x & y offsets
        int xp = x * CELL_SIZE;
        int yp = y * CELL_SIZE;

        // draw the main image
        gr.drawImage(img, xp, yp, null);

        // overlay piece as necessary
        if (game.getCell(x,y) == GameState.WHITE)
            gr.drawImage(whiteQ, xp, yp, null);
        else if (game.getCell(x,y) == GameState.BLACK)
            gr.drawImage(blackQ, xp, yp, null);

        // Shading is skipped during animation. The drawBoard that ends the animation draws it
        // again.
        if (animating) return;

        // if marked, shade the cell
        if (game.getCell(x,y) == GameState.MARKED) {
            gr.setColor(Color.blue);

            // Each call gets a fresh Graphics from off, so this 10% composite applies only to the
            // fill below.
            AlphaComposite ac =
                    AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f);
            Graphics2D g = (Graphics2D) gr;
            g.setComposite(ac);

            // Coordinates in off have no border offset. paint adds BORDER_SIZE when it copies off
            // to the screen.
            g.fillRect(x * CELL_SIZE, y * CELL_SIZE, CELL_SIZE, CELL_SIZE);
        }

        // repaint the entire component
        repaint();
    }

    /**
     * draw a trail denoting the last move
     */
    private void drawLastMove() {
        if (gui == null || game == null) return;
        if (!gui.showLastMove()) return;

        Move m = game.getLastMove();
        if (m == null) return;

        // nothing to draw onto yet
        if (off == null) return;

        Graphics gr = off.getGraphics();

        // set color to red
        gr.setColor(Color.red);

        // set composite alpha
        AlphaComposite ac =
                AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f);
        Graphics2D g = (Graphics2D) gr;
        g.setComposite(ac);

        // Endpoints are 8-pixel dots centred on cell centres. For example, column 2 has its centre
        // at (2 + .5) * 36 = 90.
        final int radius = 4;
        final int diameter = radius * 2;

        // draw a trail
        g.drawLine(
                (int)((m.fx+.5)*CELL_SIZE),
                (int)((m.fy+.5)*CELL_SIZE),
                (int)((m.tx+.5)*CELL_SIZE),
                (int)((m.ty+.5)*CELL_SIZE));

        // draw endpoints
        g.fillOval(
                (int)((m.fx+.5)*CELL_SIZE)-radius,
                (int)((m.fy+.5)*CELL_SIZE)-radius,
                diameter,
                diameter
        );
        g.fillOval(
                (int)((m.tx+.5)*CELL_SIZE)-radius,
                (int)((m.ty+.5)*CELL_SIZE)-radius,
                diameter,
                diameter
        );

        // A negative sx means the move has no arrow square yet. The second leg, from queen to
        // arrow, is drawn only when one exists.
        if (m.sx >= 0) {
            g.drawLine(
                    (int)((m.tx+.5)*CELL_SIZE),
                    (int)((m.ty+.5)*CELL_SIZE),
                    (int)((m.sx+.5)*CELL_SIZE),
                    (int)((m.sy+.5)*CELL_SIZE));
            // draw endpoints
            g.fillOval(
                    (int)((m.sx+.5)*CELL_SIZE)-radius,
                    (int)((m.sy+.5)*CELL_SIZE)-radius,
                    diameter,
                    diameter
            );
        }
    }

    /**
     * set the value of a cell and draw it off-screen
     *
     * @param x int
     * @param y int
     * @param v int
     */
    private void setCell(int x, int y, int v) {
        game.setCell(x,y,v);
        drawCell(x, y);
    }

    /**
     * dispatch a move
     *
     * @param fx    from x coordinate
     * @param fy    from y coordinate
     * @param x     x coordinate
     * @param y     y coordinate
     */
    private void makeMove(int fx, int fy, int x, int y) {
        // if move was successful
        if (game.makeMove(fx,fy,x,y)) {

            // dispatch announcement
            gui.moveMade(game.getLastMove());

            // show animation
            if (gui.showAnimation()) {
                // Animation starts only after a move succeeds. The board is redrawn either way, so
                // a rejected move still refreshes the marks.
                animating = true;
            }
        }
        drawBoard();
    }

    /**
     * deliver event information for mouse presses
     *
     * @param e MouseEvent
     */
    public void mousePressed(MouseEvent e) {
        if (animating) return;

        // Pixel-to-cell conversion. floorDiv takes a press on the top or left border to -1, and
        // game.legal rejects it as it does coordinates past the board edge.
        int x = Math.floorDiv(e.getX() - BORDER_SIZE, CELL_SIZE);
        int y = Math.floorDiv(e.getY() - BORDER_SIZE, CELL_SIZE);

        if (game.legal(x,y)) {
            // a marked cell was clicked on our turn, make the move
            if (game.markedCell(x,y) && game.isTurnFor(player)) {
                // mx, my holds the queen picked earlier and is the move's origin. It then becomes
                // the destination square, so the next marked click uses it as its origin.
                makeMove(mx, my, x, y);
                mx = x;
                my = y;
            }
            // if we're trying to move a queen
            else if (game.isQueen(x,y) && game.isMoveStage()) {
                // A queen can be selected only in the move stage. Its reachable cells are marked
                // and its square is remembered as the origin.
                game.markCellsForQueen(x,y);
                mx = x;
                my = y;
            } else {
                // reset available squares
                game.clearMarked();
            }
            // default redraw
            drawBoard();
        }
    }

    /**
     * mouse-up event - required for interface
     *
     * @param e MouseEvent
     */
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * required for interface
     *
     * @param e MouseEvent
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * required for interface
     *
     * @param e MouseEvent
     */
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * required for interface
     *
     * @param e MouseEvent
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * reset status line
     *
     * @param e MouseEvent
     */
    public void mouseExited(MouseEvent e) {
        gui.clearHoverStatus();
    }

    /**
     * cursor is moving over the board, current position has been updated
     *
     * @param e MouseEvent
     */
    public void mouseMoved(MouseEvent e) {
        int x = Math.floorDiv(e.getX() - BORDER_SIZE, CELL_SIZE);
        int y = Math.floorDiv(e.getY() - BORDER_SIZE, CELL_SIZE);

        if (game.legal(x,y))
            // report current position of cursor to user
            gui.setHoverStatus(x, y);
        else
            gui.clearHoverStatus();
    }

    /**
     * returns an image from local directory
     *
     * @param name String
     * @return Image
     */
    public Image getImage(String name) {
        Image img;
        // The path is relative to the working directory. A missing file or any exception yields
        // null, and such an image is not registered with the tracker.
        if (fileExists("data/gifs/" + name)) {
            try {
                img = Toolkit.getDefaultToolkit().getImage(
                            "data/gifs/" + name);
                if (img != null) {
                    mediaTracker.addImage(img, 0);
                    return img;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * make a move that was sent by an external reference
     *
     * @param m Move
     */
    public void makeMove(Move m) {
        // The result of game.makeMove is not checked. The move is announced and animated according
        // to the GUI setting either way.
        game.makeMove(m);
        animating = gui.showAnimation();
        gui.moveMade(m);
        drawBoard();
    }

    /**
     * does a file exist (full path required)
     *
     * @param path String
     * @return boolean
     */
    public static boolean fileExists(String path) {
        File f = new File(path);
        return f.exists();
    }

    private static void println(String text) {
        System.out.println(text);
    }

    private static void print(String text) {
        System.out.print(text);
    }

    /**
     * draws the next animation frame into the animation bitmap
     *
     */
    private void drawFrame() {
        // Each paint during an animation advances one frame. The length of the animation therefore
        // depends on how many paints occur: at one repaint per 15 ms, 10 frames take at least
        // about 150 ms.
        Graphics gr = animOff.getGraphics();

        // Start with empty board
        gr.drawImage(off, 0, 0, null);

        // Animation frame #x of 10
        animFrame++;

        // the last move dispatched
        Move m = game.getLastMove();

        // an arrow shot: animate the arrow from the queen to its target
        if (m.valid()) {
            // arrow target coords
            int xp = (m.sx * CELL_SIZE);
            // The arrow is interpolated from the queen's square (tx, ty) to the arrow square (sx,
            // sy). For example, with tx = 2, sx = 5 and frame 5: 72 + (180 - 72) * 0.5 = 126.
            int yp = (m.sy * CELL_SIZE);

            // compute animation offsets
            xp = (m.tx * CELL_SIZE) + (int)
                    ((xp - m.tx * CELL_SIZE) * (animFrame / 10.0));
            yp = (m.ty * CELL_SIZE) + (int)
                    ((yp - m.ty * CELL_SIZE) * (animFrame / 10.0));

            // draw the arrow
            gr.drawImage(arrow, xp, yp, null);
        } else {
            // a queen move: set xp, yp to the target coords
            int xp = (m.tx * CELL_SIZE);
            // The queen is interpolated from its origin (fx, fy) to its destination (tx, ty).
            int yp = (m.ty * CELL_SIZE);

            // compute animation offsets
            xp = (m.fx * CELL_SIZE) + (int)
                    ((xp - m.fx * CELL_SIZE) * (animFrame / 10.0));
            yp = (m.fy * CELL_SIZE) + (int)
                    ((yp - m.fy * CELL_SIZE) * (animFrame / 10.0));
            // draw the queen of the moving side
            if (game.getCell(m.tx,m.ty) == GameState.WHITE) {
                gr.drawImage(whiteQ, xp, yp, null);
            } else if (game.getCell(m.tx,m.ty) == GameState.BLACK) {
                gr.drawImage(blackQ, xp, yp, null);
            }
        }
    }

    /**
     * start animation
     *
     */
    private void startAnimation() {
        animating = true;
        drawBoard();
    }

    /**
     * animation thread for this class
     *
     */
    public void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        while (true) {
            // while animating, repaint every 15 ms; otherwise idle
            if (animating) {
                // This only requests a paint. Frames advance inside paint on the event thread.
                repaint();
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                }
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
