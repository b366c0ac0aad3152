/*
 * Shows a small always-on-top window while a prepared update is applied. main waits two seconds,
 * makes sure a config folder exists under the user home, and continues only if
 * LockApplication.lockInstance returns true for use.lck in it. With exactly one argument, the
 * application folder, it builds the window on the event thread. The constructor then starts an
 * updaterwrk on that folder, and the worker owns the rest of the run, including exiting the JVM.
 */
package it.ralvanex.ca.update;

import it.ralvanex.ca.utils.LockApplication;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class frmUpdate extends javax.swing.JFrame {

    /**
     * Creates new form frmUpdate
     */
    public frmUpdate(String strAppsPath) {
        initComponents();
        setIconImage(new ImageIcon(getClass().getResource("/it/ralvanex/ca/update/icon.png")).getImage());
        
        // A provisional range of 0 to 1; applyUpdate replaces the maximum with the number of
        // action lines.
        jProgressBar1.setMinimum(0);
        jProgressBar1.setMaximum(1);
        
        
        updaterwrk worker=new updaterwrk(this,jProgressBar1,strAppsPath);
        worker.execute();
        
        
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jProgressBar1 = new javax.swing.JProgressBar();

        // Closing the window ends the JVM, even while the worker is still applying files.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Aggiornamento ArubaSign");
        setAlwaysOnTop(true);
        setResizable(false);
        getContentPane().setLayout(null);

        jLabel1.setText("Aggiornamento in corso attendere");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(10, 10, 380, 50);
        getContentPane().add(jProgressBar1);
        jProgressBar1.setBounds(10, 70, 380, 16);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 408x172 window; on a 1920x1080 screen it is placed at x 756, y 454.
        setBounds((screenSize.width-408)/2, (screenSize.height-172)/2, 408, 172);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        try {
            Thread.sleep(2000);
            String configdir=System.getProperty("user.home")+File.separator+".arDigiSign";
            File objDir=new File(configdir);
            if (!objDir.exists())
            {
                // mkdir creates only this last level, so the user home must already exist.
                objDir.mkdir();
            }
            String strLck=configdir+File.separator+"use.lck";
            
            if (LockApplication.lockInstance(strLck))
            {
                    if (args.length==1)
                    {
                        final String  strPath=args[0];
                        /* Create and display the form */
                        java.awt.EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                new frmUpdate(strPath).setVisible(true);
                            }
                        });
                    }
                    else
                    {
                        // Printed when the argument count is not exactly one; no window opens.
                        System.out.println("genupdate <dirapply>");
                    }
                  
            }
        } catch (InterruptedException ex) {
            Logger.getLogger(frmUpdate.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JProgressBar jProgressBar1;
    // End of variables declaration//GEN-END:variables
}
