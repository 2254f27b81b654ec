package com.obmelio.ddiinterface;

import com.obmelio.ddiinterface.struct.StrAT24CXX;
import com.obmelio.ddiinterface.struct.StrAT88CXX;
import com.obmelio.ddiinterface.struct.StrAT88CXXReadEc;
import com.obmelio.ddiinterface.struct.StrAT88CXXVerify;
import com.obmelio.ddiinterface.struct.StrIs23sc1604;
import com.obmelio.ddiinterface.struct.StrIs23sc1604ReadRc;
import com.obmelio.ddiinterface.struct.StrIs23sc1604Verify;
import com.obmelio.ddiinterface.struct.StrMemoryArea;
import com.obmelio.ddiinterface.struct.StrRfIdcApdu;
import com.obmelio.ddiinterface.struct.StrSle4428;
import com.obmelio.ddiinterface.struct.StrSle4442;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the card driver com.obmelio.ddiinterface.Ddi (the terminal's JNI library, vendor
 * SDK, not served by any registry). It is plain Java with no native library: a device holding the
 * cards that the host puts in its slots and the terminal's serial record, and every call works on
 * them. 0 is success and -1 failure, as the callers read them.
 * <ul>
 * <li>Contact slots, by slot number: while a slot is open its status is 1 empty and 2 with a card
 * (-1 closed); power on answers the card's ATR (its length first) and the powered card answers
 * APDUs.</li>
 * <li>Memory cards, in slot 0 once reset has powered the card: reads and writes of its memory by
 * zone (the SLE4442's area is its zone; AT24Cxx and SLE4428 cards have zone 0); its security code,
 * checked against an error counter of tries (a wrong code uses one, the right one gives them all
 * back, none left locks the code) and changed once verified; a card with a code takes writes,
 * erases and a new code only once it is verified, until it is powered off. The SLE4428's protect
 * bits and the ETU are not kept.</li>
 * <li>The RF field: while it is open its status is 1 with no card, else the status the host put
 * the card in with (2 type A, 3 type B); a card is activated in the powered field, and the active
 * card answers APDUs and the identity card command.</li>
 * <li>The serial record: for the manufacturer's code it was set for, its extension data and its
 * 8-byte encrypted code.</li>
 * </ul>
 */
public class Ddi {
    private static final int MEMORY_SLOT = 0;

    /**
     * A card as the host makes it: its ATR, its memory by zone, its security code with the tries
     * of its error counter, and its answer to an APDU (a memory card answers none).
     */
    public static class Card {
        private final byte[] atr;
        private final Map<Integer, byte[]> zones = new HashMap<>();
        private byte[] securityCode;
        private int tries;
        private int errorCounter;
        private boolean verified;
        private UnaryOperator<byte[]> answer;

        public Card(byte[] atr) {
            this.atr = atr;
        }

        public Card zone(int zone, byte[] memory) {
            zones.put(zone, memory.clone());
            return this;
        }

        public Card securityCode(byte[] code, int tries) {
            securityCode = code;
            this.tries = tries;
            errorCounter = tries;
            return this;
        }

        public Card answers(UnaryOperator<byte[]> answer) {
            this.answer = answer;
            return this;
        }

        private boolean writable() {
            return securityCode == null || verified;
        }
    }

    private static final Map<Integer, Card> cards = new ConcurrentHashMap<>();
    private static final Set<Integer> opened = ConcurrentHashMap.newKeySet();
    private static final Set<Integer> powered = ConcurrentHashMap.newKeySet();
    private static volatile Card rfCard;
    private static volatile int rfStatus;
    private static volatile boolean rfOpen;
    private static volatile boolean rfField;
    private static volatile boolean rfActive;
    private static byte[] serialFactoryCode;
    private static byte[] serialExt;
    private static byte[] serialCrypt;

    /**
     * The host puts a card in a contact slot, unpowered, or takes it out with null.
     */
    public static void putCard(int slot, Card card) {
        powered.remove(slot);
        if (card == null) {
            cards.remove(slot);
        } else {
            card.verified = false;
            cards.put(slot, card);
        }
    }

    /**
     * The host puts a card in the RF field, with the status the field reports for it (2 type A,
     * 3 type B), or takes it out with null.
     */
    public static void putRfCard(int status, Card card) {
        rfActive = false;
        rfStatus = status;
        rfCard = card;
    }

    /**
     * The terminal's serial record, read for the manufacturer's code (ASCII) it is set for.
     */
    public static void setSerialRecord(String factoryCode, byte[] ext, byte[] crypt) {
        serialFactoryCode = factoryCode.getBytes(StandardCharsets.US_ASCII);
        serialExt = ext;
        serialCrypt = crypt;
    }

    public static int ddi_iccpsam_open(int slot) {
        opened.add(slot);
        return 0;
    }

    public static int ddi_iccpsam_close(int slot) {
        opened.remove(slot);
        powered.remove(slot);
        return 0;
    }

    public static int ddi_iccpsam_get_status(int slot) {
        if (!opened.contains(slot)) return -1;
        return cards.containsKey(slot) ? 2 : 1;
    }

    public static int ddi_iccpsam_ioctl_etud(int slot, int etu) {
        return opened.contains(slot) ? 0 : -1;
    }

    public static int ddi_iccpsam_poweron(int slot, byte[] atr) {
        Card card = cards.get(slot);
        if (!opened.contains(slot) || card == null) return -1;
        atr[0] = (byte) card.atr.length;
        System.arraycopy(card.atr, 0, atr, 1, card.atr.length);
        powered.add(slot);
        return 0;
    }

    public static int ddi_iccpsam_poweroff(int slot) {
        powered.remove(slot);
        return 0;
    }

    public static int ddi_iccpsam_exchange_apdu(int slot, byte[] send, int sendLen, byte[] recv, int[] recvLen, int recvMax) {
        return exchange(powered.contains(slot) ? cards.get(slot) : null, send, sendLen, recv, recvLen, recvMax);
    }

    public static int ddi_rf_open() {
        rfOpen = true;
        return 0;
    }

    public static int ddi_rf_close() {
        rfOpen = false;
        rfField = false;
        rfActive = false;
        return 0;
    }

    /**
     * Powers the field; the card types asked for (a bit mask) are not told apart here.
     */
    public static int ddi_rf_poweron(int cardTypes) {
        rfField = rfOpen;
        return rfOpen ? 0 : -1;
    }

    public static int ddi_rf_poweroff() {
        rfField = false;
        rfActive = false;
        return 0;
    }

    public static int ddi_rf_get_status() {
        if (!rfOpen) return -1;
        return rfCard == null ? 1 : rfStatus;
    }

    public static int ddi_rf_activate() {
        rfActive = rfField && rfCard != null;
        return rfActive ? 0 : -1;
    }

    /**
     * Ends the card's activation; 0 once the card has left the field.
     */
    public static int ddi_rf_remove() {
        rfActive = false;
        return rfCard == null ? 0 : -1;
    }

    public static int ddi_rf_exchange_apdu(byte[] send, int sendLen, byte[] recv, int[] recvLen, int recvMax) {
        return exchange(rfActive ? rfCard : null, send, sendLen, recv, recvLen, recvMax);
    }

    public static int ddi_innerkey_ioctl_identity_card(StrRfIdcApdu in, StrRfIdcApdu out) {
        Card card = rfActive ? rfCard : null;
        if (card == null || card.answer == null) return -1;
        byte[] answer = card.answer.apply(Arrays.copyOf(in.getApdu(), in.getLen()));
        out.setApdu(answer);
        out.setLen(answer.length);
        return 0;
    }

    private static int exchange(Card card, byte[] send, int sendLen, byte[] recv, int[] recvLen, int recvMax) {
        if (card == null || card.answer == null) return -1;
        byte[] answer = card.answer.apply(Arrays.copyOf(send, sendLen));
        if (answer.length > recvMax) return -1;
        System.arraycopy(answer, 0, recv, 0, answer.length);
        recvLen[0] = answer.length;
        return 0;
    }

    public static int ddi_get_hw_serialno_info(byte[] factoryCode, byte[] ext, int[] extLen, byte[] crypt) {
        if (serialFactoryCode == null || !Arrays.equals(factoryCode, serialFactoryCode)) return -1;
        System.arraycopy(serialExt, 0, ext, 0, Math.min(serialExt.length, ext.length));
        extLen[0] = serialExt.length;
        System.arraycopy(serialCrypt, 0, crypt, 0, Math.min(serialCrypt.length, crypt.length));
        return 0;
    }

    // Memory cards: one set of rules for every chip family, on the card in MEMORY_SLOT.

    private static int memoryReset() {
        Card card = cards.get(MEMORY_SLOT);
        if (card == null) return -1;
        card.verified = false;
        powered.add(MEMORY_SLOT);
        return 0;
    }

    private static Card memoryCard() {
        return powered.contains(MEMORY_SLOT) ? cards.get(MEMORY_SLOT) : null;
    }

    private static byte[] zone(Card card, int zone, StrMemoryArea area) {
        byte[] memory = card == null ? null : card.zones.get(zone);
        boolean inside = memory != null && area.getAddr() >= 0 && area.getLe() >= 0 && area.getAddr() + area.getLe() <= memory.length;
        return inside ? memory : null;
    }

    private static int read(int zone, StrMemoryArea area, byte[] recv, int[] recvLen) {
        byte[] memory = zone(memoryCard(), zone, area);
        if (memory == null || area.getLe() > recv.length) return -1;
        System.arraycopy(memory, area.getAddr(), recv, 0, area.getLe());
        recvLen[0] = area.getLe();
        return 0;
    }

    private static int write(int zone, StrMemoryArea area, byte[] data, int len) {
        Card card = memoryCard();
        byte[] memory = zone(card, zone, area);
        if (memory == null || !card.writable() || len != area.getLe()) return -1;
        System.arraycopy(data, 0, memory, area.getAddr(), len);
        return 0;
    }

    private static int verify(byte[] key, int[] errCount) {
        Card card = memoryCard();
        if (card == null || card.securityCode == null || card.errorCounter == 0) return -1;
        card.verified = Arrays.equals(key, card.securityCode);
        card.errorCounter = card.verified ? card.tries : card.errorCounter - 1;
        errCount[0] = card.errorCounter;
        return card.verified ? 0 : -1;
    }

    private static int readEc(int[] errCount) {
        Card card = memoryCard();
        if (card == null || card.securityCode == null) return -1;
        errCount[0] = card.errorCounter;
        return 0;
    }

    private static int updateSc(byte[] key) {
        Card card = memoryCard();
        if (card == null || card.securityCode == null || !card.verified) return -1;
        card.securityCode = key.clone();
        return 0;
    }

    public static int ddi_iccpsam_ioctl_sle4428_reset() {
        return memoryReset();
    }

    public static int ddi_iccpsam_ioctl_sle4442_reset() {
        return memoryReset();
    }

    public static int ddi_iccpsam_ioctl_AT88SCXX_reset(int type) {
        return memoryReset();
    }

    public static int ddi_iccpsam_ioctl_IS23SC1604_reset() {
        return memoryReset();
    }

    public static int ddi_iccpsam_ioctl_memory_poweroff() {
        Card card = cards.get(MEMORY_SLOT);
        if (card != null) card.verified = false;
        powered.remove(MEMORY_SLOT);
        return 0;
    }

    public static int ddi_iccpsam_ioctl_AT24CXX_read(StrAT24CXX request, byte[] recv, int[] recvLen) {
        return read(0, request, recv, recvLen);
    }

    public static int ddi_iccpsam_ioctl_IS23SC1604_read(StrIs23sc1604 request, byte[] recv, int[] recvLen) {
        return read(request.getZoneId(), request, recv, recvLen);
    }

    public static int ddi_iccpsam_ioctl_AT88SCXX_read(StrAT88CXX request, byte[] recv, int[] recvLen) {
        return read(request.getZone(), request, recv, recvLen);
    }

    public static int ddi_iccpsam_ioctl_sle4442_read(StrSle4442 request, byte[] recv, int[] recvLen) {
        return read(request.getArea(), request, recv, recvLen);
    }

    public static int ddi_iccpsam_ioctl_sle4428_read(StrSle4428 request, byte[] recv, int[] recvLen) {
        return read(0, request, recv, recvLen);
    }

    public static int ddi_iccpsam_ioctl_AT24CXX_write(StrAT24CXX request, byte[] data, int len) {
        return write(0, request, data, len);
    }

    public static int ddi_iccpsam_ioctl_IS23SC1604_write(StrIs23sc1604 request, byte[] data, int len) {
        return write(request.getZoneId(), request, data, len);
    }

    public static int ddi_iccpsam_ioctl_AT88SCXX_write(StrAT88CXX request, byte[] data, int len) {
        return write(request.getZone(), request, data, len);
    }

    public static int ddi_iccpsam_ioctl_sle4442_write(StrSle4442 request, byte[] data, int len) {
        return write(request.getArea(), request, data, len);
    }

    public static int ddi_iccpsam_ioctl_sle4428_write(StrSle4428 request, byte[] data, int len) {
        return write(0, request, data, len);
    }

    /**
     * Erased bytes read 0xFF.
     */
    public static int ddi_iccpsam_ioctl_IS23SC1604_erase(StrIs23sc1604 request) {
        byte[] erased = new byte[Math.max(request.getLe(), 0)];
        Arrays.fill(erased, (byte) 0xFF);
        return write(request.getZoneId(), request, erased, erased.length);
    }

    public static int ddi_iccpsam_ioctl_IS23SC1604_verify(StrIs23sc1604Verify request, int[] errCount) {
        return verify(request.getKey(), errCount);
    }

    public static int ddi_iccpsam_ioctl_AT88SCXX_verify(StrAT88CXXVerify request, int[] errCount) {
        return verify(request.getKey(), errCount);
    }

    public static int ddi_iccpsam_ioctl_sle4442_verify(byte[] key, int[] errCount) {
        return verify(key, errCount);
    }

    public static int ddi_iccpsam_ioctl_sle4428_verify(byte[] key, int[] errCount) {
        return verify(key, errCount);
    }

    public static int ddi_iccpsam_ioctl_IS23SC1604_readec(StrIs23sc1604ReadRc request, int[] errCount) {
        return readEc(errCount);
    }

    public static int ddi_iccpsam_ioctl_AT88SCXX_readec(StrAT88CXXReadEc request, int[] errCount) {
        return readEc(errCount);
    }

    public static int ddi_iccpsam_ioctl_sle4442_readec(int[] errCount) {
        return readEc(errCount);
    }

    public static int ddi_iccpsam_ioctl_sle4428_readec(int[] errCount) {
        return readEc(errCount);
    }

    public static int ddi_iccpsam_ioctl_IS23SC1604_updatesc(StrIs23sc1604Verify request) {
        return updateSc(request.getKey());
    }

    public static int ddi_iccpsam_ioctl_AT88SCXX_updatesc(StrAT88CXXVerify request) {
        return updateSc(request.getKey());
    }

    public static int ddi_iccpsam_ioctl_sle4442_updatesc(byte[] key) {
        return updateSc(key);
    }

    public static int ddi_iccpsam_ioctl_sle4428_updatesc(byte[] key) {
        return updateSc(key);
    }
}
