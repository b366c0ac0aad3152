/*
 * Holds the signer and mark lists and prints them: each signer with its countersigners indented
 * two more spaces per level, then one line per mark.
 */
package it.ralvanex.cms;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of verifying a signed file: its signers (those of inner signed layers marked internal)
 * and its timestamp marks.
 */
public class SignatureVerify {
    private List signer = new ArrayList();
    private List mark = new ArrayList();

    public List getSigner() {
        return signer;
    }

    public void setSigner(List signer) {
        this.signer = signer;
    }

    public List getMark() {
        return mark;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Entries of signer must be Signer objects, or the cast fails here.
        for (Signer s : (List<Signer>) signer) {
            append(sb, s, "");
        }
        for (Object m : mark) {
            sb.append("Mark: ").append(m).append("\n");
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, Signer s, String indent) {
        // The countersigner label wins over the inner-signer label. A signer without a certificate
        // prints ? and is always reported not valid.
        sb.append(indent).append(s.isCountersig() ? "Countersigner: " : s.isInternal() ? "Inner signer: " : "Signer: ")
                .append(s.getCert() == null ? "?" : s.toString())
                .append(s.getCert() != null && s.isValid() ? " (valid)" : " (not valid)").append("\n");
        for (Signer c : (List<Signer>) s.getCountersigner()) {
            append(sb, c, indent + "  ");
        }
    }
}
