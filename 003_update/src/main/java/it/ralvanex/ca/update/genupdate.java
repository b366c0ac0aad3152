/*
 * Command-line entry that writes an update manifest. With exactly two arguments, a folder and an
 * output file, it calls genUpdateFile and logs any error; any other count prints a usage line.
 */
package it.ralvanex.ca.update;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class genupdate {

    /**
     * @param args the command line arguments
     */
    public static void main(final String[] args) {
        if (args.length==2)
        {
            try {
                
                UpdaterUtils.genUpdateFile(args[0], args[1]);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(genupdate.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(genupdate.class.getName()).log(Level.SEVERE, null, ex);
            }
            
        }
        else
        {
            System.out.println("genupdate <dir> < file>");
        }
    }
}
