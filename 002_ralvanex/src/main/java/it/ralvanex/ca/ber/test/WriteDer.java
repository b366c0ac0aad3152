/*
 * Builds a small BER tree in memory with BerUtils (a root sequence holding a context [0] container
 * with a UTF8String and the integer 1000) and writes it with saveObjectPointer to one file. The
 * same string is separately encoded with Bouncy Castle's DERUTF8String and written to a second
 * file, so the two outputs can be compared byte for byte.
 */
package it.ralvanex.ca.ber.test;

import it.ralvanex.ca.ber.BerObjectPointer;
import it.ralvanex.ca.ber.BerUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.logging.Level;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * Classe di test per testare la creazione BER 
 * 
 */
public class WriteDer {

    /**
     * main di test
     * @param args
     */
    public static void main(String[] args) {
        BerObjectPointer root;
        BerObjectPointer set;
        BerObjectPointer cont;
        BerObjectPointer seq2;
        FileOutputStream fos = null;
        FileOutputStream fosBounciCastle = null;
        byte[] brc = null;

        {
            try {
                root = BerUtils.createSequence();
                set = BerUtils.createSet();
                cont = BerUtils.createCont(0);
                seq2 = BerUtils.createSequence();
                BerObjectPointer oid = BerUtils.createObject("1.2.840.113549.1.9.16.1.31");

                BerObjectPointer integer = BerUtils.createInteger(new BigInteger("1000"));

                // The text mixes ASCII with accented letters, which take more than one byte each
                // in UTF-8, and runs well past 127 bytes, so its DER length needs the long form.
                String se = ("12345678901234567890123456789012345678901234567890123456789012345780'p482458948'"
                        + "sdvnsdjvnsdfvnlfnsdléakòalgklsndfgldélksdjgjsdgòsldgsjdkògjlsdfjògjòsdfjgsdklééglj"
                        + "shfjhgsjdhgklhsdfk0238592854ì2348254");
                BerObjectPointer utfstring = BerUtils.createUTF8String(se);
                
                DERUTF8String derstring=new DERUTF8String(se);        

                
                BerUtils.appendChild(root, cont);
                BerUtils.appendChild(cont, utfstring);
                BerUtils.appendChild(cont, integer);
                
                DERSequence derObj = new DERSequence();
                // getEncoded gives the complete DER element (tag, length, content) of the string
                // alone, not wrapped in any sequence.
                brc=derstring.getEncoded();
                
                fos = new FileOutputStream("H:\\Progetti\\Documenti\\Cades\\ProveRFC5544_Actalis_20100203\\Actalis\\HP-1TST\\new.tsd");
                fosBounciCastle = new FileOutputStream("H:\\Progetti\\Documenti\\Cades\\ProveRFC5544_Actalis_20100203\\Actalis\\HP-1TST\\new2.tsd");
                fosBounciCastle.write(brc);
                
                
                // null is passed as the source file because this tree was built in memory, not
                // parsed from a file.
                BerUtils.saveObjectPointer(null, fos, root);
               

            } catch (Exception ex) {
                // Catching Exception covers the stream errors as well as any runtime failure while
                // building the tree; all are logged.
                java.util.logging.Logger.getLogger(WriteDer.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                // Each stream is null-checked because the exception may come before it was opened.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (fosBounciCastle != null) {
                        fosBounciCastle.close();
                    }
                } catch (IOException ex) {
                    java.util.logging.Logger.getLogger(WriteDer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
