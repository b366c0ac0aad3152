package it.ralvanex.ca.tsd;

import it.ralvanex.cms.SignatureVerify;

/**
 * Result of checking a timestamp reply and its document: the marks and the document's signers.
 */
public class TSRVerify extends SignatureVerify {
}
