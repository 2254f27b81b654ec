package com.dorvovan.oaf.smartpos.apiv3.security;

import com.dorvovan.oaf.apiv3.hsm.TerminalUniqueCode;
import com.obmelio.ddiinterface.Ddi;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The terminal's unique code, parsed from the serial record that the driver stand-in holds: six
 * characters of manufacturer ID, two of terminal type, then the unique code.
 */
public class TerminalUniqueCodeReaderTest {
    private final TerminalUniqueCodeReader reader = new TerminalUniqueCodeReader();

    @Test
    public void theRecordIsParsedIntoItsFields() {
        Ddi.setSerialRecord("FC01", "MF0001P5SN20240001".getBytes(StandardCharsets.US_ASCII),
                new byte[]{0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF});
        TerminalUniqueCode code = reader.getTerminalUniqueCode("FC01");
        assertEquals("MF0001", code.getManufacturerId());
        assertEquals("P5", code.getTerminalType());
        assertEquals("SN20240001", code.getUniqueCode());
        assertEquals("0123456789ABCDEF", code.getEncryptedUniqueCode());
    }

    @Test
    public void aShortRecordIsRefused() {
        Ddi.setSerialRecord("FC01", "MF0001P".getBytes(StandardCharsets.US_ASCII), new byte[8]);
        assertNull(reader.getTerminalUniqueCode("FC01"));
    }
}
