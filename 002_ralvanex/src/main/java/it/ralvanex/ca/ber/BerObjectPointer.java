package it.ralvanex.ca.ber;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.bouncycastle.asn1.DERObject;

/**
 * One node of a BER tree: a value read from a file (offsets and lengths into it; the content stays
 * in the file) or a value built in memory by the create methods of BerUtils.
 */
public class BerObjectPointer {

    private static final String[] NAMES = {null, "BOOLEAN", "INTEGER", "BIT STRING", "OCTET STRING", "NULL",
        "OBJECT IDENTIFIER", null, null, null, "ENUMERATED", null, "UTF8String", null, null, null, "SEQUENCE", "SET",
        null, "PrintableString", "T61String", null, "IA5String", "UTCTime", "GeneralizedTime"};

    // Source file of a parsed node, null for a node built in memory.
    RandomAccessFile file;
    // Ends of the indefinite-length values of the file, by offset, found by parseBer.
    Map<Long, Long> ends;
    long offset;
    int headerLength;
    // Content length, -1 when indefinite.
    long length;
    // Tag, length, content and end-of-contents.
    long totalLength;
    // 0x00 universal, 0x40 application, 0x80 context-specific, 0xC0 private.
    int tagClass;
    boolean constructed;
    int tagNo;
    DERObject obj;
    // Whole encoding of a value built from a single object or from bytes.
    byte[] encoded;
    // Read from the file on the first getChilds().
    List<BerObjectPointer> childs;
    boolean appended;

    /**
     * The node's children, read from the file on the first call; never null.
     */
    @SneakyThrows(IOException.class)
    public List<BerObjectPointer> getChilds() {
        if (childs == null) {
            childs = new ArrayList<BerObjectPointer>();
            if (file != null && constructed) {
                long end = length < 0 ? offset + totalLength - 2 : offset + headerLength + length;
                for (long pos = offset + headerLength; pos < end; ) {
                    BerObjectPointer child = BerUtils.readNode(file, pos, end, ends);
                    childs.add(child);
                    pos += child.totalLength;
                }
            }
        }
        return childs;
    }

    public int getTagNo() {
        return tagNo;
    }

    public boolean isCont() {
        return tagClass == 0x80;
    }

    /**
     * The n of a [n] tag, -1 when the node is not context-specific.
     */
    public int getContindex() {
        return isCont() ? tagNo : -1;
    }

    /**
     * The DERObjectIdentifier of an OBJECT IDENTIFIER node, null for the others.
     */
    public DERObject getObj() {
        return obj;
    }

    // True when the node must be encoded anew: built in memory, or given children, itself or below.
    boolean changed() {
        if (file == null || appended) {
            return true;
        }
        if (childs != null) {
            for (BerObjectPointer child : childs) {
                if (child.changed()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        print(sb, "");
        return sb.toString();
    }

    private void print(StringBuilder sb, String indent) {
        String name = tagClass == 0 && tagNo < NAMES.length ? NAMES[tagNo] : null;
        if (name == null) {
            name = (tagClass == 0 ? "[UNIVERSAL " : tagClass == 0x40 ? "[APPLICATION " : tagClass == 0x80 ? "[" : "[PRIVATE ")
                    + tagNo + "]";
        }
        sb.append(indent).append(name);
        if (obj != null) {
            sb.append(' ').append(obj);
        }
        if (file == null) {
            sb.append(encoded == null ? " (new)" : " (new, " + encoded.length + " bytes)");
        } else {
            sb.append(" (at ").append(offset).append(", length ").append(length < 0 ? "indefinite" : "" + length).append(')');
        }
        sb.append('\n');
        if (encoded == null) {
            for (BerObjectPointer child : getChilds()) {
                child.print(sb, indent + "  ");
            }
        }
    }
}
