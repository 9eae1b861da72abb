/*
 * Registers the class names page under the Visualizer category and binds the shared controller to
 * ClassNamesPanel, whose constructor, load, store and valid the base class calls on first use,
 * update, applyChanges and isValid.
 */
package at.jku.mevss.concurrencyvisualizer.options;

import org.netbeans.spi.options.OptionsPanelController;

@OptionsPanelController.SubRegistration(
        location = "Visualizer",
        displayName = "#AdvancedOption_DisplayName_ClassNames",
        keywords = "#AdvancedOption_Keywords_ClassNames",
        keywordsCategory = "Visualizer/ClassNames"
)
public final class ClassNamesOptionsPanelController extends VisualizerOptionsPanelController<ClassNamesOptionsPanelController, ClassNamesPanel> {

    public ClassNamesOptionsPanelController() {
        super(ClassNamesPanel::new, ClassNamesPanel::load, ClassNamesPanel::store, ClassNamesPanel::valid);
    }
}
