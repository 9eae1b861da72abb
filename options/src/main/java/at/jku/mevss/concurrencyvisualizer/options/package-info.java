/**
 * Declares the Visualizer category that the three pages join through their location, with its name
 * and keywords taken from the package bundle.
 */
@OptionsPanelController.ContainerRegistration(
        id = "Visualizer",
        categoryName = "#OptionsCategory_Name_Visualizer",
        iconBase = "at/jku/mevss/concurrencyvisualizer/options/visualizer32.png",
        keywords = "#OptionsCategory_Keywords_Visualizer",
        keywordsCategory = "Visualizer"
)
package at.jku.mevss.concurrencyvisualizer.options;

import org.netbeans.spi.options.OptionsPanelController;
