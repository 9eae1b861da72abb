package at.jku.mevss.concurrencyvisualizer.options;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.Lookup;

@OptionsPanelController.SubRegistration(
        location = "Visualizer",
        displayName = "#AdvancedOption_DisplayName_MethodBlacklist",
        keywords = "#AdvancedOption_Keywords_MethodBlacklist",
        keywordsCategory = "Visualizer/MethodBlacklist"
)
public final class MethodBlacklistOptionsPanelController extends VisualizerOptionsPanelController {

    private MethodBlacklistPanel panel;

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

    private MethodBlacklistPanel getPanel() {
        if (panel == null) {
            panel = new MethodBlacklistPanel(this);
        }
        return panel;
    }
}
