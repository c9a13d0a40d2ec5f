/*
 * Plays an MP3 from the file system through an MMAPI Player and draws the file name with both cut
 * marks. open must run first, since pause, keyPressed and release use the connection and player it
 * sets; release closes both, and the marks stay readable afterwards.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays a file and marks the cut: key 1 takes the player's media time as startTime, key 3 as
 * endTime, both in milliseconds.
 */
public final class Mp3Player extends Canvas {
    public int startTime, endTime;
    private String name;
    private FileConnection conn;
    private Player player;

    public Mp3Player(byte phoneModel, String name) {
        this.name = name;
    }

    public final void open(String path) throws IOException, MediaException {
        conn = (FileConnection) Connector.open("file://" + path, Connector.READ);
        // The player reads from the stream that conn opened, so release closes the player before
        // conn.
        player = Manager.createPlayer(conn.openInputStream(), "audio/mpeg");
        player.start();
    }

    public final void pause() {
        try {
            player.stop();
        } catch (Exception e) {
            System.out.println("" + e);
        }
    }

    public final void release() {
        try {
            // player is null when open failed before the player was made.
            if (player != null)
                player.close();
            // If Connector.open failed, conn is null here and the exception lands in the catch
            // below.
            conn.close();
        } catch (Exception e) {
            System.out.println("" + e);
        }
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == KEY_NUM1)
            startTime = (int) (player.getMediaTime() / 1000);
        if (keyCode == KEY_NUM3)
            endTime = (int) (player.getMediaTime() / 1000);
        // Repaint runs on every key, so paint shows each new mark.
        repaint();
    }

    protected void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0, 0, 0);
        g.drawString(name, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString("1 - Boshlanish: " + startTime + " ms", 0, 20, Graphics.TOP | Graphics.LEFT);
        g.drawString("3 - Tugash: " + endTime + " ms", 0, 40, Graphics.TOP | Graphics.LEFT);
    }
}
