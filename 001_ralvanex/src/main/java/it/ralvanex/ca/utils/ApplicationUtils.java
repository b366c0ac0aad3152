/*
 * Finds the directory holding the running jar and opens files or programs with the platform's
 * launcher. getAppPath passes this class's own resource path to getAppPathByClassUrl, which gives
 * "" when the class was not loaded from a jar or parsing fails. launch calls shell32's
 * ShellExecuteA through JNA on Windows and runs an "open" process elsewhere.
 */
package it.ralvanex.ca.utils;

import com.sun.jna.Native;
import com.sun.jna.Platform;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApplicationUtils {

    /**
     * Loaded only on Windows and null on other platforms, so launch touches it only in its Windows
     * branch.
     */
    private static ForkUtils shellLibrary;

    static {
        if(Platform.isWindows())
            shellLibrary = Native.loadLibrary("shell32", ForkUtils.class);
    }

    public static String getAppPath(){
        // For a class inside a jar this path looks like
        // "file:/C:/my%20dir/app.jar!/it/ralvanex/ca/utils/ApplicationUtils.class", which
        // getAppPathByClassUrl then trims.
        String path = ApplicationUtils.class.getResource(ApplicationUtils.class.getSimpleName() + ".class").getPath();
        return getAppPathByClassUrl(path);
    }


    public static String getAppPathByClassUrl(String path){
        String retval = "";
        // Without ".jar!" the class came from a plain directory, so the method only logs and
        // returns "".
        int pos = path.indexOf(".jar!");
        if(pos != -1){
            try {
                Logger.getLogger(ApplicationUtils.class.getName()).log(Level.INFO, path);
                // Turns escapes such as %20 back into characters. A literal '+' stays a '+'.
                path =  URLDecoder.decode(path.replace("+", "%2B"),"UTF8");
                Logger.getLogger(ApplicationUtils.class.getName()).log(Level.INFO, "Decode:" + path);
                // Trace: "file:/C:/my dir/app.jar!/it/..." is cut to "file:/C:/my dir/app" here,
                // then to "file:/C:/my dir" at the last '/'.
                path = path.substring(0, path.indexOf(".jar!"));
                path = path.substring(0, path.lastIndexOf("/"));
                // Drops the scheme. On Windows six characters ("file:/") go, leaving "C:/my dir".
                // Elsewhere five go, keeping the leading '/' of an absolute path such as
                // "/opt/app".
                if(Platform.isWindows())
                    path = path.substring(6);
                else
                    path = path.substring(5);

                retval = path;
                Logger.getLogger(ApplicationUtils.class.getName()).log(Level.INFO, "Parsato:" + path);
                Logger.getLogger(ApplicationUtils.class.getName()).log(Level.INFO, "Return:" + retval);
            } catch (Exception ex) {
                Logger.getLogger(ApplicationUtils.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
        else{
            Logger.getLogger(ApplicationUtils.class.getName()).log(Level.INFO, "Path non valido " + path);
        }
        return retval;
    }

    /**
     * param is passed only to ShellExecuteA, with show command 1. The other branch runs "open" on
     * path and blocks until it exits. It logs an interruption but rethrows an IOException
     * unchecked.
     */
    public static void launch(String path, String param)  {
        if(Platform.isWindows())
            shellLibrary.ShellExecuteA(null, "open", path, param, null, 1);
        else {
            try {
                String[] command = new String[2];
                command[0] = "open";
                command[1] = path;
                Process pr = Runtime.getRuntime().exec(command);
                int ret = pr.waitFor();
                System.out.println("Ritorno :" + ret);
            } catch (InterruptedException ex) {
                Logger.getLogger(ApplicationUtils.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                throw sneakyThrow(ex);
            }
            
        }
    }

    public static boolean runningOnJava6(){
        String javaVersion = System.getProperty("java.version");
        // True only when the java.version property starts with "1.6".
        return javaVersion.startsWith("1.6");
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception propagates unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(ex)".
        throw (T) thrown;
    }
    
}
