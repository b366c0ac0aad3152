package it.ralvanex.ca.base64;

import it.ralvanex.ca.ber.BerObjectPointer;
import it.ralvanex.ca.ber.BerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.util.encoders.Base64;

/**
 * 
 * Utility di estrazione BER da file PEM/BASE64/BER
 * 
 */
public class BASE64Utils {

    public static void read() {
    }

    /**
     * Legge un file BASE64 e lo copia in temporaneo
     * 
     * @param filename nome del file origine BER
     * @return SecureOpen sturtture per la lettura in modalità sicura dei file
     */
    private static SecureOpen readPemIntoTempFile(String filename, SecureOpen retSec) throws IOException {
        // Lines starting with five dashes (the BEGIN/END armor) are skipped. Every other line is
        // Base64-decoded on its own and appended, so each line must be a complete Base64 unit. The
        // temp path is stored in retSec before any write, so the caller's object holds it even if
        // decoding throws part-way.
        String line;
        PEMReader in;
        File out;
        FileOutputStream outStream; 

        in = new PEMReader(new InputStreamReader(new FileInputStream(filename)));
        out = File.createTempFile("TMP", ".bin");
        retSec.setTmpname(out.getAbsolutePath());
        outStream = new FileOutputStream(out);
        try {
            line = in.readLine();
            while (line != null) {
                if (!(line.startsWith("-----"))) {
                    outStream.write(org.bouncycastle.util.encoders.Base64.decode(line));
                }
                line = in.readLine();
            }
        } finally {
            outStream.close();
            in.close();
        }
        // The temp file is reopened read-only only after the writer is closed, so the parser sees
        // every decoded byte.
        retSec.setObjFile(new RandomAccessFile(out, "r"));
        return retSec;
    }

    /**
     * Legge un file BASE64 e lo copia in temporaneo
     * 
     * @param filename nome del file origine BER
     * @return SecureOpen sturtture per la lettura in modalità sicura dei file
     */
    private static SecureOpen readPemIntoTempFileAlt(String filename, SecureOpen retSec) throws IOException
    {
        // Same steps as readPemIntoTempFile. openfile uses it for Base64 input with no dash
        // header, which is recorded as format 2.
        return readPemIntoTempFile(filename, retSec);
    }

    /**
     * Verifica se un file è BASE64 senza BEGIN
     * 
     * @param file file da verificare
     * @return true se è base64, false altrimenti
     */
    private static boolean isBase64File(RandomAccessFile file) throws IOException {
        // Only the first 64 bytes are tested. Any decode that does not throw counts as Base64. The
        // whole buffer is decoded, including zero bytes left over when the file is shorter. An
        // empty file gives false. The file position is left moved.
        byte[] buffer = new byte[64];
        boolean isBase64=false;
        
        
            file.seek(0);
            if (file.read(buffer) != -1) {
                try{
                Base64.decode(buffer);
                isBase64=true;
                }catch(Exception e){
                    isBase64=false;
                }
            }
            return(isBase64);
    }

    /**
     * Carica il BER  in un temporaneo
     * @param filename nome del file origine
     * @return  SecureOpen sturtture per la lettura in modalità sicura dei file
     * @throws IOException
     */
    public static SecureOpen openfile(String filename) throws IOException {
        // Detection order is: dash header gives format 0, Base64 probe gives format 2, anything
        // else is raw BER with format 1. The dash check runs first so PEM input is never classed
        // as format 2.
        SecureOpen retSec = new SecureOpen();
        short format=0;
        RandomAccessFile file = new RandomAccessFile(filename, "r");
        boolean isSIG=false;
        byte[] buffer = new byte[5];
        file.seek(0);
        if (file.read(buffer) != -1) {
            // A file shorter than 5 bytes leaves zero bytes in the buffer, so it never matches.
            if (new String(buffer).equals("-----")) {
                isSIG = true;
            }
        }
        BerObjectPointer ret;
        if (isSIG) {
            // The handle is closed because the PEM branch reopens the file by name. Only in the
            // raw branch is this handle kept, inside retSec.
            file.close();
            retSec = readPemIntoTempFile(filename, retSec);
            ret = BerUtils.parseBer(retSec.getObjFile());
            format=0;
        } else {
            if (BASE64Utils.isBase64File(file)) {
                file.close();
                retSec = readPemIntoTempFileAlt(filename, retSec);
                ret = BerUtils.parseBer(retSec.getObjFile());
                format=2;
            } else {
                // isBase64File moved the position, so rewind before parsing from the first byte.
                file.seek(0);
                retSec.setObjFile(file);
                ret = BerUtils.parseBer(file);
                format=1;
            }
        }
        retSec.setObjPointer(ret);
        retSec.setOriginalformat(format);
        return retSec;
    }
}
