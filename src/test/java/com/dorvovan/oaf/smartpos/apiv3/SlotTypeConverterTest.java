package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum;
import com.obmelio.ddiinterface.Ddi;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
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
 * and the reader's card search.
 */
public class SlotTypeConverterTest {
    private final DdiCardReader reader = new DdiCardReader();
    private final BlockingQueue<Object[]> found = new ArrayBlockingQueue<>(1);

    @After
    public void takeOutTheCards() {
        reader.stopSearch();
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
        assertTrue(reader.isCardExist(CardSlotTypeEnum.ICC2));
        assertFalse(reader.isCardExist(CardSlotTypeEnum.ICC1));
        assertFalse(reader.isCardExist(CardSlotTypeEnum.PSAM2));

        byte[] atr = new byte[8];
        reader.open(CardSlotTypeEnum.PSAM3);
        assertTrue(new CpuCardHandlerImpl(CardSlotTypeEnum.PSAM3).powerOn(atr));
        assertArrayEquals(new byte[]{4, 0x3B, 0x02, 0x14, 0x50, 0, 0, 0}, atr);

        Ddi.putRfCard(3, new Ddi.Card(new byte[0]));
        assertTrue(reader.isCardExist(CardSlotTypeEnum.RF));
        assertEquals(RfCardTypeEnum.TYPE_B, reader.getRfCardType(CardSlotTypeEnum.RF));
        Ddi.putRfCard(2, new Ddi.Card(new byte[0]));
        assertEquals(RfCardTypeEnum.TYPE_A, reader.getRfCardType(CardSlotTypeEnum.RF));
    }

    @Test
    public void aSearchFindsTheCardPresented() throws InterruptedException {
        assertEquals(0, reader.searchCard(new HashSet<>(Arrays.asList(CardSlotTypeEnum.ICC1, CardSlotTypeEnum.RF)), 5000,
                (retCode, slot) -> found.add(new Object[]{retCode, slot})));
        Thread.sleep(200);
        assertTrue(found.isEmpty());
        Ddi.putRfCard(2, new Ddi.Card(new byte[0]));
        assertArrayEquals(new Object[]{0, CardSlotTypeEnum.RF}, found.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void aSearchWithNoCardTimesOut() throws InterruptedException {
        assertEquals(-2, reader.searchCard(new HashSet<>(Arrays.asList(CardSlotTypeEnum.ICC1)), -1,
                (retCode, slot) -> found.add(new Object[]{retCode, slot})));
        long start = System.currentTimeMillis();
        reader.searchCard(new HashSet<>(Arrays.asList(CardSlotTypeEnum.ICC1, CardSlotTypeEnum.PSAM1)), 300,
                (retCode, slot) -> found.add(new Object[]{retCode, slot}));
        assertArrayEquals(new Object[]{-1, null}, found.poll(2, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start >= 300);
    }
}
