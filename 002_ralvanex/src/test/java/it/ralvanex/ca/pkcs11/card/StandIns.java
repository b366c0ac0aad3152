package it.ralvanex.ca.pkcs11.card;

import static org.junit.Assert.assertEquals;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;

import org.junit.rules.TemporaryFolder;

/**
 * Sets up the card stand-ins of the stubs module (README, "Stand-ins") for the tests: the readers
 * of the PC/SC stand-in and a new softhsm2 token behind libbit4ipki.so. Both read environment
 * variables at their calls, so they are set in this process through libc.
 */
public class StandIns {

    public static final String INC_ATR = "3bff1800ff8131fe55006b02090300011101434e531131808f";
    public static final String PIN = "12345678";
    public static final String PUK = "87654321";

    interface LibC extends Library {
        int setenv(String name, String value, int overwrite);
    }

    private static final LibC LIBC = Native.load("c", LibC.class);

    /** "name=ATR;name=ATR", an empty ATR for a reader without card. */
    public static void readers(String readers) {
        LIBC.setenv("STUB_PCSC_READERS", readers, 1);
    }

    /** Makes a token (label INC, PIN, PUK, key and certificate "DS0") that softhsm2 then serves. */
    public static File token(TemporaryFolder tmp) throws Exception {
        File dir = tmp.newFolder();
        File script = new File(System.getProperty("jna.library.path"), "make-token.sh");
        Process p = new ProcessBuilder("sh", script.getPath(), dir.getPath(), "INC", PIN, PUK, "DS0")
                .inheritIO().start();
        assertEquals("make-token.sh", 0, p.waitFor());
        LIBC.setenv("SOFTHSM2_CONF", new File(dir, "softhsm2.conf").getPath(), 1);
        return dir;
    }
}
