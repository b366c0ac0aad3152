package it.ralvanex.ca.ber;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.DigestOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERTags;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * Reads BER files into trees of BerObjectPointer without loading their contents, streams the
 * octets of an OCTET STRING, builds new nodes and writes a tree back.
 */
public class BerUtils {

    /**
     * Parses the BER value that fills the file. Every header is checked once; the children of a
     * node are read when first asked for.
     *
     * @param raf the file, read from offset 0 to its end
     * @return the root node
     * @throws IllegalArgumentException when the file is not one BER value
     */
    @SneakyThrows(IOException.class)
    public static BerObjectPointer parseBer(RandomAccessFile raf) {
        long len = raf.length();
        Map<Long, Long> ends = new HashMap<Long, Long>();
        long end = scan(raf, readHeader(raf, 0, len), len, ends);
        if (end != len) {
            throw bad(end, "data after the end of the value");
        }
        return readNode(raf, 0, len, ends);
    }

    /**
     * The whole encoding of a node: tag, length and content.
     */
    @SneakyThrows(IOException.class)
    public static byte[] ExtractBin(RandomAccessFile raf, BerObjectPointer node) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        saveObjectPointer(raf, bos, node);
        return bos.toByteArray();
    }

    /**
     * Same as ExtractBin.
     */
    public static byte[] retriveBinary(RandomAccessFile raf, BerObjectPointer node) {
        return ExtractBin(raf, node);
    }

    /**
     * Digests the octets of a primitive or chunked OCTET STRING and, if fileout is given, copies
     * them into that file.
     *
     * @param digestOid OID of the digest algorithm, e.g. "2.16.840.1.101.3.4.2.1"
     * @param provider name of the provider of the digest, null for the first that has it
     * @param fileout file that receives the octets, or null
     * @return the digest
     */
    public static byte[] OctectString_DigestAndSave(RandomAccessFile raf, BerObjectPointer node, String digestOid,
            String provider, String fileout) throws IOException, GeneralSecurityException {
        MessageDigest md = provider == null ? MessageDigest.getInstance(digestOid) : MessageDigest.getInstance(digestOid, provider);
        OutputStream os = fileout == null ? new OutputStream() {
            public void write(int b) {
            }

            public void write(byte[] b, int off, int len) {
            }
        } : new FileOutputStream(fileout);
        DigestOutputStream dos = new DigestOutputStream(os, md);
        try {
            octets(raf, node, dos);
        } finally {
            dos.close();
        }
        return md.digest();
    }

    /**
     * Writes the octets of a primitive or chunked OCTET STRING (or of a [n] that stands for one)
     * into os, a decrypting stream, and closes os, which writes its last block.
     */
    public static void OctectString_DecryptAndSave(RandomAccessFile raf, BerObjectPointer node, OutputStream os) throws IOException {
        try {
            octets(raf, node, os);
        } finally {
            os.close();
        }
    }

    /**
     * Writes the tree under root: nodes that did not change are copied byte for byte from raf,
     * nodes that were given children get new definite lengths, built nodes are written in DER.
     *
     * @param raf the file that root was parsed from, null for a tree built in memory
     */
    public static void saveObjectPointer(RandomAccessFile raf, OutputStream out, BerObjectPointer root) throws IOException {
        if (root.encoded != null) {
            out.write(root.encoded);
        } else if (!root.changed()) {
            copy(raf, root.offset, root.totalLength, out);
        } else {
            out.write(encodeHeader(root, contentSize(root)));
            for (BerObjectPointer child : root.getChilds()) {
                saveObjectPointer(raf, out, child);
            }
        }
    }

    public static BerObjectPointer createSequence() {
        return create(0, DERTags.SEQUENCE);
    }

    public static BerObjectPointer createSet() {
        return create(0, DERTags.SET);
    }

    /**
     * A constructed [n], context-specific.
     */
    public static BerObjectPointer createCont(int n) {
        return create(0x80, n);
    }

    public static BerObjectPointer createObject(String oid) {
        return createDerObject(new DERObjectIdentifier(oid));
    }

    public static BerObjectPointer createNull() {
        return createDerObject(new DERNull());
    }

    public static BerObjectPointer createInteger(BigInteger value) {
        return createDerObject(new DERInteger(value));
    }

    public static BerObjectPointer createUTF8String(String value) {
        return createDerObject(new DERUTF8String(value));
    }

    /**
     * A node holding the DER encoding of obj.
     */
    public static BerObjectPointer createDerObject(DERObject obj) {
        BerObjectPointer node = createBinary(obj.getDEREncoded());
        if (obj instanceof DERObjectIdentifier) {
            node.obj = obj;
        }
        return node;
    }

    /**
     * A node holding an encoded value as it is, e.g. a certificate.
     */
    public static BerObjectPointer createBinary(byte[] encoded) {
        BerObjectPointer node = new BerObjectPointer();
        decodeHeader(node, encoded, Math.min(16, encoded.length));
        node.encoded = encoded;
        node.totalLength = encoded.length;
        return node;
    }

    /**
     * Adds child as the last child of parent.
     */
    public static void appendChild(BerObjectPointer parent, BerObjectPointer child) {
        parent.getChilds().add(child);
        parent.appended = true;
    }

    private static BerObjectPointer create(int tagClass, int tagNo) {
        BerObjectPointer node = new BerObjectPointer();
        node.tagClass = tagClass;
        node.constructed = true;
        node.tagNo = tagNo;
        return node;
    }

    // Reads the header at pos and, for an OBJECT IDENTIFIER, the object.
    static BerObjectPointer readNode(RandomAccessFile raf, long pos, long limit, Map<Long, Long> ends) throws IOException {
        BerObjectPointer node = readHeader(raf, pos, limit);
        node.ends = ends;
        node.totalLength = node.length < 0 ? ends.get(pos) - pos : node.headerLength + node.length;
        if (node.tagClass == 0 && node.tagNo == DERTags.OBJECT_IDENTIFIER && !node.constructed) {
            byte[] b = new byte[(int) node.totalLength];
            raf.seek(pos);
            raf.readFully(b);
            try {
                node.obj = ASN1Object.fromByteArray(b);
            } catch (Exception ex) {
                throw bad(pos, "bad OBJECT IDENTIFIER");
            }
        }
        return node;
    }

    // Returns the end of the value whose header is h, checking every header inside it, and notes
    // the ends of indefinite lengths in ends.
    private static long scan(RandomAccessFile raf, BerObjectPointer h, long limit, Map<Long, Long> ends) throws IOException {
        long pos = h.offset + h.headerLength;
        if (!h.constructed) {
            return pos + h.length;
        }
        long end = h.length < 0 ? limit : pos + h.length;
        while (pos < end) {
            BerObjectPointer child = readHeader(raf, pos, end);
            if (child.tagClass == 0 && child.tagNo == 0) {
                if (h.length >= 0 || child.length != 0 || child.constructed) {
                    throw bad(pos, "misplaced end-of-contents");
                }
                ends.put(h.offset, pos + 2);
                return pos + 2;
            }
            pos = scan(raf, child, end, ends);
        }
        if (h.length < 0) {
            throw bad(h.offset, "end-of-contents missing");
        }
        return pos;
    }

    // Reads the tag and length at pos; the value must end by limit.
    private static BerObjectPointer readHeader(RandomAccessFile raf, long pos, long limit) throws IOException {
        byte[] b = new byte[16];
        raf.seek(pos);
        int n = raf.read(b, 0, (int) Math.min(b.length, limit - pos));
        BerObjectPointer h = new BerObjectPointer();
        h.file = raf;
        h.offset = pos;
        decodeHeader(h, b, n);
        if (h.length > limit - pos - h.headerLength) {
            throw bad(pos, "length runs past the end");
        }
        return h;
    }

    private static void decodeHeader(BerObjectPointer h, byte[] b, int n) {
        int i = 0;
        if (n < 2) {
            throw bad(h.offset, "truncated");
        }
        int t = b[i++] & 0xFF;
        h.tagClass = t & 0xC0;
        h.constructed = (t & 0x20) != 0;
        h.tagNo = t & 0x1F;
        if (h.tagNo == 0x1F) {
            h.tagNo = 0;
            do {
                if (i >= n || h.tagNo > 0xFFFFFF) {
                    throw bad(h.offset, "bad tag");
                }
                t = b[i++] & 0xFF;
                h.tagNo = (h.tagNo << 7) | (t & 0x7F);
            } while ((t & 0x80) != 0);
        }
        if (i >= n) {
            throw bad(h.offset, "truncated");
        }
        int l = b[i++] & 0xFF;
        if (l == 0x80) {
            if (!h.constructed) {
                throw bad(h.offset, "indefinite length on a primitive value");
            }
            h.length = -1;
        } else if (l < 0x80) {
            h.length = l;
        } else {
            l &= 0x7F;
            if (l > 7 || i + l > n) {
                throw bad(h.offset, "bad length");
            }
            h.length = 0;
            while (l-- > 0) {
                h.length = (h.length << 8) | (b[i++] & 0xFF);
            }
        }
        h.headerLength = i;
    }

    private static IllegalArgumentException bad(long pos, String what) {
        return new IllegalArgumentException("Not BER at byte " + pos + ": " + what);
    }

    // Writes the octets of a primitive value, or of the primitive values inside a constructed one.
    private static void octets(RandomAccessFile raf, BerObjectPointer node, OutputStream out) throws IOException {
        if (!node.constructed) {
            copy(raf, node.offset + node.headerLength, node.length, out);
            return;
        }
        for (BerObjectPointer child : node.getChilds()) {
            octets(raf, child, out);
        }
    }

    private static void copy(RandomAccessFile raf, long pos, long len, OutputStream out) throws IOException {
        byte[] buf = new byte[65536];
        raf.seek(pos);
        while (len > 0) {
            int n = (int) Math.min(buf.length, len);
            raf.readFully(buf, 0, n);
            out.write(buf, 0, n);
            len -= n;
        }
    }

    private static long size(BerObjectPointer node) {
        if (node.encoded != null) {
            return node.encoded.length;
        }
        if (!node.changed()) {
            return node.totalLength;
        }
        long content = contentSize(node);
        return encodeHeader(node, content).length + content;
    }

    private static long contentSize(BerObjectPointer node) {
        long content = 0;
        for (BerObjectPointer child : node.getChilds()) {
            content += size(child);
        }
        return content;
    }

    // DER tag and definite length of a constructed node.
    private static byte[] encodeHeader(BerObjectPointer node, long length) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (node.tagNo < 0x1F) {
            bos.write(node.tagClass | 0x20 | node.tagNo);
        } else {
            bos.write(node.tagClass | 0x20 | 0x1F);
            for (int s = 28; s > 0; s -= 7) {
                if (node.tagNo >>> s != 0) {
                    bos.write(0x80 | (node.tagNo >>> s) & 0x7F);
                }
            }
            bos.write(node.tagNo & 0x7F);
        }
        if (length < 0x80) {
            bos.write((int) length);
        } else {
            int n = (64 - Long.numberOfLeadingZeros(length) + 7) / 8;
            bos.write(0x80 | n);
            for (int s = 8 * (n - 1); s >= 0; s -= 8) {
                bos.write((int) (length >>> s));
            }
        }
        return bos.toByteArray();
    }
}
