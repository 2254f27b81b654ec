/*
 * Checks DdiCardReader and CpuCardHandlerImpl against cards placed in Ddi slot indexes. It covers
 * which CardSlotTypeEnum reaches which index, how the RF index picks the card type, the
 * asynchronous card search with its timeout codes, and how an APDUEntity becomes a command and
 * takes back the card's answer. All tests share one reader and a one-place queue that search
 * callbacks fill. takeOutTheCards stops any search and empties and closes the slots after each
 * test, so cards and searches don't carry over into the next test.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.card.cpu.APDUEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum;
import com.obmelio.ddiinterface.Ddi;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The slots as the card reader and the CPU card handler reach them through the driver stand-in,
 * the reader's card search, and the handler's APDU exchange in its entity form.
 */
public class SlotTypeConverterTest {
    private final DdiCardReader reader = new DdiCardReader();
    /**
     * Capacity one: add throws IllegalStateException if a second callback result arrives before
     * the first is polled, so a stray extra callback fails the test.
     */
    private final BlockingQueue<Object[]> found = new ArrayBlockingQueue<>(1);

    @After
    public void takeOutTheCards() {
        reader.stopSearch();
        // Clears and closes indexes 0 to 5, which cover the 0, 1 and 5 used below.
        for (int slot = 0; slot < 6; slot++) {
            Ddi.putCard(slot, null);
            Ddi.ddi_iccpsam_close(slot);
        }
        Ddi.putRfCard(0, null);
        Ddi.ddi_rf_close();
    }

    @Test
    public void eachSlotIsTheDriversOwn() {
        Ddi.putCard(1, new Ddi.Card(new byte[]{0x3B}));
        Ddi.putCard(5, new Ddi.Card(new byte[]{0x3B, 0x02, 0x14, 0x50}));
        // A card at index 1 shows as ICC2, while ICC1 (index 0) and PSAM2 stay empty; the card at
        // index 5 is reached as PSAM3 below.
        assertTrue(reader.isCardExist(CardSlotTypeEnum.ICC2));
        assertFalse(reader.isCardExist(CardSlotTypeEnum.ICC1));
        assertFalse(reader.isCardExist(CardSlotTypeEnum.PSAM2));

        byte[] atr = new byte[8];
        reader.open(CardSlotTypeEnum.PSAM3);
        assertTrue(new CpuCardHandlerImpl(CardSlotTypeEnum.PSAM3).powerOn(atr));
        // The handler writes the ATR length first, here 4, then the 4 ATR bytes, and leaves the
        // rest of the 8-byte buffer at zero.
        assertArrayEquals(new byte[]{4, 0x3B, 0x02, 0x14, 0x50, 0, 0, 0}, atr);

        Ddi.putRfCard(3, new Ddi.Card(new byte[0]));
        assertTrue(reader.isCardExist(CardSlotTypeEnum.RF));
        // The RF card type follows the RF index it was put at: 3 reads as TYPE_B, and 2 as TYPE_A.
        assertEquals(RfCardTypeEnum.TYPE_B, reader.getRfCardType(CardSlotTypeEnum.RF));
        Ddi.putRfCard(2, new Ddi.Card(new byte[0]));
        assertEquals(RfCardTypeEnum.TYPE_A, reader.getRfCardType(CardSlotTypeEnum.RF));
    }

    @Test
    public void aSearchFindsTheCardPresented() throws InterruptedException {
        // searchCard returns 0 at once and reports later through the callback. The 200 ms pause
        // checks that nothing is reported while no card is present.
        assertEquals(0, reader.searchCard(new HashSet<>(Arrays.asList(CardSlotTypeEnum.ICC1, CardSlotTypeEnum.RF)), 5000,
                (retCode, slot) -> found.add(new Object[]{retCode, slot})));
        Thread.sleep(200);
        assertTrue(found.isEmpty());
        Ddi.putRfCard(2, new Ddi.Card(new byte[0]));
        // The running search finds the RF card put at index 2 and calls back with code 0 and slot
        // RF within 2 s.
        assertArrayEquals(new Object[]{0, CardSlotTypeEnum.RF}, found.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void aSearchWithNoCardTimesOut() throws InterruptedException {
        // A negative timeout is refused with -2 straight away. Had it also called back, the poll
        // below would get that result instead of the timeout's.
        assertEquals(-2, reader.searchCard(new HashSet<>(Arrays.asList(CardSlotTypeEnum.ICC1)), -1,
                (retCode, slot) -> found.add(new Object[]{retCode, slot})));
        long start = System.currentTimeMillis();
        reader.searchCard(new HashSet<>(Arrays.asList(CardSlotTypeEnum.ICC1, CardSlotTypeEnum.PSAM1)), 300,
                (retCode, slot) -> found.add(new Object[]{retCode, slot}));
        // With no card in ICC1 or PSAM1, the 300 ms search ends by calling back with -1 and a null
        // slot.
        assertArrayEquals(new Object[]{-1, null}, found.poll(2, TimeUnit.SECONDS));
        // The timeout callback comes no sooner than 300 ms after the search was started.
        assertTrue(System.currentTimeMillis() - start >= 300);
    }

    @Test
    public void anApduEntityIsSentAndGetsTheCardsAnswer() {
        List<byte[]> received = new ArrayList<>();
        // Records every command the card gets. It answers 6D 00 to instruction byte CA and data 6F
        // 01 42 with status 90 00 to anything else.
        Ddi.Card card = new Ddi.Card(new byte[]{0x3B}).answers(apdu -> {
            received.add(apdu);
            return apdu[1] == (byte) 0xCA ? new byte[]{0x6D, 0x00} : new byte[]{0x6F, 0x01, 0x42, (byte) 0x90, 0x00};
        });
        byte[] aid = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x03, 0x10, 0x10};

        Ddi.putCard(0, card);
        reader.open(CardSlotTypeEnum.ICC1);
        CpuCardHandlerImpl contact = new CpuCardHandlerImpl(CardSlotTypeEnum.ICC1);
        assertTrue(contact.powerOn(new byte[8]));
        APDUEntity select = new APDUEntity((byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00, aid, 0x20);
        assertEquals(0, contact.exchangeAPDUCmd(select));
        // Packed as CLA INS P1 P2, then Lc 7 and the 7 AID bytes, then the entity's expected
        // length 0x20 (32) as the last byte.
        assertArrayEquals(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, 7, (byte) 0xA0, 0x00, 0x00, 0x00, 0x03, 0x10, 0x10, 0x20},
                received.get(0));
        // The answer's last two bytes become swa and swb, and the 3 bytes before them become
        // dataOut.
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00, 3}, new byte[]{select.getSwa(), select.getSwb(), (byte) select.getDataOutLen()});
        assertArrayEquals(new byte[]{0x6F, 0x01, 0x42}, select.getDataOut());

        APDUEntity refused = new APDUEntity((byte) 0x80, (byte) 0xCA, (byte) 0x9F, (byte) 0x36, new byte[0], 2);
        // exchangeAPDUCmd still returns 0 when the card answers 6D 00; the refusal shows only in
        // swa and swb, with no data out.
        assertEquals(0, contact.exchangeAPDUCmd(refused));
        // With empty data no Lc byte is sent: the command is the four header bytes, then the
        // expected length 2.
        assertArrayEquals(new byte[]{(byte) 0x80, (byte) 0xCA, (byte) 0x9F, 0x36, 2}, received.get(1));
        assertArrayEquals(new byte[]{0x6D, 0x00, 0}, new byte[]{refused.getSwa(), refused.getSwb(), (byte) refused.getDataOutLen()});
        assertArrayEquals(new byte[0], refused.getDataOut());

        Ddi.putRfCard(2, card);
        reader.open(CardSlotTypeEnum.RF);
        CpuCardHandlerImpl contactless = new CpuCardHandlerImpl(CardSlotTypeEnum.RF);
        // The same card at RF index 2 is started with active() rather than powerOn, and its answer
        // is split the same way as over contact.
        assertTrue(contactless.active());
        APDUEntity challenge = new APDUEntity((byte) 0x00, (byte) 0x84, (byte) 0x00, (byte) 0x00, new byte[0], 8);
        assertEquals(0, contactless.exchangeAPDUCmd(challenge));
        // received.get(2) is the third command the shared card has seen, after the two contact
        // exchanges.
        assertArrayEquals(new byte[]{0x00, (byte) 0x84, 0x00, 0x00, 8}, received.get(2));
        assertEquals((byte) 0x90, challenge.getSwa());
        assertEquals(3, challenge.getDataOutLen());
    }
}
