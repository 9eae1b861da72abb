/*
 * Registers the duration filter page under the Visualizer category and binds the shared controller
 * to DurationFilterPanel's constructor and its load, store and valid methods.
 */
package at.jku.mevss.concurrencyvisualizer.options;

import org.netbeans.spi.options.OptionsPanelController;

@OptionsPanelController.SubRegistration(
        location = "Visualizer",
        displayName = "#AdvancedOption_DisplayName_DurationFilter",
        keywords = "#AdvancedOption_Keywords_DurationFilter",
        keywordsCategory = "Visualizer/DurationFilter"
)
public final class DurationFilterOptionsPanelController extends VisualizerOptionsPanelController<DurationFilterOptionsPanelController, DurationFilterPanel> {

    public DurationFilterOptionsPanelController() {
        super(DurationFilterPanel::new, DurationFilterPanel::load, DurationFilterPanel::store, DurationFilterPanel::valid);
    }
}
