/*
 * Adds a File menu entry that asks the user for a trace file and opens a new main view window on
 * it. The chooser shows directories and .trc files, plus .trc.lz4 when compression is supported.
 * It reopens in the directory used by the last successful pick. Picking something that is not an
 * existing file shows an error and asks again; cancelling does nothing.
 */
package at.jku.mevss.concurrencyvisualizer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.windows.WindowManager;

import sun.evtracing.processing.io.Compression;

@ActionID(category = "File", id = "at.jku.mevss.concurrencyvisualizer.OpenAction")
@ActionRegistration(displayName = "#CTL_OpenAction")
@ActionReference(path = "Menu/File", position = 10)
public class OpenAction implements ActionListener {

    /**
     * Kept across invocations of this action instance; null makes the chooser start in its default
     * directory.
     */
    private File lastDirectory = null;

    @Override
    public void actionPerformed(ActionEvent e) {

        File inputTraceFile = getInputTraceFile();

        // A null result means the user cancelled the dialog, so no window is opened.
        if (inputTraceFile != null) {

            MainViewTopComponent m = new MainViewTopComponent(inputTraceFile);

            m.open();
            m.requestActive();
        }

    }

    private File getInputTraceFile() {
        //Open File Dialog, open trace file.
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(lastDirectory);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileFilter(new FileFilter() {

            @Override
            public boolean accept(File f) {
                // Directories must be accepted, or the user could not browse into them in the
                // chooser.
                if (f.isDirectory()) return true;
                if (f.isFile()) return f.getName().endsWith(".trc") || (Compression.isSupported() && f.getName().endsWith(".trc.lz4"));
                return false;
            }

            @Override
            public String getDescription() {
                // The .lz4 pattern is advertised only when it is also accepted by accept() above,
                // because both use the same Compression.isSupported() check.
                StringBuilder b = new StringBuilder("Trace file (*.trc");
                if (Compression.isSupported()) b.append("; *.trc.lz4");
                b.append(')');
                return b.toString();
            }
        });
        
        // Stays true when the dialog is cancelled, so the loop ends and null is returned; only an
        // approved selection that is not a regular file repeats the prompt.
        boolean correctFile;
        do {
            correctFile = true;
            if (chooser.showOpenDialog(WindowManager.getDefault().getMainWindow()) == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                // A typed name that does not exist or is not a regular file fails this check even
                // after the filter.
                if (file.isFile()) {
                    // The directory is remembered only on success, so a failed or cancelled
                    // attempt does not change where the next dialog opens.
                    lastDirectory = chooser.getCurrentDirectory();
                    return file;
                }
                JOptionPane.showMessageDialog(WindowManager.getDefault().getMainWindow(), "Not a file.", "Error: invalid file", JOptionPane.ERROR_MESSAGE);
                // Ask again after an invalid selection
                correctFile = false;
            }
        } while (!correctFile);
        
        return null;
    }

}
