package at.jku.mevss.concurrencyvisualizer.options;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.Lookup;

@OptionsPanelController.SubRegistration(
        location = "Visualizer",
        displayName = "#AdvancedOption_DisplayName_DurationFilter",
        keywords = "#AdvancedOption_Keywords_DurationFilter",
        keywordsCategory = "Visualizer/DurationFilter"
)
public final class DurationFilterOptionsPanelController extends VisualizerOptionsPanelController {

    private DurationFilterPanel panel;

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    @Override
    void load() {
        getPanel().load();
    }

    @Override
    void store() {
        getPanel().store();
    }

    @Override
    boolean valid() {
        return getPanel().valid();
    }

    private DurationFilterPanel getPanel() {
        if (panel == null) {
            panel = new DurationFilterPanel(this);
        }
        return panel;
    }
}
