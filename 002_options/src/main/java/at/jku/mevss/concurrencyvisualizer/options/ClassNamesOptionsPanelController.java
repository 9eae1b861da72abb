package at.jku.mevss.concurrencyvisualizer.options;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.Lookup;

@OptionsPanelController.SubRegistration(
        location = "Visualizer",
        displayName = "#AdvancedOption_DisplayName_ClassNames",
        keywords = "#AdvancedOption_Keywords_ClassNames",
        keywordsCategory = "Visualizer/ClassNames"
)
public final class ClassNamesOptionsPanelController extends VisualizerOptionsPanelController {

    private ClassNamesPanel panel;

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

    private ClassNamesPanel getPanel() {
        if (panel == null) {
            panel = new ClassNamesPanel(this);
        }
        return panel;
    }
}
