/*
 * Draws a progress bar whose green fill and percent label show progress as a share of max;
 * setProgress stores the value and waits for the repaint to finish.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ProgressCanvas extends Canvas {
    public int   progress;
    public int   max;
    public int   w = getWidth();
    public int h = getHeight();

    public ProgressCanvas(int max) {
        this.max = max;
    }


    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, w, h);
        g.setColor(0, 0, 0);
        g.drawRect(9, 20, w - 19, 29);
        g.setColor(0, 255, 0);
        // With w 240, progress 30 and max 60, the fill is 220 * 30 / 60 = 110 pixels wide.
        g.fillRect(10, 21, (w - 20) * progress / max, 28);
        g.setColor(0, 0, 0);
        g.drawString( (progress * 100 / max) + " %", w / 2 - 10, 25, Graphics.TOP | Graphics.LEFT);
    }

    public final void setProgress(int value) {
        this.progress = value;
        repaint();
        serviceRepaints();
    }
}
