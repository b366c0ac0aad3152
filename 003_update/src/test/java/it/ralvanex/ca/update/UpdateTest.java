/*
 * Tests the updater against a temporary work folder, which each test also sets as user.home, and a
 * local HttpServer that serves work/server under /upd/. The tests fill folders, write update.info
 * manifests with UpdaterUtils.genUpdateFile or genupdate.main, then check what haveNewVersion,
 * prepareImage and applyUpdate do to an install folder. One test also runs the frmUpdate window in
 * a child JVM. tearDown stops the server and restores user.home.
 */
package it.ralvanex.ca.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.ralvanex.ca.utils.ConfigParameter;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class UpdateTest {

    private File work;
    private HttpServer server;
    private String url;
    private ConfigParameter cfg;
    private String home;

    @Before
    public void setUp() throws Exception {
        work = Files.createTempDirectory("upd").toFile();
        home = System.getProperty("user.home");
        // user.home is redirected so that anything the updater writes under the home directory
        // lands in the temp folder.
        System.setProperty("user.home", work.getPath());
        final File served = new File(work, "server");
        served.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upd/", exchange -> {
            // The part of the path after /upd/, with leading slashes removed, is resolved inside
            // the served folder; anything that is not a regular file gets 404 with no body.
            Path p = served.toPath().resolve(exchange.getRequestURI().getPath().substring("/upd/".length()).replaceFirst("^/+", ""));
            if (Files.isRegularFile(p)) {
                byte[] b = Files.readAllBytes(p);
                // In HttpServer, a length of 0 means a chunked response, so an empty file is still
                // sent correctly, only as chunks.
                exchange.sendResponseHeaders(200, b.length);
                exchange.getResponseBody().write(b);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upd/";
        cfg = new ConfigParameter(ConfigParameter.CONFIG_RUNTIMETYPE_SRV);
        cfg.setProxy("");
        cfg.setArubaProxyUrl("http://127.0.0.1:1/relay");
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.setProperty("user.home", home);
    }

    /** The update window in a child JVM with this test's home; it inherits the DISPLAY (xvfb-run). */
    private Process frmUpdate(File install) throws IOException {
        // A system property set with System.setProperty does not carry over to a child process, so
        // user.home is passed with -D. The child also reuses this JVM's java binary and classpath
        // and receives the install path.
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + work,
                "-cp", System.getProperty("java.class.path"), frmUpdate.class.getName(), install.getPath()).inheritIO().start();
    }

    private File write(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /** The folder's update.info, made outside it and then moved in. */
    private void manifest(File dir) throws Exception {
        UpdaterUtils.genUpdateFile(dir.getPath(), new File(work, "update.info").getPath());
        Files.move(new File(work, "update.info").toPath(), new File(dir, "update.info").toPath());
    }

    @Test
    public void manifestListsEveryFileWithItsSha1() throws Exception {
        File dir = new File(work, "app");
        write(dir, "a.txt", "a");
        write(dir, "lib/b.txt", "b");
        write(dir, "lib/x/c.txt", "c");
        File manifest = new File(work, "update.info");
        // With two arguments the manifest gets one "sha1hex:relative/path" line per file, using
        // forward slashes even in subfolders.
        genupdate.main(new String[] {dir.getPath(), manifest.getPath()});
        List<String> lines = Files.readAllLines(manifest.toPath());
        String[] expected = {"a.txt", "lib/b.txt", "lib/x/c.txt"};
        assertEquals(expected.length, lines.size());
        for (String name : expected) {
            // The content is the letter before ".txt": "lib/b.txt" has length 9, so substring(4,
            // 5) is "b", which is what write put in that file.
            String content = name.substring(name.length() - 5, name.length() - 4);
            String sha1 = new String(Hex.encode(MessageDigest.getInstance("SHA-1").digest(content.getBytes("UTF-8"))));
            assertTrue(lines.toString(), lines.contains(sha1 + ":" + name));
        }

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            // With a single argument genupdate prints its usage instead; stdout is captured for
            // the check and restored in finally.
            genupdate.main(new String[] {dir.getPath()});
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith("genupdate <dir>"));
    }

    @Test
    public void manifestOfManyFilesLeavesNoFileOpen() throws Exception {
        File dir = new File(work, "many");
        for (int i = 0; i < 200; i++) {
            write(dir, i + ".txt", "" + i);
        }
        // Counts this JVM's open descriptors through /proc/self/fd, which exists only on Linux;
        // leaving one open per file for the 200 files would break the limit of 100.
        int open = new File("/proc/self/fd").list().length;
        manifest(dir);
        assertTrue(new File("/proc/self/fd").list().length < open + 100);
    }

    @Test
    public void updateIsDownloadedAndTheWindowAppliesIt() throws Exception {
        File served = new File(work, "server");
        write(served, "same.txt", "same");
        write(served, "lib/changed.txt", "new");
        write(served, "lib/x/added.txt", "added");
        manifest(served);

        // The space and the plus sign in the install path test how the updater handles such paths.
        File install = new File(work, "install dir/my+app");
        write(install, "same.txt", "same");
        write(install, "lib/changed.txt", "old");
        write(install, "gone.txt", "gone");
        manifest(install);

        assertTrue(UpdaterUtils.haveNewVersion(install.getPath(), url, cfg));
        // This resolves to "install dir/update", a sibling of the install folder.
        String temp = install.getPath() + File.separator + ".." + File.separator + "update";
        UpdaterUtils.prepareImage(install.getPath(), temp, url, cfg);
        List<String> actions = Files.readAllLines(new File(temp, "action.info").toPath());
        actions.sort(null);
        // same.txt has the same SHA-1 on both sides and gets no action; sorting removes any
        // dependence on the order in which prepareImage writes the lines.
        assertEquals(Arrays.asList("COPY:lib/changed.txt", "COPY:lib/x/added.txt", "DELETE:gone.txt"), actions);

        Process first = frmUpdate(install);
        Process second = null;
        try {
            // the update is applied once the prepared folder is emptied; the window then waits on its dialog
            for (int i = 0; i < 150 && new File(temp, "action.info").exists(); i++) {
                Thread.sleep(200);
            }
            assertFalse("the window applied no update", new File(temp, "action.info").exists());
            // while the first window holds the lock, a second one leaves another prepared update alone
            write(new File(temp), "update.info", "");
            write(new File(temp), "action.info", "DELETE:same.txt\n");
            second = frmUpdate(install);
            assertTrue("a second window ran beside the first", second.waitFor(20, TimeUnit.SECONDS));
            assertTrue(new File(install, "same.txt").exists());

            Robot robot = new Robot();
            // Presses Enter every 500 ms, up to 40 times, to close the first window's dialog; this
            // needs a working display.
            for (int i = 0; i < 40 && !first.waitFor(500, TimeUnit.MILLISECONDS); i++) {
                robot.keyPress(KeyEvent.VK_ENTER);
                robot.keyRelease(KeyEvent.VK_ENTER);
            }
            assertFalse("the closing dialog stayed open", first.isAlive());
            assertEquals(0, first.exitValue());
        } finally {
            first.destroy();
            if (second != null) {
                second.destroy();
            }
        }
        assertEquals("new", new String(Files.readAllBytes(new File(install, "lib/changed.txt").toPath()), "UTF-8"));
        assertEquals("added", new String(Files.readAllBytes(new File(install, "lib/x/added.txt").toPath()), "UTF-8"));
        assertEquals("same", new String(Files.readAllBytes(new File(install, "same.txt").toPath()), "UTF-8"));
        assertFalse(new File(install, "gone.txt").exists());
        assertArrayEquals(Files.readAllBytes(new File(served, "update.info").toPath()),
                Files.readAllBytes(new File(install, "update.info").toPath()));
        // After the update, the files and the manifest match the served folder, so no newer
        // version is reported.
        assertFalse(UpdaterUtils.haveNewVersion(install.getPath(), url, cfg));
    }

    @Test
    public void aPathOutsideTheFolderIsRefused() throws Exception {
        File served = new File(work, "server");
        // The manifest names a file above the update folder, so prepareImage must throw an
        // IOException naming that path and write nothing outside the folder.
        write(served, "update.info", "0123:../evil.txt\n");
        File install = new File(work, "app");
        install.mkdirs();
        try {
            UpdaterUtils.prepareImage(install.getPath(), new File(work, "update").getPath(), url, cfg);
            fail("a path outside the update folder was accepted");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("../evil.txt"));
        }
        assertFalse(new File(work, "evil.txt").exists());
    }

    @Test
    public void anUnknownActionStopsTheUpdate() throws Exception {
        File install = new File(work, "app");
        File temp = new File(work, "update");
        write(temp, "update.info", "");
        // MOVE is neither COPY nor DELETE, so applyUpdate must throw an IOException rather than
        // apply the update.
        write(temp, "action.info", "MOVE:a.txt\n");
        try {
            UpdaterUtils.applyUpdate(install.getPath(), temp.getPath(), null);
            fail("an unknown action was applied");
        } catch (IOException expected) {
        }
    }
}
