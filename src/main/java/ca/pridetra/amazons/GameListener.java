/*
 * Waits for one incoming game connection: the constructor opens a Server on port 55155 with this
 * dialog as its listener and shows a dialog with a Cancel button. When a connection arrives,
 * newConnection keeps the Portal, stops the server and closes the dialog. Callers then read
 * getConnection, which stays null if listening failed or was cancelled.
 */
package ca.pridetra.amazons;

import ca.pridetra.network.Portal;
import ca.pridetra.network.Server;
import ca.pridetra.network.ServerListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class GameListener extends JDialog implements ServerListener {
    private Portal portal = null;
    private Server server = null;

    public GameListener() {
        super();

        setTitle("Waiting for a challenge.");

        // Port 55155 is the same port that GameFinder.doConnect dials.
        try {
            server = new Server(55155);
            server.listen(this);

        } catch (IOException ie) {
            // The constructor returns here before any component is built, so portal stays null.
            doDialog("I/O exception: " + ie.toString());
            this.dispose();
            return;
        }

        JButton cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        server.halt();
                        GameListener.this.dispose();
                    }
                });
        // closing the window stops listening, as Cancel does
        addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        server.halt();
                    }
                });

        JPanel nPanel = new JPanel();
        nPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        nPanel.setLayout(new BorderLayout(4, 4));
        nPanel.add(new JLabel("IP Address: " + Server.getAddress()), BorderLayout.NORTH);
        nPanel.add(new JLabel("Listening for incoming requests..."), BorderLayout.CENTER);
        nPanel.add(cancelBtn, BorderLayout.EAST);
        getContentPane().add(nPanel);
        pack();
        setVisible(true);
    }

    /**
     * Takes no action, so the dialog stays open.
     */
    public void badConnection() {
    }

    /**
     * The Portal is stored before the server is halted and the dialog disposed, so getConnection
     * can return it once the dialog closes.
     */
    public void newConnection(Portal connection) {
        this.portal = connection;
        server.halt();
        this.dispose();
    }

    public Portal getConnection() {
        return portal;
    }

    public boolean isModal() {
        return true;
    }

    private void doDialog(String message) {
        JOptionPane.showMessageDialog(null, message, "Message", JOptionPane.ERROR_MESSAGE);
    }
}
