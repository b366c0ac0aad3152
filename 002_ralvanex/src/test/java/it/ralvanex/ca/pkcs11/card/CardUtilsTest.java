package it.ralvanex.ca.pkcs11.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.ralvanex.ca.pcsc.SCardUtils;
import it.ralvanex.ca.pkcs11.CE;
import it.ralvanex.ca.pkcs11.CKRException;
import it.ralvanex.ca.pkcs11.CK_TOKEN_INFO;
import it.ralvanex.ca.pkcs11.card.test.TestCard;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CardUtilsTest {

    private static final String OCS_ATR = "3bff1800008131fe45006b11051100012101434e5310318001";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String testCard() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            TestCard.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        StringBuilder cards = new StringBuilder();
        for (String line : buf.toString().split("\n")) {
            if (!line.startsWith("Ritorno") && !line.startsWith("Allocati")) {
                cards.append(line).append('\n');
            }
        }
        return cards.toString();
    }

    private static Card card() {
        List cards = CardUtils.retriveCardList();
        assertEquals(1, cards.size());
        return (Card) cards.get(0);
    }

    /** The one card of a new INC token in a reader showing the INC ATR. */
    private Card incCard() throws Exception {
        StandIns.token(tmp);
        StandIns.readers("Reader 0=" + StandIns.INC_ATR);
        return card();
    }

    @Test
    public void testCardPrintsTheTokenOfAKnownReaderOnly() throws Exception {
        StandIns.token(tmp);
        StandIns.readers("Reader 0=" + StandIns.INC_ATR);
        assertTrue(testCard().matches("INC_[0-9a-f]{16}\n"));

        StandIns.readers("Reader 0=3b8f8001804f0ca000000306030001000000006a");
        assertEquals("", testCard());
        StandIns.readers("");
        assertEquals("", testCard());
    }

    @Test
    public void atrsOfSeveralReadersLowercaseSkippingAnEmptyReader() {
        StandIns.readers("A=3B00;Empty=;B=" + StandIns.INC_ATR.toUpperCase());
        assertEquals(Arrays.asList("3b00", StandIns.INC_ATR), SCardUtils.retriveATR());
    }

    @Test
    public void atrPatternsMatchAnyCharacterAtUnderscoreAndTheWholeLength() {
        assertEquals("INC", ModulesList.getFormAtr("3bff1800ff8131fe55006b0209abcd010101434e5310318093").getName());
        assertEquals("OCS", ModulesList.getFormAtr(OCS_ATR).getName());
        assertNull(ModulesList.getFormAtr(StandIns.INC_ATR + "00"));
        assertNull(ModulesList.getFormAtr(StandIns.INC_ATR.toUpperCase()));
    }

    @Test
    public void readerOfAModuleWhoseLibraryIsMissingIsSkipped() throws Exception {
        StandIns.token(tmp);
        // OCS's library bit4opki is not there; the INC card matches by its "_" pattern
        StandIns.readers("OCS=" + OCS_ATR + ";INC=3bff1800ff8131fe55006b0209abcd010101434e5310318093");
        assertEquals("INC", card().getModule().getName());
    }

    @Test
    public void tokenWithManufacturerNAIsSkipped() throws Exception {
        Module inc = incCard().getModule();
        final CE real = inc.getPkcs11();
        inc.setPkcs11(new CE(null) {
            public void Initialize() { real.Initialize(); }
            public void Finalize() { real.Finalize(); }
            public int[] GetSlotList(boolean present) { return real.GetSlotList(present); }
            public CK_TOKEN_INFO GetTokenInfo(int slot) {
                CK_TOKEN_INFO info = real.GetTokenInfo(slot);
                info.manufacturerID = String.format("%-32s", "N/A").getBytes();
                return info;
            }
        });
        try {
            assertTrue(CardUtils.retriveCardList().isEmpty());
        } finally {
            inc.setPkcs11(real);
        }
    }

    private static void login(Card card, int user, String pin) {
        CE pkcs11 = card.getModule().getPkcs11();
        int session = pkcs11.OpenSession(card.getSlot(), 6, null, null);
        try {
            pkcs11.Login(session, user, pin.getBytes());
        } finally {
            pkcs11.CloseSession(session);
        }
    }

    @Test
    public void changePinNeedsTheRightPin() throws Exception {
        Card card = incCard();
        assertTrue(CardUtils.changePin(card, StandIns.PIN, "11112222"));
        login(card, 1, "11112222");
        try {
            CardUtils.changePin(card, StandIns.PIN, "33334444");
            fail("old PIN accepted");
        } catch (CKRException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("0xa0")); // CKR_PIN_INCORRECT
        }
        login(card, 1, "11112222");
    }

    @Test
    public void pukChangesAndSetsANewUserPin() throws Exception {
        Card card = incCard();
        assertTrue(CardUtils.changePuk(card, StandIns.PUK, "55556666"));
        login(card, 0, "55556666");
        assertTrue(CardUtils.initPin(card, "55556666", "77778888"));
        login(card, 1, "77778888");
    }
}
