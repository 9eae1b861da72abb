/*
 * Paints its text turned 90 degrees counter-clockwise, moved down by verticalShift before the
 * rotation. The rotated flag is set only while paintComponent runs, so during painting the size
 * methods report width and height swapped and the label lays its text out along the rotated axis,
 * while at all other times it reports its normal size.
 */
package at.jku.mevss.concurrencyvisualizer.matrix;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

public class RotatedLabel extends JLabel {

    final private int verticalShift;
    private boolean rotated = false;

    public RotatedLabel(String text, int verticalShift) {
        super(text);
        this.verticalShift = verticalShift;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (rotated) {
            return new Dimension(d.height, d.width);
        } else {
            return d;
        }
    }

    @Override
    public Dimension getSize() {
        Dimension d = super.getSize();
        if (rotated) {
            return new Dimension(d.height, d.width);
        } else {
            return d;
        }
    }

    @Override
    public int getHeight() {
        return getSize().height;
    }

    @Override
    public int getWidth() {
        return getSize().width;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        g2.translate(0, verticalShift);
        g2.rotate(Math.toRadians(-90));
        // Reset after painting so layout outside painting sees the unrotated size.
        rotated = true;
        super.paintComponent(g2);
        rotated = false;
    }
}
