/*
 * Gives typed lookups for the texts of the Visualizer options category. The method names match the
 * #-prefixed displayName, keywords and categoryName values in the page and category registrations,
 * which name the same resource entries. Each call looks its message up again, with Bundle.class
 * selecting this package's bundle.
 */
package at.jku.mevss.concurrencyvisualizer.options;

import org.openide.util.NbBundle;

/**
 * Each method returns the message stored under the key of the same name in this package's NbBundle
 * resource, so a method and its key must be renamed together.
 */
class Bundle {
    static String AdvancedOption_DisplayName_ClassNames() {
        return NbBundle.getMessage(Bundle.class, "AdvancedOption_DisplayName_ClassNames");
    }
    static String AdvancedOption_DisplayName_DurationFilter() {
        return NbBundle.getMessage(Bundle.class, "AdvancedOption_DisplayName_DurationFilter");
    }
    static String AdvancedOption_DisplayName_MethodBlacklist() {
        return NbBundle.getMessage(Bundle.class, "AdvancedOption_DisplayName_MethodBlacklist");
    }
    static String AdvancedOption_Keywords_ClassNames() {
        return NbBundle.getMessage(Bundle.class, "AdvancedOption_Keywords_ClassNames");
    }
    static String AdvancedOption_Keywords_DurationFilter() {
        return NbBundle.getMessage(Bundle.class, "AdvancedOption_Keywords_DurationFilter");
    }
    static String AdvancedOption_Keywords_MethodBlacklist() {
        return NbBundle.getMessage(Bundle.class, "AdvancedOption_Keywords_MethodBlacklist");
    }
    static String OptionsCategory_Keywords_Visualizer() {
        return NbBundle.getMessage(Bundle.class, "OptionsCategory_Keywords_Visualizer");
    }
    static String OptionsCategory_Name_Visualizer() {
        return NbBundle.getMessage(Bundle.class, "OptionsCategory_Name_Visualizer");
    }
    /**
     * The private constructor means the class is only used through its static methods.
     */
    private Bundle() {
    }
}
