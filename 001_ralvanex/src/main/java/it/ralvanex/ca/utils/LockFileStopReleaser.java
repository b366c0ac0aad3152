/*
 * Releases a file lock, closes and deletes its file, then stops the given Stoppable, logging any
 * exception at severe level with the given description.
 */
package it.ralvanex.ca.utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.logging.Level;
import java.util.logging.Logger;

final class LockFileStopReleaser extends Thread {

    private FileLock lock;
    private RandomAccessFile lockFile;
    private File file;
    private Stoppable stoppable;
    private String description;

    LockFileStopReleaser(FileLock lock, RandomAccessFile lockFile, File file,
            Stoppable stoppable, String description) {
        this.lock = lock;
        this.lockFile = lockFile;
        this.file = file;
        this.stoppable = stoppable;
        this.description = description;
    }

    @Override
    public final void run() {
        try {
            lock.release();
            lockFile.close();
            file.delete();
            // Reached only if release and close did not throw; delete reports failure by returning
            // false rather than throwing, so a file left on disk still lets stop run.
            stoppable.stop();
        } catch (Exception ex) {
            Logger.getLogger(ArubaProxy.class.getName()).log(Level.SEVERE, "Unable to remove lock file: " + this.description, ex);
        }
    }
}
