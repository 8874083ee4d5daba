package ca.pridetra.amazons;

import ca.pridetra.network.Message;
import ca.pridetra.network.Portal;
import ca.pridetra.util.ByteArray;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The main window: the board, the time clock, a status line and the menus. It holds the game
 * being played and hands it to the board.
 */
public class AmazonsGUI extends JFrame implements ActionListener {
    // message types: GameFinder sends a challenge, then each program sends its moves
    static final int CHALLENGE = 2;
    private static final int MOVE = 3;

    // the parts of the window
    Board board;
    TimeClock clock;
    JLabel turnLabel;
    JLabel hoverLabel;
    JCheckBoxMenuItem lastMoveItem;
    JCheckBoxMenuItem animationItem;
    private JFileChooser chooser = new JFileChooser(".");

    // the game that's currently being played
    GameState game;

    // the other program in a network game, null in a local one
    Portal connection = null;
    private String nickName = System.getProperty("user.name");

    /**
     * builds the window and starts a new game
     */
    public AmazonsGUI() {
        super("Amazons");
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        // the status line: whose turn on the left, the square under the cursor on the right
        turnLabel = new JLabel(" ");
        hoverLabel = new JLabel(" ");
        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        statusPanel.add(turnLabel, BorderLayout.WEST);
        statusPanel.add(hoverLabel, BorderLayout.EAST);

        clock = new TimeClock();
        board = new Board(this);

        setJMenuBar(makeMenus());
        getContentPane().add(clock, BorderLayout.NORTH);
        getContentPane().add(board, BorderLayout.CENTER);
        getContentPane().add(statusPanel, BorderLayout.SOUTH);

        newGame();
        pack();
        setResizable(false);
    }

    /**
     * creates the Game and Options menus
     *
     * @return JMenuBar
     */
    private JMenuBar makeMenus() {
        JMenu gameMenu = new JMenu("Game");
        addItem(gameMenu, new JMenuItem("New Game"));
        addItem(gameMenu, new JMenuItem("Open Game..."));
        addItem(gameMenu, new JMenuItem("Save Game..."));
        addItem(gameMenu, new JMenuItem("Solve Endgame"));
        gameMenu.addSeparator();
        addItem(gameMenu, new JMenuItem("Wait for Challenge..."));
        addItem(gameMenu, new JMenuItem("Challenge..."));
        gameMenu.addSeparator();
        addItem(gameMenu, new JMenuItem("Exit"));

        JMenu optionsMenu = new JMenu("Options");
        lastMoveItem = new JCheckBoxMenuItem("Show Last Move", true);
        animationItem = new JCheckBoxMenuItem("Show Animation", true);
        addItem(optionsMenu, lastMoveItem);
        addItem(optionsMenu, animationItem);

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(gameMenu);
        menuBar.add(optionsMenu);
        return menuBar;
    }

    private void addItem(JMenu menu, JMenuItem item) {
        item.addActionListener(this);
        menu.add(item);
    }

    /**
     * dispatch a menu command
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("Exit")) {
            System.exit(0);
        } else if (cmd.equals("Show Last Move")) {
            board.drawBoard();
        } else if (cmd.equals("New Game")) {
            newGame();
        } else if (cmd.equals("Open Game...")) {
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
                openGame(chooser.getSelectedFile().getPath());
        } else if (cmd.equals("Save Game...")) {
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
                game.saveGame(chooser.getSelectedFile().getPath());
        } else if (cmd.equals("Solve Endgame")) {
            solveEndgame();
        } else if (cmd.equals("Wait for Challenge...")) {
            // the game starts when the challenge arrives
            Portal portal = new GameListener().getConnection();
            if (portal != null) {
                closeConnection();
                listen(portal);
            }
        } else if (cmd.equals("Challenge...")) {
            GameFinder finder = new GameFinder(nickName);
            if (finder.getConnection() != null) {
                closeConnection();
                startNetworkGame(finder.getSide(), finder.getAddress(), finder.getTimeLimit());
                listen(finder.getConnection());
            }
        }
    }

    /**
     * start a game from the opening position, two players at this board
     */
    public void newGame() {
        closeConnection();
        setGame(new GameState());
    }

    /**
     * replay a saved game; the side to move plays on from there
     *
     * @param path the XML file
     */
    public void openGame(String path) {
        closeConnection();
        setGame(new GameState(path));
    }

    /**
     * start a network game in which this board plays one side
     *
     * @param side     the side this player takes
     * @param opponent the name of the other player
     * @param minutes  the time limit, 0 for none
     */
    private void startNetworkGame(int side, String opponent, int minutes) {
        setGame(new GameState());
        board.setPlayer(side);
        if (side == GameState.WHITE) {
            clock.resetClock(nickName, opponent, minutes);
        } else {
            clock.resetClock(opponent, nickName, minutes);
        }
        clock.startClock();
    }

    /**
     * read the messages from the other program on a thread of its own, and handle each on the
     * event thread
     *
     * @param portal the connection
     */
    private void listen(final Portal portal) {
        connection = portal;
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Message msg = Message.readMessage(portal);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                handleMessage(msg);
                            }
                        });
                    }
                } catch (IOException e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            connectionClosed(portal);
                        }
                    });
                }
            }
        }, "Network Thread").start();
    }

    /**
     * a challenge starts the game, a move is played on the board
     *
     * @param msg Message
     */
    private void handleMessage(Message msg) {
        ByteArray d = msg.getData();
        if (msg.getType() == CHALLENGE) {
            int side = d.readInt();
            int minutes = d.readInt();
            startNetworkGame(side, d.readString(), minutes);
        } else if (msg.getType() == MOVE) {
            board.makeMove(new Move(d.readInt(), d.readInt(), d.readInt(),
                    d.readInt(), d.readInt(), d.readInt()));
        }
    }

    /**
     * the other program has gone: the game goes on at this board
     *
     * @param portal the connection that closed
     */
    private void connectionClosed(Portal portal) {
        // a connection that was closed here is already forgotten
        if (portal != connection) return;
        connection = null;
        board.setPlayer(game.getTurn());
        turnLabel.setText("Connection closed.");
    }

    /**
     * close the connection to the other program, if there is one
     */
    private void closeConnection() {
        if (connection != null) connection.close();
        connection = null;
    }

    /**
     * solve the endgame in the background, then report the score for the side to move
     */
    public void solveEndgame() {
        final Solver solver = new Solver(game);
        final String side = game.getTurnName();
        solver.searchForEndgame();

        // poll the search, so the window stays responsive while it runs
        final Timer timer = new Timer(100, null);
        timer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!solver.doneSearch()) return;
                timer.stop();

                // a region that touches both sides gives 0 unproven
                String result = "The board is not yet split into separate regions.";
                if (solver.getScore() != 0 || solver.isProof()) {
                    result = "Score for " + side + ": " + solver.getScore()
                            + (solver.isProof() ? " (proven)" : " (not proven)");
                }
                JOptionPane.showMessageDialog(AmazonsGUI.this, result, "Solve Endgame",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });
        timer.start();
    }

    /**
     * hand a game to the board; the side to move plays on, and a finished game shows its winner.
     * The clock gets a local game's start, with the side to move marked
     *
     * @param state GameState
     */
    private void setGame(GameState state) {
        game = state;
        board.setGameState(game);
        board.setPlayer(game.getTurn());
        board.setWinner(Solver.gameOver(game) ? game.oppositeSide() : 0);
        clock.resetClock("White", "Black", 0);
        clock.startClock();
        if (game.getTurn() == GameState.BLACK) clock.switchSide();
    }

    /**
     * called by the board after each half of a move
     *
     * @param m Move
     */
    public void moveMade(Move m) {
        // only a complete move counts
        if (!m.valid()) return;

        clock.switchSide();
        if (Solver.gameOver(game)) board.setWinner(game.oppositeSide());

        if (connection == null) {
            // two players take turns at this board
            board.switchSides();
        } else if (!game.isTurnFor(board.getPlayer())) {
            // this player's own move goes to the other program
            sendMove(m);
        }
    }

    /**
     * send a complete move to the other program as six coordinates
     *
     * @param m Move
     */
    private void sendMove(Move m) {
        ByteArray d = new ByteArray();
        d.append(m.fx);
        d.append(m.fy);
        d.append(m.tx);
        d.append(m.ty);
        d.append(m.sx);
        d.append(m.sy);
        try {
            Message.writeMessage(MOVE, d, connection);
        } catch (IOException e) {
            // the reading thread finds the connection closed too
            e.printStackTrace();
        }
    }

    /**
     * show whose turn it is
     *
     * @param turn GameState.WHITE or GameState.BLACK
     */
    public void setTurnStatus(int turn) {
        turnLabel.setText(game.getTurnName(turn) + " to move.");
    }

    /**
     * show the square under the cursor
     *
     * @param x column
     * @param y row
     */
    public void setHoverStatus(int x, int y) {
        hoverLabel.setText(Move.toPosition(x, y));
    }

    public void clearHoverStatus() {
        hoverLabel.setText(" ");
    }

    public boolean showLastMove() {
        return lastMoveItem.isSelected();
    }

    public boolean showAnimation() {
        return animationItem.isSelected();
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new AmazonsGUI().setVisible(true);
            }
        });
    }
}
