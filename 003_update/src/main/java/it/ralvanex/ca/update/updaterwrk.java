/*
 * Applies a prepared update off the event thread and reports the outcome. The temp folder is taken
 * as "update" beside the application folder, which is the path applyUpdate expects. done then
 * fills the bar, shows a success or failure dialog, hides the frame and ends the JVM.
 */
package it.ralvanex.ca.update;

import javax.swing.SwingWorker;

import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class updaterwrk extends SwingWorker<Void,Void>{

    String path;
    JProgressBar progressBar;
    Frame parent;
    public updaterwrk (Frame parent, JProgressBar progress,String strAppPath)
    {
        path=strAppPath;
        progressBar=progress;
        this.parent=parent;
    }

    /**
     * Stays false if applyUpdate throws, and done reports failure then because it never calls get.
     */
    boolean blnreturn=false;
    @Override
    protected Void doInBackground() throws Exception {
        String strTemp=path+File.separator+".."+File.separator+"update";
        blnreturn=UpdaterUtils.applyUpdate(path, strTemp, progressBar);
        return null;
    }

    @Override
protected void done() {
    progressBar.setValue(progressBar.getMaximum());
    if (blnreturn)
        JOptionPane.showMessageDialog(parent, "Aggiornamento eseguito correttamente.");
    else
        JOptionPane.showMessageDialog(parent, "Errero durante l'aggiornamento.");
    parent.setVisible(false);
    System.exit(0);
    
}
}
