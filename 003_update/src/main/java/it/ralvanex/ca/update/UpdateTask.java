/*
 * Declares a SwingWorker whose background step returns null straight away and whose completion
 * hook does nothing; the progress bar it can be given is only stored.
 */
package it.ralvanex.ca.update;

import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

public class UpdateTask extends SwingWorker<Void,Void>{

    private javax.swing.JProgressBar bar=null;

    public UpdateTask()
    {

    }

    public UpdateTask(JProgressBar objBar) {
        this.bar=objBar;
    }
    @Override
    protected Void doInBackground() throws Exception {
        
        return null;
    }

    @Override
public void done() {
}

}
