package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.card.memory.ReadECEntity;
import com.dorvovan.oaf.apiv3.card.memory.ReadEntity;
import com.dorvovan.oaf.apiv3.card.memory.VerifyEntity;
import com.dorvovan.oaf.apiv3.card.memory.WriteEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;
import com.obmelio.ddiinterface.Ddi;

import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The memory card handler on the driver stand-in, with an SLE4442 card in the user card slot: its
 * security code (3 tries) guards writes, its main memory (zone 0) holds a card number at address
 * 32, and its protection area (zone 1) 8 bytes.
 */
public class SmartCardMemoryHandlerTest {
    private static final byte[] CODE = {0x12, 0x34, 0x56};
    private static final byte[] NUMBER = "EP0042".getBytes(StandardCharsets.US_ASCII);

    private final SmartCardMemoryHandler handler = new SmartCardMemoryHandler(CardSlotTypeEnum.ICC1);

    @Before
    public void putInACard() {
        byte[] memory = new byte[256];
        System.arraycopy(NUMBER, 0, memory, 32, NUMBER.length);
        Ddi.putCard(0, new Ddi.Card(new byte[]{(byte) 0xA2, 0x13, 0x10, (byte) 0x91})
                .zone(0, memory).zone(1, new byte[]{1, 2, 3, 4, 5, 6, 7, 8}).securityCode(CODE, 3));
        assertEquals(0, handler.reset(CardTypeEnum.SLE4442));
    }

    @Test
    public void aWrongSecurityCodeIsRefusedAndCounted() {
        assertEquals(-1, handler.verify(new VerifyEntity(CardTypeEnum.SLE4442, new byte[]{0x12, 0x34, 0x57})));
        assertEquals(2, handler.readEC(new ReadECEntity(CardTypeEnum.SLE4442)));
        assertEquals(3, handler.verify(new VerifyEntity(CardTypeEnum.SLE4442, CODE)));
        // AT24Cxx chips have no security code: the handler refuses before asking the driver.
        assertEquals(-2, handler.verify(new VerifyEntity(CardTypeEnum.AT24C02, CODE)));
    }

    @Test
    public void aReadGivesTheBytesAsked() {
        assertArrayEquals(NUMBER, handler.read(new ReadEntity(CardTypeEnum.SLE4442, 0, 32, NUMBER.length)));
        // The SLE4442's area 1 is read whole from address 0, whatever was asked.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, handler.read(new ReadEntity(CardTypeEnum.SLE4442, 1, 4, 16)));
        assertNull(handler.read(new ReadEntity(CardTypeEnum.SLE4442, 0, 250, 16)));
    }

    @Test
    public void aWriteChangesTheCardOnceItsCodeIsVerified() {
        byte[] number = "EP0043".getBytes(StandardCharsets.US_ASCII);
        assertEquals(-1, handler.write(new WriteEntity(CardTypeEnum.SLE4442, 0, 32, number)));
        assertEquals(3, handler.verify(new VerifyEntity(CardTypeEnum.SLE4442, CODE)));
        assertEquals(0, handler.write(new WriteEntity(CardTypeEnum.SLE4442, 0, 32, number)));
        assertArrayEquals(number, handler.read(new ReadEntity(CardTypeEnum.SLE4442, 0, 32, number.length)));
        handler.powerOff();
        assertNull(handler.read(new ReadEntity(CardTypeEnum.SLE4442, 0, 32, number.length)));
    }
}
