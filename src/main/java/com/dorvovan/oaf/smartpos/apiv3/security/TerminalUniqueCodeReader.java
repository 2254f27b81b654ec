/*
 * Reads the terminal unique code from hardware through a Ddi call keyed by an ASCII manufacturer
 * code, then splits the returned ASCII extension data into fixed-width fields. The hardware crypt
 * bytes are attached as a hex string, and every failure path yields null instead of throwing.
 */
package com.dorvovan.oaf.smartpos.apiv3.security;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.apiv3.hsm.HSMDevice;
import com.dorvovan.oaf.apiv3.hsm.TerminalUniqueCode;
import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;

/**
 * <p>
 * 终端唯一码读取
 * </p>
 */
public class TerminalUniqueCodeReader implements HSMDevice {
    /**
     * @param factoryCode 厂商编码
     */
    @Override
    public TerminalUniqueCode getTerminalUniqueCode(String factoryCode) {
        try {
            // A null or empty manufacturer code returns null before the hardware is called.
            if (TextUtils.isEmpty(factoryCode)) {
                return null;
            }
            // 厂商编码
            byte[] fc = ByteUtils.string2ASCIIByteArray(factoryCode);
            // 厂商扩展数据
            byte[] ext = new byte[64];
            // 厂商扩展数据长度
            int[] extDataLen = new int[1];
            // 终端唯一码硬件加密码
            byte[] crypt = new byte[8];

            // 读取机上维护的唯一码
            int ret = Ddi.ddi_get_hw_serialno_info(fc, ext, extDataLen, crypt);
            // Any nonzero status from the hardware read is treated as failure.
            if (ret != 0) {
                return null;
            }

            // 从 ext 中截取 extDataLen 长度的数据
            byte[] validData = Arrays.copyOfRange(ext, 0, extDataLen[0]);
            String extData = ByteUtils.asciiByteArray2String(validData);
            // At least 8 characters are needed for the 6-character manufacturer ID and the
            // 2-character terminal type; e.g. "ABCDEF12XY" gives "ABCDEF", "12" and unique code
            // "XY", and exactly 8 gives an empty unique code.
            if (TextUtils.isEmpty(extData) || extData.length() < 8) {
                return null;
            }
            // 生成唯一码信息
            TerminalUniqueCode terminalUniqueCode = new TerminalUniqueCode();
            // 获取厂商ID
            terminalUniqueCode.setManufacturerId(extData.substring(0, 6));
            // 终端类型
            terminalUniqueCode.setTerminalType(extData.substring(6, 8));
            // 终端唯一码
            terminalUniqueCode.setUniqueCode(extData.substring(8, extData.length()));
            // 终端唯一码硬件加密码
            terminalUniqueCode.setEncryptedUniqueCode(ByteUtils.byteArray2HexString(crypt));

            return terminalUniqueCode;
        } catch (Exception e) {
            // Exceptions from the native call or conversions are printed and turned into null, so
            // callers only ever see null on failure.
            e.printStackTrace();
            return null;
        }
    }

}
