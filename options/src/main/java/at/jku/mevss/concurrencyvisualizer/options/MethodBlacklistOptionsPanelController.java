/*
 * Registers the method blacklist page under the Visualizer category and binds the shared
 * controller to MethodBlacklistPanel's constructor and its load, store and valid methods.
 */
package at.jku.mevss.concurrencyvisualizer.options;

import org.netbeans.spi.options.OptionsPanelController;

@OptionsPanelController.SubRegistration(
        location = "Visualizer",
        displayName = "#AdvancedOption_DisplayName_MethodBlacklist",
        keywords = "#AdvancedOption_Keywords_MethodBlacklist",
        keywordsCategory = "Visualizer/MethodBlacklist"
)
public final class MethodBlacklistOptionsPanelController extends VisualizerOptionsPanelController<MethodBlacklistOptionsPanelController, MethodBlacklistPanel> {

    public MethodBlacklistOptionsPanelController() {
        super(MethodBlacklistPanel::new, MethodBlacklistPanel::load, MethodBlacklistPanel::store, MethodBlacklistPanel::valid);
    }
}
