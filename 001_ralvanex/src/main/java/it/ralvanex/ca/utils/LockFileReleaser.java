/*
 * Releases a file lock, closes the file that held it and deletes that file when the thread runs,
 * logging any failure at severe level with the given description.
 */
package it.ralvanex.ca.utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.logging.Level;
import java.util.logging.Logger;

final class LockFileReleaser extends Thread {

    private FileLock lock;
    private RandomAccessFile lockFile;
    private File file;
    private String description;

    LockFileReleaser(FileLock lock, RandomAccessFile lockFile, File file,
            String description) {
        this.lock = lock;
        this.lockFile = lockFile;
        this.file = file;
        this.description = description;
    }

    @Override
    public final void run() {
        try {
            // Steps stop at the first exception, so a failed release leaves the file open and on
            // disk; a failed delete only returns false and is not logged.
            lock.release();
            lockFile.close();
            file.delete();
        } catch (Exception ex) {
            Logger.getLogger(ArubaProxy.class.getName()).log(Level.SEVERE, "Unable to remove lock file: " + description, ex);
        }
    }
}
