package ca.pridetra.amazons;

import ca.pridetra.network.Client;
import ca.pridetra.network.Message;
import ca.pridetra.network.Portal;
import ca.pridetra.util.ByteArray;
import ca.pridetra.util.Util;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A dialog that collects the time limit, side and host, then connects on port 55155 and sends a
 * challenge. getConnection stays null unless the connection succeeds.
 */
public class GameFinder extends JDialog {
    private JTextField address;
    private JComboBox ourColor;
    private JComboBox timeLimit;
    private Portal portal = null;
    private String nickName;

    public Portal getConnection() {
        return portal;
    }

    public boolean isModal() {
        return true;
    }

    public GameFinder(String nickName) {
        // call to superclass constructor
        super();

        address = new JTextField("localhost");
        ourColor = new JComboBox();
        timeLimit = new JComboBox();

        // set title
        setTitle("Game Challenge Setup");

        this.nickName = nickName;

        // add colors
        ourColor.addItem("Black");
        ourColor.addItem("White");

        // add items to the combo box
        timeLimit.addItem("5 Minutes");
        timeLimit.addItem("10 Minutes");
        timeLimit.addItem("15 Minutes");
        timeLimit.addItem("30 Minutes");
        timeLimit.addItem("45 Minutes");
        timeLimit.addItem("60 Minutes");
        timeLimit.addItem("120 Minutes");
        timeLimit.addItem("none");

        // default time limit
        timeLimit.setSelectedIndex(3);

        // create buttons
        JButton connectBtn = new JButton("Connect");

        // add listener
        connectBtn.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The dialog is hidden before the blocking connect and disposed
                        // afterwards, whatever the outcome.
                        GameFinder.this.setVisible(false);
                        GameFinder.this.doConnect();
                        GameFinder.this.dispose();
                    }
                });

        // create panel
        JPanel nPanel = new JPanel();
        nPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        nPanel.setLayout(new GridLayout(4, 2, 4, 4));

        // components
        nPanel.add(new JLabel("Time Limit:", SwingConstants.RIGHT));
        nPanel.add(timeLimit);
        nPanel.add(new JLabel("Play Side:", SwingConstants.RIGHT));
        nPanel.add(ourColor);
        nPanel.add(new JLabel("IP Address:", SwingConstants.RIGHT));
        nPanel.add(address);
        nPanel.add(new JLabel(" ", SwingConstants.RIGHT));
        nPanel.add(connectBtn);

        getContentPane().add(nPanel);
        pack();
        setVisible(true);
    }

    /**
     * return the time limit in minutes
     *
     * @return int
     */
    public int getTimeLimit() {
        // The indexes must follow the order in which the items were added in the constructor.
        // "none" and an unselected index (-1) both return 0.
        int i = timeLimit.getSelectedIndex();
        switch (i) {
            case 0:
                return 5;

            case 1:
                return 10;

            case 2:
                return 15;

            case 3:
                return 30;

            case 4:
                return 45;

            case 5:
                return 60;

            case 6:
                return 120;

            case 7:
                return 0;

        }
        return 0;
    }

    /**
     * return the side this player takes, as chosen under Play Side
     *
     * @return GameState.WHITE or GameState.BLACK
     */
    public int getSide() {
        return (ourColor.getSelectedIndex() == 1) ? GameState.WHITE : GameState.BLACK;
    }

    /**
     * return the address to connect to
     *
     * @return String
     */
    public String getAddress() {
        return address.getText();
    }

    public void doConnect() {
        Client client = null;
        try {
            // Must match the port GameListener listens on.
            int port = 55155;
            String srvr = getAddress();
            Util.report("Connecting to " + srvr + ":" + port);
            client = new Client(srvr, port);


            // attempt to connect to whoever it is
            if (client.connect()) {
                // get side
                int side = getSide();

                // send the game challenge
                ByteArray d = new ByteArray();
                // The challenge carries the side the other player takes (the opposite of ours),
                // then the minutes, then our nickname.
                d.append(GameState.oppositeSide(side));
                d.append(getTimeLimit());
                d.append(nickName);
                Message.writeMessage(AmazonsGUI.CHALLENGE, d, client);

                // Set only after the challenge is written. On a failed connect or an exception,
                // portal stays null.
                portal = client;
            } else {
                JOptionPane.showMessageDialog(
                        null,
                        "Unable to connect to " + srvr + ":" + port,
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            Util.report("Unable to connect.");
            e.printStackTrace();
            // a connection whose challenge could not be sent is of no use
            if (client != null) client.close();
        }
    }

    private int oppositeSide(int side) {
        if (side == GameState.WHITE) return GameState.BLACK;
        else return GameState.WHITE;
    }
}
