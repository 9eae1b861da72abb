/*
 * Looks up the localized display strings for the main view title and the open action in this
 * package's NetBeans resource bundle, by key.
 */
package at.jku.mevss.concurrencyvisualizer;

class Bundle {

    static java.lang.String CTL_MainViewTopComponent() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_MainViewTopComponent");
    }

    static java.lang.String CTL_OpenAction() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_OpenAction");
    }

    private Bundle() {
    }
}
