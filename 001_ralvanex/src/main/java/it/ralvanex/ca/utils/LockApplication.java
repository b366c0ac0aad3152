package it.ralvanex.ca.utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Single-instance guard: the process holding the OS lock on the lock file is the running instance.
 */
public class LockApplication
{
    /**
     * Sets up a file, puts a lock on it and makes sure it's freed of
     * when we're done.
     * 
     * @param lockFile the name of the file we're going to create.
     * @return true if this is the only instance of the application to have run
     */
    public static boolean lockInstance(final String lockFile) {
        try {
            final File file = new File(lockFile);
            final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            // tryLock returns null while another process holds the lock. If this JVM already holds
            // it, the exception is caught and false is returned.
            final FileLock fileLock = randomAccessFile.getChannel().tryLock();
            if (fileLock != null) {
                // The lock lives until exit, when the hook releases it and deletes the file. On a
                // hard kill the hook never runs, but the OS drops the lock, so the leftover file
                // can be locked again.
                Runtime.getRuntime().addShutdownHook(new LockFileReleaser(fileLock, randomAccessFile, file, lockFile));
                return true;
            }
            randomAccessFile.close();
        } catch (Exception e) {
            Logger.getLogger(ArubaProxy.class.getName()).log(Level.SEVERE, 
                                                             "Unable to create and/or lock file: ", e);
        }
        return false;
    }
    
    /**
     * Sets up a file, puts a lock on it and makes sure it's freed of
     * when we're done.
     * 
     * @param lockFile the name of the file we're going to create.
     * @return true if this is the only instance of the application to have run
     */
    public static boolean lockInstanceSocket(final String lockFile, Stoppable task) {
        try {
            final File file = new File(lockFile);
            final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            final FileLock fileLock = randomAccessFile.getChannel().tryLock();
            // The task thread starts before the lock result is checked, so it runs for every
            // caller. As a daemon it does not keep the JVM alive. Only the lock holder calls init.
            Thread t = new Thread(task);
            t.setDaemon(true);
            t.start();
            if (fileLock != null) {
                task.init();
                Runtime.getRuntime().addShutdownHook(new LockFileStopReleaser(fileLock, randomAccessFile, file, task, lockFile));
                return true;
            }
            randomAccessFile.close();
        } catch (Exception e) {
            Logger.getLogger(ArubaProxy.class.getName()).log(Level.SEVERE, 
                                                             "Unable to create and/or lock file: ", e);
        }
        return false;
    }
}
