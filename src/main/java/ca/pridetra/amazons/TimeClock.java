/*
 * Swing panel that shows two players' names and remaining times, counted down by a one-second
 * Swing Timer. resetClock loads both clocks and pauses counting by setting timer to -1; startClock
 * sets the baseline time and switchSide hands the countdown to the other player, each recolouring
 * the active side red. On every tick setClocks charges the elapsed milliseconds to the active
 * player, redraws both labels and shows a game-over dialog the first time either clock reaches
 * zero.
 */
package ca.pridetra.amazons;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

public class TimeClock extends JPanel {

	private volatile boolean done = false;
	
	private JLabel p1TimeLabel;
	private JLabel p2TimeLabel;
	private JLabel p1NameLabel;
	private JLabel p2NameLabel;
	
	/**
	 * Remaining time for each player in milliseconds; setClocks never lets it go below 0.
	 */
	private long p1Ticks;
	private long p2Ticks;
	/**
	 * Wall-clock time of the last charge, or -1 while counting is paused.
	 */
	private long timer = -1;
	
	private boolean timingP1 = true;
	/**
	 * Starting true stops any dialog before resetClock runs; once a dialog has shown it blocks
	 * repeats.
	 */
	private boolean outOfTime = true;
	
	private Timer sTimer;
	
	public TimeClock() {
		makeGUI();

		sTimer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setClocks();
			}
		});
		sTimer.start();
	}

	private void makeGUI() {
		p1TimeLabel = new JLabel("?", SwingConstants.CENTER);
		p2TimeLabel = new JLabel("?", SwingConstants.CENTER);
		p1NameLabel = new JLabel("?", SwingConstants.CENTER);
		p2NameLabel = new JLabel("?", SwingConstants.CENTER);
		
		Border mainBorder = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Time Control"),
				BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setBorder(mainBorder);

		JPanel p1Panel = new JPanel(new GridLayout(2, 1, 2, 2));
		p1Panel.add(p1NameLabel);
		p1Panel.add(p1TimeLabel);
		
		JPanel p2Panel = new JPanel(new GridLayout(2, 1, 2, 2));
		p2Panel.add(p2NameLabel);
		p2Panel.add(p2TimeLabel);
		
		setLayout(new GridLayout(1, 2));
		add(p1Panel);
		add(p2Panel);
	}
	
	public void resetClock(String p1, String p2, int minutes) {
		p1Ticks = p2Ticks = minutes * 60 * 1000;
		p1NameLabel.setText(p1);
		p2NameLabel.setText(p2);
		timingP1 = true;
		timer = -1;
		outOfTime = false;
		
		// A zero-minute game counts as already out of time, so clocks at 0:00 raise no dialog.
		if (minutes == 0) outOfTime = true;
	}
	
	public void startClock() {
		timer = System.currentTimeMillis();
		setSideColors();
	}
	
	public void switchSide() {
		timer = System.currentTimeMillis();
		timingP1 = !timingP1;
		setSideColors();
	}
	
	private void setSideColors() {
		if (timingP1) {
			p1NameLabel.setForeground(Color.red);
			p1TimeLabel.setForeground(Color.red);
			p2NameLabel.setForeground(Color.black);
			p2TimeLabel.setForeground(Color.black);
		} else {
			p2NameLabel.setForeground(Color.red);
			p2TimeLabel.setForeground(Color.red);
			p1NameLabel.setForeground(Color.black);
			p1TimeLabel.setForeground(Color.black);
		}
	}
	
	private void setClocks() {

		if (timer >= 0) {
			if (timingP1) {
				// Only the active side is charged, then the baseline moves to now so the next tick
				// charges just the new interval.
				p1Ticks -= (System.currentTimeMillis() - timer);
				if (p1Ticks < 0) p1Ticks = 0;
			} else {
				p2Ticks -= (System.currentTimeMillis() - timer);
				if (p2Ticks < 0) p2Ticks = 0;
			}
			timer = System.currentTimeMillis();
		}
		

		// Example: 125000 ms gives mins 2 and secs 5, shown as 2:05; seconds below 10 get a
		// leading zero.
		long mins = p1Ticks/(60*1000);
		long secs = (p1Ticks - mins*60*1000)/1000;
		p1TimeLabel.setText(mins + ":" + ((secs < 10)?"0":"") + secs);

		mins = p2Ticks/(60*1000);
		secs = (p2Ticks - mins*60*1000)/1000;
		p2TimeLabel.setText(mins + ":" + ((secs < 10)?"0":"") + secs);
		
		// Player 1 is checked first and reported as White, player 2 as Black.
		if (!outOfTime && p1Ticks == 0) {
			outOfTime = true;
			JOptionPane.showMessageDialog(null, "White is out of time!", "Game Over", JOptionPane.ERROR_MESSAGE);
		} else if (!outOfTime && p2Ticks == 0) {
			outOfTime = true;
			JOptionPane.showMessageDialog(null, "Black is out of time!", "Game Over", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/**
	 * Stopping the Swing Timer ends the ticks, so the labels stop updating.
	 */
	public void kill() {  done = true; sTimer.stop(); }
}
