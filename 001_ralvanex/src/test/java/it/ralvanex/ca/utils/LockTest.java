/*
 * Tests LockApplication across processes. A python3 child holds an exclusive lock on a file, and
 * lockInstance must refuse that file until the child is killed. A child JVM running main here
 * takes the lock with lockInstanceSocket and prints a line for each Stoppable call. The parent
 * reads those lines to check that run, init and the lock result appear, and that stop comes last.
 */
package it.ralvanex.ca.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.bouncycastle.util.io.Streams;
import org.junit.Test;

public class LockTest {

    /** Run in a child JVM: takes the lock with a task that reports what is called on it. */
    public static void main(String[] args) throws Exception {
        Stoppable task = new Stoppable() {
            public void run() {
                System.out.println("run");
            }

            public void init() {
                System.out.println("init");
            }

            public void stop() {
                System.out.println("stop");
            }
        };
        // Prints true when the lock was taken; the parent looks for that word.
        System.out.println(LockApplication.lockInstanceSocket(args[0], task));
        // Keeps the JVM alive briefly, so the task's thread runs before main returns and the JVM
        // exits.
        Thread.sleep(300);
    }

    @Test
    public void aLockHeldByAnotherProcessIsRefused() throws Exception {
        File lock = new File(Files.createTempDirectory("lock").toFile(), "use.lck");
        // python3 prints held only once it owns the lock, so reading that line guarantees the lock
        // is taken before lockInstance is tried.
        Process holder = new ProcessBuilder("python3", "-c",
                "import fcntl,sys,time\nf=open(sys.argv[1],'w')\nfcntl.lockf(f,fcntl.LOCK_EX)\nprint('held',flush=True)\ntime.sleep(30)",
                lock.getPath()).start();
        try {
            assertEquals("held", new BufferedReader(new InputStreamReader(holder.getInputStream())).readLine());
            assertFalse(LockApplication.lockInstance(lock.getPath()));
        } finally {
            holder.destroy();
            holder.waitFor();
        }
        // Killing the holder releases its lock, so the same call must now succeed.
        assertTrue(LockApplication.lockInstance(lock.getPath()));
    }

    @Test
    public void theTaskRunsInitsAndStopsAtExit() throws Exception {
        File lock = new File(Files.createTempDirectory("lock").toFile(), "use.lck");
        // The child runs main of this class in a fresh JVM with the same class path; stderr is
        // merged so the full output reaches failed-assertion messages.
        Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), LockTest.class.getName(), lock.getPath())
                .redirectErrorStream(true).start();
        // Reading to the end of the stream waits until the child closes its output.
        String out = new String(Streams.readAll(child.getInputStream()), "UTF-8");
        assertEquals(0, child.waitFor());
        assertTrue(out, out.contains("run"));
        assertTrue(out, out.contains("init"));
        assertTrue(out, out.contains("true"));
        // stop must be the last line printed, and the lock file must be gone afterwards.
        assertTrue(out, out.trim().endsWith("stop"));
        assertFalse(lock.exists());
    }
}
