/*
 * Builds a certificate store from a zip archive of certificates, read directly or first unwrapped
 * from a signed .p7m file taken from a path or a URL. The signed variants extract the content to a
 * temporary zip, parse it through the plain-zip method, then delete their temporary files. Each
 * zip entry that is neither a directory nor an .rtf file must hold one certificate. Certificates
 * are added to a new store that already holds its built-in certificate.
 */
package it.ralvanex.epc;

import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.ca.utils.URLUtils;
import it.ralvanex.cms.CMSUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EPCUtils {

    public static EpcStore createEPCFromSignedZipUrl(String urlSource, ConfigParameter cp) {
        try {
            //Preparo file sorgente
            File sourceZip = File.createTempFile("EPC", ".zip.p7m");
            FileOutputStream outSource = new FileOutputStream(sourceZip);
            File targetZip = File.createTempFile("EPC", ".zip");
            // The stream comes from the shared URL helper with the given configuration and is
            // copied in 1024-byte chunks until read returns -1.
            InputStream is = URLUtils.getStream(urlSource, cp);
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                outSource.write(buf, 0, len);
            }
            is.close();
            outSource.close();
            String targetPath = targetZip.getAbsolutePath();
            String sourcePath = sourceZip.getAbsolutePath();
            CMSUtils.extractDataFromCades(sourcePath, targetPath, true, true);
            EpcStore epc=createEPCFromZip(targetPath);
            targetZip.delete();
            sourceZip.delete();
            return epc;

        } catch (Throwable ex) {
            // rethrow never returns and throws ex itself; the leading throw only tells the
            // compiler that this branch ends here.
            throw rethrow(ex);
        }

    }


    /**
     * Same as the URL variant but reads the signed file from a local path, so only one temporary
     * file is needed.
     */
    public static EpcStore createEPCFromSignedZip(String sourceZip) throws IOException, CertificateException {
        File targetZip = File.createTempFile("EPC", ".zip");
        String targetPath = targetZip.getAbsolutePath();
        CMSUtils.extractDataFromCades(sourceZip, targetPath, true, true);
        EpcStore epc=createEPCFromZip(targetPath);
        targetZip.delete();
        return epc;
    }

    public static EpcStore createEPCFromZip(String zipFileName) throws IOException, CertificateException {
         EpcStore epc = new EpcStore();
        //Apro lo zip per estrarre i file
        ZipEntry ze;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFileName));
        while ((ze = zin.getNextEntry()) != null) {
            byte[] buffer = new byte[64000];
            System.out.println("Extracting: " + ze);
            // Entries ending in .rtf are skipped along with directories; every other entry must
            // parse as a certificate, or the whole load stops.
            if (!ze.isDirectory() && !ze.getName().endsWith(".rtf")) {
                System.out.println("File:" + ze.getName());
                // a single read may return only part of the entry, and the
                // declared entry size may be unknown: read up to the entry end
                ByteArrayOutputStream entryData = new ByteArrayOutputStream();
                int n;
                // zin.read returns -1 at the end of the current entry, not of the archive, so this
                // loop collects exactly one entry.
                while ((n = zin.read(buffer, 0, buffer.length)) != -1) {
                    entryData.write(buffer, 0, n);
                }
                byte[] data = entryData.toByteArray();
                try {
                    epc.add(data, 0, data.length);
                } catch (CertificateException ex) {
                    // The stream is closed before the parsing error reaches the caller.
                    zin.close();
                    throw ex;
                }
                
            }
        }

        // The size counts distinct key identifiers, so two certificates sharing a public key count
        // as one; the built-in certificate is included.
        System.out.println("Trovati Certificati :" + epc.getCert().size());
        zin.close();

        return epc;
    }

    /**
     * Walks the remaining entries of an already open stream, printing each entry and the names of
     * the non-directory ones.
     */
    public static void unzip(ZipInputStream zin, String targetPath) throws IOException {
        ZipEntry ze;

        while ((ze = zin.getNextEntry()) != null) {
            System.out.println("Extracting: " + ze);
            if (!ze.isDirectory()) {
                System.out.println("File:" + ze.getName());
            }
        }
    }

    // Rethrows any throwable without having to declare checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable, checked or
        // not, leaves this method unchanged.
        throw (T) thrown;
    }
   
}
