/*
 * Scores an endgame position by splitting the board into rooms: findRooms labels each connected
 * region of non-arrow cells in mask by flood fill, classifies each room by which side's queens
 * touch it, and, only when no room touches both sides, solves each owned room on its own and
 * returns the side to move's total minus the opponent's. run executes findRooms on a background
 * thread started by searchForEndgame, publishing score and then doneSearch. gameOver and isTrapped
 * are static checks that read only the GameState passed to them.
 */
package ca.pridetra.amazons;

public class Solver implements Runnable {
	private GameState game;
	
	private static final int BOARD_SIZE = GameState.BOARD_SIZE;
	
	private static final int NEUTRAL = 0;
	private static final int WHITE = 1;
	private static final int BLACK = 2;
	private static final int CONTESTED = 3;

	/**
	 * Room number for each cell: 0 (NEUTRAL) means unlabelled, and rooms are numbered from 1
	 * upward in the order found. findRooms never resets it, so a second call on the same Solver
	 * finds every cell already labelled.
	 */
	private int mask[][] = new int[BOARD_SIZE][BOARD_SIZE];
	
	/**
	 * Both are read by other threads while run works; score is written before doneSearch.
	 */
	private volatile int score;
	private volatile boolean doneSearch = false;
	/**
	 * Set true only when no room is contested and every solved Room reports isProof; findRooms
	 * leaves it unchanged when it returns early on a contested room.
	 */
	private boolean proof;
	
	public Solver(GameState game) {
		this.game = new GameState(game);
		
		for (int i = 0; i < BOARD_SIZE; i++) {
			for (int j = 0; j < BOARD_SIZE; j++) {
				mask[i][j] = NEUTRAL;
			}
		}
	}
	
	/**
	 * Counts cells holding the value returned by getTurn() that are trapped; the side to move is
	 * finished when exactly four of them are trapped.
	 */
	public static boolean gameOver(GameState game) {
		int trapped = 0;
		for (int x = 0; x < BOARD_SIZE; x++) {
			for (int y = 0; y < BOARD_SIZE; y++) {
				if (game.getCell(x, y) == game.getTurn()) {
					if (isTrapped(game, x, y)) trapped++;
				}
			}
		}
		return (trapped == 4);
	}
	
	/**
	 * True only when game.empty reports none of the eight surrounding cells empty, so what empty
	 * returns off the board decides how edge cells count.
	 */
	private static boolean isTrapped(GameState game, int x, int y) {
		if (game.empty(x - 1, y)) return false;
		if (game.empty(x + 1, y)) return false;
		if (game.empty(x, y - 1)) return false;
		if (game.empty(x, y + 1)) return false;

		if (game.empty(x + 1, y + 1)) return false;
		if (game.empty(x - 1, y - 1)) return false;
		if (game.empty(x + 1, y - 1)) return false;
		if (game.empty(x - 1, y + 1)) return false;

		return true;
	}

	public boolean isProof() { return proof; }
	
	public int findRooms() {
		// Starting at 1 keeps every room number distinct from NEUTRAL; after labelling, numRooms
		// is one past the last room used.
		int numRooms = 1;
		
		boolean done = false;
		// fillRoom labels a start cell's whole region at once, so the scan then skips those cells;
		// a pass that starts no new room ends the loop.
		while (!done) {
			done = true;
			for (int x = 0; x < BOARD_SIZE; x++) {
				for (int y = 0; y < BOARD_SIZE; y++) {
					if (game.empty(x, y) && (mask[x][y] == NEUTRAL)) {
						fillRoom(x, y, numRooms++);
						done = false;
					}
				}
			}
		}
		printRooms();

		for (int i = 1; i < numRooms; i++) {
			int side = getRoomType(i);
			// A single contested room leaves the position unsolved, so 0 is returned without
			// scoring any room.
			if (side == CONTESTED) {
				return 0;
			}
		}
		proof = true;
		
		/*
		 * All rooms are done, solve them one by one
		 */
		int blackScore = 0;
		int whiteScore = 0;
		for (int i = 1; i < numRooms; i++) {
			System.out.println("***************************");
			int side = getRoomType(i);			
			// A neutral room touches no queen and adds to neither side.
			if (side == NEUTRAL) continue;
			
			Room r = makeRoom(i);
			int score = r.solveRoom();
			if (!r.isProof()) proof = false;
			
			if (side == BLACK) blackScore += score;
			if (side == WHITE) whiteScore += score;
			System.out.println("White = " + whiteScore);
			System.out.println("Black = " + blackScore);
		}
		
		// Example: White to move with whiteScore 7 and blackScore 4 returns 3; Black to move with
		// the same totals returns -3.
		if (game.getTurn() == GameState.WHITE) {
			return whiteScore - blackScore;
		} else {
			return blackScore - whiteScore;
		}
	}
	
	public void searchForEndgame() {
		doneSearch = false;
		
		Thread t = new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);

		t.start();
	}
	
	/**
	 * Because score is written before the volatile doneSearch, a thread that sees doneSearch true
	 * from this method also sees the finished score.
	 */
	public void run() {
		score = findRooms();
		doneSearch = true;
	}
	public int getScore() { return score; }
	public boolean doneSearch() { return doneSearch;}
	public void haltSearch() { doneSearch = true; }
	
	
	/**
	 * Copies room n into a Room sized to its bounding box, shifted so the box corner is (0,0);
	 * e.g. cells at x 3..5 on row y 2 give a 3 by 1 Room and (4,2) becomes (1,0). Box cells
	 * outside the room are not set.
	 */
	private Room makeRoom(int n) {
		int minX = BOARD_SIZE, maxX = 0, minY = BOARD_SIZE, maxY = 0;
		
		for (int x = 0; x < BOARD_SIZE; x++) {
			for (int y = 0; y < BOARD_SIZE; y++) {
				if (mask[x][y] == n) {
					if (x < minX) minX = x;
					if (x > maxX) maxX = x;
					if (y < minY) minY = y;
					if (y > maxY) maxY = y;
				}
			}
		}
		
		Room r = new Room(1 + (maxX - minX), 1 + (maxY - minY));
		
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				if (mask[x][y] == n) {
					r.setCell(x - minX, y - minY, game.empty(x, y) ? GameState.EMPTY : game.getCell(x, y));
				}
			}
		}
		
		return r;
	}
	
	/**
	 * A room next to a white queen counts toward WHITE, and one next to a black queen counts
	 * toward BLACK. A room next to both is CONTESTED.
	 */
	private int getRoomType(int n) {
		boolean white = false;
		boolean black = false;
		
		for (int x = 0; x < BOARD_SIZE; x++) {
			for (int y = 0; y < BOARD_SIZE; y++) {
				if (mask[x][y] == n) {
					if (game.getCell(x - 1, y) == GameState.WHITE) white = true;
					if (game.getCell(x + 1, y) == GameState.WHITE) white = true;
					if (game.getCell(x, y - 1) == GameState.WHITE) white = true;
					if (game.getCell(x, y + 1) == GameState.WHITE) white = true;
					if (game.getCell(x + 1, y + 1) == GameState.WHITE) white = true;
					if (game.getCell(x - 1, y - 1) == GameState.WHITE) white = true;
					if (game.getCell(x + 1, y - 1) == GameState.WHITE) white = true;
					if (game.getCell(x - 1, y + 1) == GameState.WHITE) white = true;

					if (game.getCell(x - 1, y) == GameState.BLACK) black = true;
					if (game.getCell(x + 1, y) == GameState.BLACK) black = true;
					if (game.getCell(x, y - 1) == GameState.BLACK) black = true;
					if (game.getCell(x, y + 1) == GameState.BLACK) black = true;
					if (game.getCell(x + 1, y + 1) == GameState.BLACK) black = true;
					if (game.getCell(x - 1, y - 1) == GameState.BLACK) black = true;
					if (game.getCell(x + 1, y - 1) == GameState.BLACK) black = true;
					if (game.getCell(x - 1, y + 1) == GameState.BLACK) black = true;
				
					// Once both colours are seen the answer cannot change, so the scan stops
					// early.
					if (white && black) return CONTESTED;
				}
			}
		}

		if (white) return WHITE;
		if (black) return BLACK;

		return NEUTRAL;
	}
	
	
	/**
	 * Marks the start cell, then rescans the whole board, growing from every labelled cell, until
	 * a full scan adds nothing; returns the count of cells marked, start cell included.
	 */
	private int fillRoom(int i, int j, int roomNum) {
		int total = 1;
		markCell(i, j, roomNum);
		
		boolean done = false;
		while (!done) {
			done = true;
			for (int x = 0; x < BOARD_SIZE; x++) {
				for (int y = 0; y < BOARD_SIZE; y++) {
					if (mask[x][y] > 0) {
						int cells = markNeighbors(x, y, roomNum);
						if (cells > 0) {
							done = false;
							total += cells;
						}
					}
				}
			}
		}
		
		return total;
	}
	
	private int markNeighbors(int i, int j, int n) {
		int cells = 0;

		if (markCell(i - 1, j, n)) cells++;
		if (markCell(i + 1, j, n)) cells++;
		if (markCell(i, j - 1, n)) cells++;
		if (markCell(i, j + 1, n)) cells++;
		
		if (markCell(i - 1, j - 1, n)) cells++;
		if (markCell(i + 1, j + 1, n)) cells++;
		if (markCell(i - 1, j + 1, n)) cells++;
		if (markCell(i + 1, j - 1, n)) cells++;
		
		return cells;
	}
	
	/**
	 * Returns true only for a newly labelled on-board cell that is not an arrow, so queen cells
	 * join rooms too and markNeighbors counts only fresh additions.
	 */
	private boolean markCell(int i, int j, int n) {
		if (!game.legal(i, j)) return false;
		if (game.getCell(i, j) == GameState.ARROW) return false;
		if (mask[i][j] != NEUTRAL) return false;
		
		mask[i][j] = n;
		return true;
	}
	
	public void printRooms() {
		for (int j = 0; j < BOARD_SIZE; j++) {
			for (int i = 0; i < BOARD_SIZE; i++) {
				char c = '.';
				
				if (game.getCell(i, j) == GameState.ARROW) c = '*';
				if (game.getCell(i, j) == GameState.BLACK) c = 'B';
				if (game.getCell(i, j) == GameState.WHITE) c = 'W';
				
				// A room label replaces the piece character, so labelled queen cells print their
				// room number.
				if (mask[i][j] > 0) c = (char) ('0' + mask[i][j]);
				System.out.print(" " + c);
			}
			System.out.println("");
		}
		System.out.println("");
	}
}
