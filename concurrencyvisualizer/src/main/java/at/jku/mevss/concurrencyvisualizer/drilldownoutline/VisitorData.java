package at.jku.mevss.concurrencyvisualizer.drilldownoutline;

import java.awt.Color;

import javax.swing.Icon;

/**
 * How one drill-down element is shown: its label, background color and icon.
 */
public class VisitorData {
    private final String name;
    private final Color color;
    private final Icon icon;

    public VisitorData(String name, Color color, Icon icon) {
        this.name = name;
        this.color = color;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }

    public Icon getIcon() {
        return icon;
    }
}
