/*
 * Adapts the MemoryCardHandler interface to the native Ddi iccpsam ioctl calls for memory cards
 * such as AT24Cxx, AT88SCxx, IS23SC1604 and SLE4428/SLE4442. Each operation switches on the
 * entity's card type, fills a fresh driver struct (StrAT24CXX, StrIs23sc1604, StrAT88CXX, the SLE
 * structs or their verify and readec variants) from the entity, then calls the matching Ddi
 * function. Each operation starts status at 0xffff, treats a driver status of 0 as success and
 * turns any other status into -1. AT24Cxx types get -2 from the operations that don't handle them.
 * The AT88SC101 and AT88SC102 go through the IS23SC1604 driver functions with their own type
 * codes. No driver call here takes the slot index, and each call builds its structs anew.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.card.memory.EraseEntity;
import com.dorvovan.oaf.apiv3.card.memory.MemoryCardHandler;
import com.dorvovan.oaf.apiv3.card.memory.ReadECEntity;
import com.dorvovan.oaf.apiv3.card.memory.ReadEntity;
import com.dorvovan.oaf.apiv3.card.memory.UpdateECEntity;
import com.dorvovan.oaf.apiv3.card.memory.VerifyEntity;
import com.dorvovan.oaf.apiv3.card.memory.WriteEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrAT24CXX;
import com.obmelio.ddiinterface.struct.StrAT88CXX;
import com.obmelio.ddiinterface.struct.StrAT88CXXReadEc;
import com.obmelio.ddiinterface.struct.StrAT88CXXVerify;
import com.obmelio.ddiinterface.struct.StrIs23sc1604;
import com.obmelio.ddiinterface.struct.StrIs23sc1604ReadRc;
import com.obmelio.ddiinterface.struct.StrIs23sc1604Verify;
import com.obmelio.ddiinterface.struct.StrSle4428;
import com.obmelio.ddiinterface.struct.StrSle4442;

import java.util.Arrays;

/**
 * Implements each MemoryCardHandler operation as one switch over CardTypeEnum. The only instance
 * state is the slot index set in the constructor.
 */
public class SmartCardMemoryHandler implements MemoryCardHandler {

    /**
     * Slot index worked out once, when the handler is built.
     */
    private int slot;

    /**
     * Package-private, so only code in this package creates handlers. SlotTypeConverter maps the
     * slot enum to the int index kept in slot.
     */
    SmartCardMemoryHandler(CardSlotTypeEnum cardSlotTypeEnum) {
        slot = SlotTypeConverter.toSlotIndex(cardSlotTypeEnum);
    }

    @Override
    public int reset(CardTypeEnum cardTypeEnum) {
        // The 0xffff start value makes any card type that reaches default leave status nonzero, so
        // the check at the end returns -1 with no driver call.
        int status = 0xffff;
        // Switching on an enum dereferences it, so a null card type throws NullPointerException
        // here. The same holds for every method below that switches on the entity's card type.
        switch (cardTypeEnum) {
            // AT24Cxx types return -2 before any driver call. This lets callers tell "no reset for
            // this type" apart from -1, which means a driver failure.
            case AT24C01:
            case AT24C02:
            case AT24C04:
            case AT24C08:
            case AT24C16:
            case AT24C32:
            case AT24C64:
                return -2;
            case SLE4428:
                status = Ddi.ddi_iccpsam_ioctl_sle4428_reset();
                break;
            case SLE4442:
                status = Ddi.ddi_iccpsam_ioctl_sle4442_reset();
                break;
            case AT88SC153:
                // AT88SC153 and AT88SC1608 share one AT88SCXX reset call and differ only in its
                // byte argument, 0x00 or 0x01. The same two cards use type codes 0x01 and 0x02 in
                // read, write, verify, readEC and updateEC, so these values are not
                // interchangeable.
                status = Ddi.ddi_iccpsam_ioctl_AT88SCXX_reset((byte) 0x00);
                break;
            case AT88SC1608:
                status = Ddi.ddi_iccpsam_ioctl_AT88SCXX_reset((byte) 0x01);
                break;
            // AT88SC101 and AT88SC102 fall through to the IS23SC1604 reset. It takes no type
            // argument, so all three cards are reset the same way.
            case AT88SC101:
            case AT88SC102:
            case IS23SC1604:
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_reset();
                break;
            default:
                break;
        }

        // Collapses any nonzero driver code to -1, so the caller never sees the driver's own error
        // value.
        if (status != 0)
            return -1;
        else
            return 0;
    }

    /**
     * Takes no card type and makes one memory-card power-off call whatever was reset or read
     * before. The driver's return value is dropped, so callers cannot see a failure.
     */
    @Override
    public void powerOff() {
        Ddi.ddi_iccpsam_ioctl_memory_poweroff();
    }

    @Override
    public byte[] read(ReadEntity entity) {
        // status begins as the 0xffff failure sentinel. recvlen is a one-element array that serves
        // as an out parameter, where the driver stores how many bytes it actually put in recv.
        int status = 0xffff;
        byte[] recv = null;
        int[] recvlen = new int[1];
        switch (entity.getCardType()) {
            // Each case allocates recv with entity.getReadLen() bytes before filling the struct. A
            // negative length throws NegativeArraySizeException at that point, and the driver is
            // never called.
            case AT24C01:
                recv = new byte[entity.getReadLen()];
                StrAT24CXX strAT24CXX01 = new StrAT24CXX();
                strAT24CXX01.setAddr(entity.getAddress());
                // The seven AT24Cxx cases differ only in the type code, 0x00 through 0x06 in order
                // from AT24C01 to AT24C64. Address and length come from the entity, and no zone is
                // passed. write uses the same mapping.
                strAT24CXX01.setType(0x00);
                strAT24CXX01.setLe(entity.getReadLen());
                status = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(strAT24CXX01, recv, recvlen);
                break;
            case AT24C02:
                recv = new byte[entity.getReadLen()];
                StrAT24CXX strAT24CXX02 = new StrAT24CXX();
                strAT24CXX02.setAddr(entity.getAddress());
                strAT24CXX02.setType(0x01);
                strAT24CXX02.setLe(entity.getReadLen());
                status = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(strAT24CXX02, recv, recvlen);
                break;
            case AT24C04:
                recv = new byte[entity.getReadLen()];
                StrAT24CXX strAT24CXX04 = new StrAT24CXX();
                strAT24CXX04.setAddr(entity.getAddress());
                strAT24CXX04.setType(0x02);
                strAT24CXX04.setLe(entity.getReadLen());
                status = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(strAT24CXX04, recv, recvlen);
                break;
            case AT24C08:
                recv = new byte[entity.getReadLen()];
                StrAT24CXX strAT24CXX08 = new StrAT24CXX();
                strAT24CXX08.setAddr(entity.getAddress());
                strAT24CXX08.setType(0x03);
                strAT24CXX08.setLe(entity.getReadLen());
                status = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(strAT24CXX08, recv, recvlen);
                break;
            case AT24C16:
                recv = new byte[entity.getReadLen()];
                StrAT24CXX strAT24CXX16 = new StrAT24CXX();
                strAT24CXX16.setAddr(entity.getAddress());
                strAT24CXX16.setType(0x04);
                strAT24CXX16.setLe(entity.getReadLen());
                status = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(strAT24CXX16, recv, recvlen);
                break;
            case AT24C32:
                recv = new byte[entity.getReadLen()];
                StrAT24CXX strAT24CXX32 = new StrAT24CXX();
                strAT24CXX32.setAddr(entity.getAddress());
                strAT24CXX32.setType(0x05);
                strAT24CXX32.setLe(entity.getReadLen());
                status = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(strAT24CXX32, recv, recvlen);
                break;
            case AT24C64:
                recv = new byte[entity.getReadLen()];
                StrAT24CXX strAT24CXX64 = new StrAT24CXX();
                strAT24CXX64.setAddr(entity.getAddress());
                strAT24CXX64.setType(0x06);
                strAT24CXX64.setLe(entity.getReadLen());
                status = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(strAT24CXX64, recv, recvlen);
                break;
            // AT88SC101, AT88SC102 and IS23SC1604 all use the IS23SC1604 struct and read call,
            // with type codes 0x00, 0x01 and 0x02. The entity's zone goes in as zoneId.
            case AT88SC101:
                recv = new byte[entity.getReadLen()];
                StrIs23sc1604 strIs23sc1604101 = new StrIs23sc1604();
                strIs23sc1604101.setAddr(entity.getAddress());
                strIs23sc1604101.setLe(entity.getReadLen());
                strIs23sc1604101.setZoneId(entity.getZone());
                strIs23sc1604101.setType(0x00);
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_read(strIs23sc1604101, recv, recvlen);
                break;
            case AT88SC102:
                recv = new byte[entity.getReadLen()];
                StrIs23sc1604 strIs23sc1604102 = new StrIs23sc1604();
                strIs23sc1604102.setAddr(entity.getAddress());
                strIs23sc1604102.setLe(entity.getReadLen());
                strIs23sc1604102.setZoneId(entity.getZone());
                strIs23sc1604102.setType(0x01);
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_read(strIs23sc1604102, recv, recvlen);
                break;
            case IS23SC1604:
                recv = new byte[entity.getReadLen()];
                StrIs23sc1604 strIs23sc1604 = new StrIs23sc1604();
                strIs23sc1604.setAddr(entity.getAddress());
                strIs23sc1604.setLe(entity.getReadLen());
                strIs23sc1604.setZoneId(entity.getZone());
                strIs23sc1604.setType(0x02);
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_read(strIs23sc1604, recv, recvlen);
                break;
            // AT88SC153 and AT88SC1608 use the AT88SCXX struct and read call with type 0x01 and
            // 0x02. Here the zone is set through setZone, not setZoneId.
            case AT88SC153:
                recv = new byte[entity.getReadLen()];
                StrAT88CXX strAT88CXX153 = new StrAT88CXX();
                strAT88CXX153.setAddr(entity.getAddress());
                strAT88CXX153.setLe(entity.getReadLen());
                strAT88CXX153.setType(0x01);
                strAT88CXX153.setZone(entity.getZone());
                status = Ddi.ddi_iccpsam_ioctl_AT88SCXX_read(strAT88CXX153, recv, recvlen);
                break;
            case AT88SC1608:
                recv = new byte[entity.getReadLen()];
                StrAT88CXX strAT88CXX1608 = new StrAT88CXX();
                strAT88CXX1608.setAddr(entity.getAddress());
                strAT88CXX1608.setLe(entity.getReadLen());
                strAT88CXX1608.setType(0x02);
                strAT88CXX1608.setZone(entity.getZone());
                status = Ddi.ddi_iccpsam_ioctl_AT88SCXX_read(strAT88CXX1608, recv, recvlen);
                break;
            case SLE4442:
                recv = new byte[entity.getReadLen()];
                StrSle4442 strSle4442 = new StrSle4442();
                strSle4442.setAddr(entity.getAddress());
                strSle4442.setLe(entity.getReadLen());
                // For SLE4442 the entity's zone goes into the area field.
                strSle4442.setArea(entity.getZone());

                // When area is 1, the caller's address and length are replaced with 0 and 8. For
                // example, a request for addr 0x20, len 4, zone 1 asks the driver for 8 bytes from
                // address 0. recv is still sized from getReadLen(), which in that example is 4.
                if (strSle4442.getArea() == 0x01) {
                    strSle4442.setAddr(0x00);
                    strSle4442.setLe(0x08);
                }

                status = Ddi.ddi_iccpsam_ioctl_sle4442_read(strSle4442, recv, recvlen);
                break;
            case SLE4428:
                recv = new byte[entity.getReadLen()];
                StrSle4428 strSle4428 = new StrSle4428();
                strSle4428.setAddr(entity.getAddress());
                strSle4428.setLe(entity.getReadLen());
                // For SLE4428 the zone value fills the protect field. There is no special case
                // like the SLE4442 area override.
                strSle4428.setProtect(entity.getZone());
                status = Ddi.ddi_iccpsam_ioctl_sle4428_read(strSle4428, recv, recvlen);
                break;
            // An unlisted card type returns null at once, with no driver call. Callers cannot tell
            // this apart from a failed read.
            default:
                return null;
        }
        // A nonzero status gives null. On success the buffer is cut to the count the driver
        // reported. For example, with getReadLen() of 32 and recvlen[0] of 16, a 16-byte array
        // comes back. Arrays.copyOfRange pads with zeros if recvlen[0] is larger than recv.
        if (status != 0)
            return null;
        else
            return Arrays.copyOfRange(recv, 0, recvlen[0]);//return the real data length
    }

    @Override
    public int write(WriteEntity entity) {
        // write uses the same card-type-to-struct mapping as read but needs no receive buffer. The
        // write length goes both into the struct's Le field and in as a separate argument, next to
        // the caller's data array.
        int status = 0xffff;
        switch (entity.getCardType()) {
            // The AT24Cxx type codes 0x00 to 0x06 match the ones read uses. A card written with
            // one code must be read back with the same one.
            case AT24C01:
                StrAT24CXX strAT24CXX01 = new StrAT24CXX();
                strAT24CXX01.setAddr(entity.getAddress());
                strAT24CXX01.setType(0x00);
                strAT24CXX01.setLe(entity.getWriteLen());
                status = Ddi.ddi_iccpsam_ioctl_AT24CXX_write(strAT24CXX01, entity.getWriteData(), entity.getWriteLen());
                break;
            case AT24C02:
                StrAT24CXX strAT24CXX02 = new StrAT24CXX();
                strAT24CXX02.setAddr(entity.getAddress());
                strAT24CXX02.setType(0x01);
                strAT24CXX02.setLe(entity.getWriteLen());
                status = Ddi.ddi_iccpsam_ioctl_AT24CXX_write(strAT24CXX02, entity.getWriteData(), entity.getWriteLen());
                break;
            case AT24C04:
                StrAT24CXX strAT24CXX04 = new StrAT24CXX();
                strAT24CXX04.setAddr(entity.getAddress());
                strAT24CXX04.setType(0x02);
                strAT24CXX04.setLe(entity.getWriteLen());
                status = Ddi.ddi_iccpsam_ioctl_AT24CXX_write(strAT24CXX04, entity.getWriteData(), entity.getWriteLen());
                break;
            case AT24C08:
                StrAT24CXX strAT24CXX08 = new StrAT24CXX();
                strAT24CXX08.setAddr(entity.getAddress());
                strAT24CXX08.setType(0x03);
                strAT24CXX08.setLe(entity.getWriteLen());
                status = Ddi.ddi_iccpsam_ioctl_AT24CXX_write(strAT24CXX08, entity.getWriteData(), entity.getWriteLen());
                break;
            case AT24C16:
                StrAT24CXX strAT24CXX16 = new StrAT24CXX();
                strAT24CXX16.setAddr(entity.getAddress());
                strAT24CXX16.setType(0x04);
                strAT24CXX16.setLe(entity.getWriteLen());
                status = Ddi.ddi_iccpsam_ioctl_AT24CXX_write(strAT24CXX16, entity.getWriteData(), entity.getWriteLen());
                break;
            case AT24C32:
                StrAT24CXX strAT24CXX32 = new StrAT24CXX();
                strAT24CXX32.setAddr(entity.getAddress());
                strAT24CXX32.setType(0x05);
                strAT24CXX32.setLe(entity.getWriteLen());
                status = Ddi.ddi_iccpsam_ioctl_AT24CXX_write(strAT24CXX32, entity.getWriteData(), entity.getWriteLen());
                break;
            case AT24C64:
                StrAT24CXX strAT24CXX64 = new StrAT24CXX();
                strAT24CXX64.setAddr(entity.getAddress());
                strAT24CXX64.setType(0x06);
                strAT24CXX64.setLe(entity.getWriteLen());
                status = Ddi.ddi_iccpsam_ioctl_AT24CXX_write(strAT24CXX64, entity.getWriteData(), entity.getWriteLen());
                break;
            // The zone and type mapping matches read: IS23SC1604-family types use zoneId and codes
            // 0x00/0x01/0x02, and AT88SC153/1608 use setZone and codes 0x01/0x02.
            case AT88SC101:
                StrIs23sc1604 strIs23sc1604101 = new StrIs23sc1604();
                strIs23sc1604101.setAddr(entity.getAddress());
                strIs23sc1604101.setLe(entity.getWriteLen());
                strIs23sc1604101.setZoneId(entity.getZone());
                strIs23sc1604101.setType(0x00);
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_write(strIs23sc1604101, entity.getWriteData(), entity.getWriteLen());
                break;
            case AT88SC102:
                StrIs23sc1604 strIs23sc1604102 = new StrIs23sc1604();
                strIs23sc1604102.setAddr(entity.getAddress());
                strIs23sc1604102.setLe(entity.getWriteLen());
                strIs23sc1604102.setZoneId(entity.getZone());
                strIs23sc1604102.setType(0x01);
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_write(strIs23sc1604102, entity.getWriteData(), entity.getWriteLen());
                break;
            case IS23SC1604:
                StrIs23sc1604 strIs23sc1604 = new StrIs23sc1604();
                strIs23sc1604.setAddr(entity.getAddress());
                strIs23sc1604.setLe(entity.getWriteLen());
                strIs23sc1604.setZoneId(entity.getZone());
                strIs23sc1604.setType(0x02);
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_write(strIs23sc1604, entity.getWriteData(), entity.getWriteLen());
                break;
            case AT88SC153:
                StrAT88CXX strAT88CXX153 = new StrAT88CXX();
                strAT88CXX153.setAddr(entity.getAddress());
                strAT88CXX153.setLe(entity.getWriteLen());
                strAT88CXX153.setZone(entity.getZone());
                strAT88CXX153.setType(0x01);
                status = Ddi.ddi_iccpsam_ioctl_AT88SCXX_write(strAT88CXX153, entity.getWriteData(), entity.getWriteLen());
                break;
            case AT88SC1608:
                StrAT88CXX strAT88CXX1608 = new StrAT88CXX();
                strAT88CXX1608.setAddr(entity.getAddress());
                strAT88CXX1608.setLe(entity.getWriteLen());
                strAT88CXX1608.setZone(entity.getZone());
                strAT88CXX1608.setType(0x02);
                status = Ddi.ddi_iccpsam_ioctl_AT88SCXX_write(strAT88CXX1608, entity.getWriteData(), entity.getWriteLen());
                break;
            // Unlike read, SLE4442 write has no override for area 1. The caller's address and
            // length reach the driver unchanged whatever the zone.
            case SLE4442:
                StrSle4442 strSle4442 = new StrSle4442();
                strSle4442.setAddr(entity.getAddress());
                strSle4442.setLe(entity.getWriteLen());
                strSle4442.setArea(entity.getZone());
                status = Ddi.ddi_iccpsam_ioctl_sle4442_write(strSle4442, entity.getWriteData(), entity.getWriteLen());
                break;
            case SLE4428:
                StrSle4428 strSle4428 = new StrSle4428();
                strSle4428.setAddr(entity.getAddress());
                strSle4428.setLe(entity.getWriteLen());
                strSle4428.setProtect(entity.getZone());
                status = Ddi.ddi_iccpsam_ioctl_sle4428_write(strSle4428, entity.getWriteData(), entity.getWriteLen());
                break;
            // Unlisted types return -1 here, the same value as a driver failure, not the -2 that
            // several other methods use.
            default:
                return -1;
        }

        // Only 0 means the driver accepted the write. Any nonzero status becomes -1.
        if (status != 0)
            return -1;
        else
            return 0;
    }

    @Override
    public int earse(EraseEntity entity) {
        // Only the three types built on the IS23SC1604 struct reach the driver. The erase call
        // gets only the struct, with the erase length in its Le field, and no data array.
        int status = 0xffff;
        switch (entity.getCardType()) {
            case AT88SC101:
                StrIs23sc1604 strIs23sc1604101 = new StrIs23sc1604();
                strIs23sc1604101.setAddr(entity.getAddress());
                strIs23sc1604101.setLe(entity.getEraseLen());
                strIs23sc1604101.setZoneId(entity.getZone());
                strIs23sc1604101.setType(0x00);
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_erase(strIs23sc1604101);
                break;
            case AT88SC102:
                StrIs23sc1604 strIs23sc1604102 = new StrIs23sc1604();
                strIs23sc1604102.setAddr(entity.getAddress());
                strIs23sc1604102.setLe(entity.getEraseLen());
                strIs23sc1604102.setZoneId(entity.getZone());
                strIs23sc1604102.setType(0x01);
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_erase(strIs23sc1604102);
                break;
            case IS23SC1604:
                StrIs23sc1604 strIs23sc1604 = new StrIs23sc1604();
                strIs23sc1604.setAddr(entity.getAddress());
                strIs23sc1604.setLe(entity.getEraseLen());
                strIs23sc1604.setZoneId(entity.getZone());
                strIs23sc1604.setType(0x02);
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_erase(strIs23sc1604);
                break;
            // AT24Cxx and all other types, including AT88SC153/1608 and the SLE cards, return -2.
            // The status check below is reached only from the three erase cases above.
            case AT24C01:
            case AT24C02:
            case AT24C04:
            case AT24C08:
            case AT24C16:
            case AT24C32:
            case AT24C64:
                return -2;
            default:
                // only the IS23SC1604 family supports erasing
                return -2;

        }
        if (status != 0)
            return -1;
        else
            return 0;
    }

    @Override
    public int verify(VerifyEntity entity) {
        // On success verify returns the count the driver wrote into errcnt[0], not 0. For example,
        // status 0 with errcnt[0] of 3 returns 3. Callers must read -1 and -2 as failures and any
        // other value as that count.
        int status = 0xffff;
        int[] errcnt = new int[1];
        switch (entity.getCardType()) {
            case AT24C01:
            case AT24C02:
            case AT24C04:
            case AT24C08:
            case AT24C16:
            case AT24C32:
            case AT24C64:
                return -2;
            // The IS23SC1604-family verify struct carries the password as key, plus mode, zone and
            // the per-card type code (0x00, 0x01, 0x02).
            case AT88SC101:
                StrIs23sc1604Verify strIs23sc1604Verify101 = new StrIs23sc1604Verify();
                strIs23sc1604Verify101.setKey(entity.getPwd());
                strIs23sc1604Verify101.setMode(entity.getMode());
                strIs23sc1604Verify101.setZone(entity.getZone());
                strIs23sc1604Verify101.setType(0x00);
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_verify(strIs23sc1604Verify101, errcnt);
                break;
            case AT88SC102:
                StrIs23sc1604Verify strIs23sc1604Verify102 = new StrIs23sc1604Verify();
                strIs23sc1604Verify102.setKey(entity.getPwd());
                strIs23sc1604Verify102.setMode(entity.getMode());
                strIs23sc1604Verify102.setZone(entity.getZone());
                strIs23sc1604Verify102.setType(0x01);
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_verify(strIs23sc1604Verify102, errcnt);
                break;
            case IS23SC1604:
                StrIs23sc1604Verify strIs23sc1604Verify = new StrIs23sc1604Verify();
                strIs23sc1604Verify.setKey(entity.getPwd());
                strIs23sc1604Verify.setMode(entity.getMode());
                strIs23sc1604Verify.setZone(entity.getZone());
                strIs23sc1604Verify.setType(0x02);
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_verify(strIs23sc1604Verify, errcnt);
                break;
            // For AT88SC153/1608 the zone is narrowed to a byte and passed as the index. Zones 0
            // to 127 pass unchanged, but a zone of 300 would become 44 (300 − 256).
            case AT88SC153:
                StrAT88CXXVerify strAT88CXXVerify153 = new StrAT88CXXVerify();
                strAT88CXXVerify153.setType(0x01);
                strAT88CXXVerify153.setIndex((byte) entity.getZone());
                strAT88CXXVerify153.setMode(entity.getMode());
                strAT88CXXVerify153.setKey(entity.getPwd());
                status = Ddi.ddi_iccpsam_ioctl_AT88SCXX_verify(strAT88CXXVerify153, errcnt);
                break;
            case AT88SC1608:
                StrAT88CXXVerify strAT88CXXVerify1608 = new StrAT88CXXVerify();
                strAT88CXXVerify1608.setType(0x02);
                strAT88CXXVerify1608.setIndex((byte) entity.getZone());
                strAT88CXXVerify1608.setMode(entity.getMode());
                strAT88CXXVerify1608.setKey(entity.getPwd());
                status = Ddi.ddi_iccpsam_ioctl_AT88SCXX_verify(strAT88CXXVerify1608, errcnt);
                break;
            // The SLE cards pass only the password array. The entity's mode and zone are ignored
            // for them.
            case SLE4442:
                status = Ddi.ddi_iccpsam_ioctl_sle4442_verify(entity.getPwd(), errcnt);
                break;
            case SLE4428:
                status = Ddi.ddi_iccpsam_ioctl_sle4428_verify(entity.getPwd(), errcnt);
                break;
            // Unlisted types set status to the failure sentinel on purpose, so they end as -1
            // rather than -2.
            default:
                status = 0xffff;
                break;
        }
        // errcnt[0] is returned only when the driver reports success. On failure it is ignored
        // even if the driver filled it.
        if (status != 0)
            return -1;
        else
            return errcnt[0];
    }

    @Override
    public int readEC(ReadECEntity entity) {
        // readEC builds the same structs as verify but without a password and reads only the
        // counter. There is no default case, so any unlisted type keeps status at 0xFFFF and
        // returns -1.
        int[] errcnt = new int[1];
        int status = 0xFFFF;
        switch (entity.getCardType()) {
            case AT24C01:
            case AT24C02:
            case AT24C04:
            case AT24C08:
            case AT24C16:
            case AT24C32:
            case AT24C64:
                return -2;
            // IS23SC1604-family readec structs get the type code first, then the mode and zone
            // from the entity.
            case AT88SC101:
                StrIs23sc1604ReadRc strIs23sc1604ReadRc101 = new StrIs23sc1604ReadRc();
                strIs23sc1604ReadRc101.setType(0x00);
                strIs23sc1604ReadRc101.setMode(entity.getMode());
                strIs23sc1604ReadRc101.setZone(entity.getZone());
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_readec(strIs23sc1604ReadRc101, errcnt);
                break;
            case AT88SC102:
                StrIs23sc1604ReadRc strIs23sc1604ReadRc102 = new StrIs23sc1604ReadRc();
                strIs23sc1604ReadRc102.setType(0x01);
                strIs23sc1604ReadRc102.setMode(entity.getMode());
                strIs23sc1604ReadRc102.setZone(entity.getZone());
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_readec(strIs23sc1604ReadRc102, errcnt);
                break;
            case IS23SC1604:
                StrIs23sc1604ReadRc strIs23sc1604ReadRc = new StrIs23sc1604ReadRc();
                strIs23sc1604ReadRc.setType(0x02);
                strIs23sc1604ReadRc.setMode(entity.getMode());
                strIs23sc1604ReadRc.setZone(entity.getZone());
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_readec(strIs23sc1604ReadRc, errcnt);
                break;
            // As in verify, the AT88SC153/1608 zone is cast to a byte for the index, so values
            // above 127 wrap.
            case AT88SC153:
                StrAT88CXXReadEc strAT88CXXReadEc153 = new StrAT88CXXReadEc();
                strAT88CXXReadEc153.setType(0x01);
                strAT88CXXReadEc153.setIndex((byte) entity.getZone());
                strAT88CXXReadEc153.setMode(entity.getMode());
                status = Ddi.ddi_iccpsam_ioctl_AT88SCXX_readec(strAT88CXXReadEc153, errcnt);
                break;
            case AT88SC1608:
                StrAT88CXXReadEc strAT88CXXReadEc1608 = new StrAT88CXXReadEc();
                strAT88CXXReadEc1608.setType(0x02);
                strAT88CXXReadEc1608.setIndex((byte) entity.getZone());
                strAT88CXXReadEc1608.setMode(entity.getMode());
                status = Ddi.ddi_iccpsam_ioctl_AT88SCXX_readec(strAT88CXXReadEc1608, errcnt);
                break;
            // The SLE readec calls take only the out-parameter array. Mode and zone play no part.
            case SLE4442:
                status = Ddi.ddi_iccpsam_ioctl_sle4442_readec(errcnt);
                break;
            case SLE4428:
                status = Ddi.ddi_iccpsam_ioctl_sle4428_readec(errcnt);
                break;
        }
        // As in verify, a success returns the driver's count, and any nonzero status returns -1
        // whatever errcnt holds.
        if (status != 0)
            return -1;
        else
            return errcnt[0];
    }

    @Override
    public int updateEC(UpdateECEntity entity) {
        // updateEC fills the same verify structs as verify, with the entity's pwd as key, but
        // calls the updatesc functions. It returns only 0 or -1, never a count. With no default
        // case, unlisted types keep 0xffff and return -1.
        int status = 0xffff;
        switch (entity.getCardType()) {
            case AT24C01:
            case AT24C02:
            case AT24C04:
            case AT24C08:
            case AT24C16:
            case AT24C32:
            case AT24C64:
                return -2;
            case AT88SC101:
                StrIs23sc1604Verify strIs23sc1604Verify101 = new StrIs23sc1604Verify();
                strIs23sc1604Verify101.setKey(entity.getPwd());
                strIs23sc1604Verify101.setMode(entity.getMode());
                strIs23sc1604Verify101.setZone(entity.getZone());
                strIs23sc1604Verify101.setType(0x00);
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_updatesc(strIs23sc1604Verify101);
                break;
            case AT88SC102:
                StrIs23sc1604Verify strIs23sc1604Verify102 = new StrIs23sc1604Verify();
                strIs23sc1604Verify102.setKey(entity.getPwd());
                strIs23sc1604Verify102.setMode(entity.getMode());
                strIs23sc1604Verify102.setZone(entity.getZone());
                strIs23sc1604Verify102.setType(0x01);
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_updatesc(strIs23sc1604Verify102);
                break;
            case IS23SC1604:
                StrIs23sc1604Verify strIs23sc1604Verify = new StrIs23sc1604Verify();
                strIs23sc1604Verify.setKey(entity.getPwd());
                strIs23sc1604Verify.setMode(entity.getMode());
                strIs23sc1604Verify.setZone(entity.getZone());
                strIs23sc1604Verify.setType(0x02);
                status = Ddi.ddi_iccpsam_ioctl_IS23SC1604_updatesc(strIs23sc1604Verify);
                break;
            // AT88SC153/1608 again narrow the zone to a byte index and use type 0x01/0x02,
            // matching verify and readEC.
            case AT88SC153:
                StrAT88CXXVerify strAT88CXXVerify153 = new StrAT88CXXVerify();
                strAT88CXXVerify153.setType(0x01);
                strAT88CXXVerify153.setIndex((byte) entity.getZone());
                strAT88CXXVerify153.setMode(entity.getMode());
                strAT88CXXVerify153.setKey(entity.getPwd());
                status = Ddi.ddi_iccpsam_ioctl_AT88SCXX_updatesc(strAT88CXXVerify153);
                break;
            case AT88SC1608:
                StrAT88CXXVerify strAT88CXXVerify1608 = new StrAT88CXXVerify();
                strAT88CXXVerify1608.setType(0x02);
                strAT88CXXVerify1608.setIndex((byte) entity.getZone());
                strAT88CXXVerify1608.setMode(entity.getMode());
                strAT88CXXVerify1608.setKey(entity.getPwd());
                status = Ddi.ddi_iccpsam_ioctl_AT88SCXX_updatesc(strAT88CXXVerify1608);
                break;
            // For the SLE cards only the password array reaches the driver, as in verify.
            case SLE4442:
                status = Ddi.ddi_iccpsam_ioctl_sle4442_updatesc(entity.getPwd());
                break;
            case SLE4428:
                status = Ddi.ddi_iccpsam_ioctl_sle4428_updatesc(entity.getPwd());
                break;
        }
        // Success is reported as 0. Any nonzero driver status is reduced to -1.
        if (status != 0)
            return -1;
        else
            return 0;
    }
}
