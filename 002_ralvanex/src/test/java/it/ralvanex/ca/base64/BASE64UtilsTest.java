/*
 * Checks that BASE64Utils.openfile reads one certificate in three forms (PEM, Base64 with no
 * header, and DER) into the same BER tree. Openssl makes a self-signed certificate and its DER
 * form, and the test writes the Base64 form itself. For each file the test compares the extracted
 * bytes with the DER bytes and the printed tree with the tree of the previous form. It then closes
 * the file and deletes any temporary file.
 */
package it.ralvanex.ca.base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import it.ralvanex.LocalPki;
import it.ralvanex.ca.ber.BerUtils;

import java.io.File;
import java.nio.file.Files;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BASE64UtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensPemBase64AndDerIntoTheSameTree() throws Exception {
        File dir = tmp.getRoot();
        LocalPki.openssl(dir, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "key.pem", "-out", "cert.pem",
                "-subj", "/CN=Test", "-days", "1");
        LocalPki.openssl(dir, "x509", "-in", "cert.pem", "-outform", "DER", "-out", "cert.der");
        byte[] der = Files.readAllBytes(new File(dir, "cert.der").toPath());
        // Base64 with no header, in lines of 76 characters.
        String b64 = new String(Base64.encode(der), "US-ASCII").replaceAll("(.{76})", "$1\n");
        Files.write(new File(dir, "cert.b64").toPath(), b64.getBytes("US-ASCII"));

        String tree = null;
        for (String name : new String[] {"cert.pem", "cert.b64", "cert.der"}) {
            SecureOpen so = BASE64Utils.openfile(new File(dir, name).getPath());
            try {
                // ExtractBin copies the root node whole, so equal bytes mean the decoded file
                // holds exactly the DER encoding.
                assertArrayEquals(name, der, BerUtils.ExtractBin(so.getObjFile(), so.getObjPointer()));
                if (tree != null) {
                    // The printed tree shows offsets, so this holds only because the decoded
                    // temporary file and the DER file put each node at the same offset.
                    assertEquals(name, tree, so.getObjPointer().toString());
                }
                tree = so.getObjPointer().toString();
                // Only DER is read in place; PEM and headerless Base64 are decoded into a
                // temporary file.
                assertEquals(name, name.equals("cert.der"), so.getTmpname() == null);
            } finally {
                so.getObjFile().close();
                if (so.getTmpname() != null) {
                    new File(so.getTmpname()).delete();
                }
            }
        }
    }
}
