package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.apiv3.emv.EmvTransDataEntity;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

/**
 * The TLV that EmvTlvBuilder makes of a transaction's data.
 */
public class EmvTlvBuilderTest {

    @Test
    public void theTlvOfATransaction() {
        assertNull(new EmvTlvBuilder().fillFromEntity(null));
        // Every tag that buildTlv puts in its map is "" (EmvTlvBuilder, lines 168-216), so the map
        // keeps one entry, the last put: the TLV is that one empty element, whatever the data.
        assertArrayEquals(ByteUtils.getTLVData("", new byte[]{}), new EmvTlvBuilder().fillFromEntity(new EmvTransDataEntity()));
    }
}
