/*
 * Exchanges int frames with a serial-attached board: each value is written as one byte to the
 * shared output stream, and counted requests then poll mConst_Uart_Attib until a reply frame with
 * the same counter and command byte appears or a timeout passes. Counted frames hold three 104
 * values, a counter at index 3, a little-endian length at indices 4 and 5, then 104 and a command
 * byte at 6 and 7, the payload, and, in the frames built here, 181 and 22. Write-only commands use
 * a different fixed prefix and read no reply. Timeouts rely on two second-of-minute timers sharing
 * one Time object.
 */
package ng.com.epump.station.model;

import android.os.Build;
import android.text.format.Time;

import renrolor.BoardCmd;
import renrolor.Const_Uart_Attib;

import java.io.IOException;
import java.io.OutputStream;

public class CardServer {

    final String TAG = "cardserver";
    /**
     * Source of the one-byte frame counter: each counted send writes Frame_Count & 0xff into index
     * 3 and then increments it, so starting from 16 the counter runs 16, 17, up to 255, then 0, 1,
     * and a reply is matched against its own request's value.
     */
    int Frame_Count = 16;
    /**
     * Counter that MSR_CheckIsSwaped passes to Search_Protocol_Frame when it looks for a 0x52
     * frame.
     */
    int Msr_Count = 16;
    /**
     * Both timer pairs call setToNow on this one object and read only its seconds-of-minute field.
     */
    Time time = new Time();

    Const_Uart_Attib mConst_Uart_Attib;
    /**
     * Static, so every CardServer writes to the stream given to the most recently constructed
     * instance.
     */
    static OutputStream mOutputStream;

    /**
     * Reply timeout in whole seconds for both counted-send methods, checked through TimeIsOver.
     */
    private final int TIME1_OVER_SECOND = 5;
    private final int TIME2_OVER_SECOND = 2;

    public CardServer(Const_Uart_Attib mConst_Uart_Attib, OutputStream outputStream) {
        mOutputStream = outputStream;
        this.mConst_Uart_Attib = mConst_Uart_Attib;
    }

    /**
     * This only writes a frame and reads no reply, so it returns false only when the write fails.
     */
    public boolean MSR_Open() {
        // MSR_Open, CardReset and CardResetESAM write the same ten-value sequence except its
        // eighth value (0X0, 0X11, 0X21); none of them changes the frame counter.
        sendCmdOnly(
                27,
                35,
                35,
                67,
                77,
                67,
                67,
                0X0,
                1,
                16);
        return !lastSendFailed;
    }

    public int[] MSR_Wait_Swipe() {
        // Matches a 0x52 frame against Current_Open_Count, the counter left by the most recent
        // counted send, because MSR_Open's write-only frame does not set it; waits up to about 15
        // seconds and returns an empty array on timeout.
        return MSR_RecCmdData(mConst_Uart_Attib.Current_Open_Count);
    }

    public boolean MSR_Close() {
        // The reply, or the {0,0,0} given on timeout, is discarded, so this reports true even when
        // the board never answers.
        sendCmd_RecDataFild_With_Count(BoardCmd.CloseMsr);
        return true;
    }

    public int[] MSR_CheckIsSwaped() {
        int[] data = new int[0];
        int index = 0;
        // A single look with no waiting, unlike MSR_RecCmdData; an index of 0 or less yields the
        // empty array.
        index = mConst_Uart_Attib.Search_Protocol_Frame(Msr_Count, 0X52);
        if (index > 0) {
            data = mConst_Uart_Attib.Get_Protocol_Frame_Data_Field();
        } else {
            return data;
        }
        return data;
    }

    public String CardControlInit(int[] ps, int len) {

        // The close is written without waiting for a reply, and the 100 ms pause separates it from
        // the counted request below.
        sendCmdOnly(BoardCmd.CloseMsr);
        sleep(100);

        // Fixed counted request with command 88 at index 7; index 3 is replaced by the frame
        // counter when it is sent.
        int[] iatc_command_type = {
                104,
                104,
                104,
                0,
                2,
                0,
                104,
                88,
                4,
                0xFE,
                0x11,
                22
        };
        // On timeout the reply is {0,0,0}, which becomes a string of three NUL characters.
        int[] de = sendCmd_RecDataFild_With_Count(iatc_command_type);
        int len1 = de.length;
        StringBuilder mm = new StringBuilder();
        // reply bytes are returned as characters
        for (int a = 0; a < len1; a++) {
            mm.append(String.format("%c", (char) de[a]));
        }
        return mm.toString();
    }


    public boolean WaitCardInsert() {
        // Uses the second timer because each CardIsInsert call restarts TimeSecond inside the
        // counted send; with its own start, this loop keeps one window of just over 10 seconds,
        // polling every 5 ms, although a single unanswered poll can itself take over 5 seconds.
        Time_Check_Start2();
        do {
            if (CardIsInsert())
                return true;
            sleep(5);
        } while (!TimeIsOver2(10));
        return false;
    }

    public int[] CardReset() {
        int[] index = {0};

        sendCmdOnly(
                27,
                35,
                35,
                67,
                77,
                67,
                67,
                0X11,
                1,
                16);

        // Always {0}: nothing is read back from the board.
        return index;
    }

    public int[] CardResetESAM() {
        int[] index = {0};
        sendCmdOnly(
                27,
                35,
                35,
                67,
                77,
                67,
                67,
                0X21,
                1,
                16);

        return index;
    }

    public int[] CardApduExchangeTT2() {
        // The write-only prefix ends with 0X12 and com.length (20), and the APDU follows as a
        // separate write; the value returned is sendCmdOnly's constant {0,0,0}, not a card reply.
        int[] com = {0, 164, 4, 0, 14, 49, 80, 65, 89, 46, 83, 89, 83, 46, 68, 68, 70, 48, 49, 0};
        sendCmdOnly(
                27,
                35,
                35,
                67,
                77,
                67,
                67,
                0X12,
                com.length);

        return sendCmdOnly(com);
    }

    public int[] CardApduExchangeTT() {
        int[] com = {0, 132, 0, 0, 8};
        sendCmdOnly(
                27,
                35,
                35,
                67,
                77,
                67,
                67,
                0X12,
                com.length);
        return sendCmdOnly(com);
    }

    public int[] CardApduExchangeTTeSAM() {
        int[] com = {0, 132, 0, 0, 8};
        // Same as CardApduExchangeTT except the prefix selector 0X22 in place of 0X12.
        sendCmdOnly(
                27,
                35,
                35,
                67,
                77,
                67,
                67,
                0X22,
                com.length);
        return sendCmdOnly(com);
    }

    public int[] SecureGetStatus() {
        // Uses the special send, which also stops polling as soon as mConst_Uart_Attib reports
        // busy.
        return sendCmd_RecDataFild_With_Count_Special(BoardCmd.TampState);
    }

    public int[] SecureResetStatus() {
        return sendCmd_RecDataFild_With_Count(BoardCmd.TampReset);
    }


    public int[] CardApduExchangeSub(int[] data) {
        int[] cardApdu9 =
                {104,
                        104,
                        104,
                        0,
                        5,
                        0,
                        104,
                        85,
                        0x0,
                        0x84,
                        0x0,
                        0x0,
                        0X8,
                        181,
                        22};

        // frame header (8), payload, trailer (2)
        int[] apdu8 = new int[cardApdu9.length + data.length - 5];
        // For an n-value payload the frame has n + 10 values: for n = 5, 15 values with index 4
        // set to 5. Only the low length byte is written and index 5 keeps the template's 0, so
        // payloads are expected to be at most 255 values. Index 7 stays 85, the command the reply
        // search matches.
        System.arraycopy(cardApdu9, 0, apdu8, 0, 8);
        apdu8[4] = data.length & 0xff;
        System.arraycopy(data, 0, apdu8, 8, data.length);
        apdu8[apdu8.length - 1] = 22;
        apdu8[apdu8.length - 2] = 181;
        return sendCmd_RecDataFild_With_Count(apdu8);
    }

    public boolean CardIsInsert() {
        return CardChaneSwitch(false);
    }

    public boolean CardChaneSwitch(boolean size) {
        int[] dt;
        // true selects Switch2BigCard and false Switch2LittleCard; CardIsInsert passes false.
        if (size) dt = sendCmd_RecDataFild_With_Count(BoardCmd.Switch2BigCard);
        else dt = sendCmd_RecDataFild_With_Count(BoardCmd.Switch2LittleCard);
        // Reports true only when the first reply value is 0x33; the timeout reply {0,0,0} gives
        // false.
        return dt[0] == 0X33 ? true : false;
    }

    int apdu_count = 0;

    public int[] CardApduExchange2(int[] apdu) {
        apdu_count++;
        int[] dt = CardApduExchangeSub(apdu);
        // The 500 ms pause after the reply delays the caller before it can send another APDU.
        sleep(500);
        return dt;
    }

    private StringBuilder intArray2StringHex(int... ps) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ps.length; i++) {
            // Each value becomes a comma and two lowercase hex digits, so {0x68, 5} gives
            // ",68,05", with a leading comma.
            sb.append(String.format(",%02x", ps[i]));
        }
        return sb;
    }

    public boolean key_download(int por, int[] data, int keyInfo) {
        // The offset is por * 32: por = 3 gives 96 (0x60), sent as 0x60 then 0x00. por = 0,
        // offsets above 0x1000 (por above 128) and keys longer than 32 values are refused before
        // anything is sent.
        int block = por * 32;
        if (block > 0X1000 || keyInfo > 32 || block == 0) return false;
        int[] src = {
                104,
                104,
                104,
                0,
                5,
                0,
                104,
                87,
                0X0,
                132,
                0X00,
                0X00,
                0X08,
                181,
                22};

        // payload: offset (2 bytes), key length, 0, key data
        int[] apdu8 = new int[keyInfo + 4];
        apdu8[0] = block & 0xff;
        apdu8[1] = (block >> 8) & 0xff;
        apdu8[2] = keyInfo & 0xff;
        apdu8[3] = 0;
        // data must hold at least keyInfo values, or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(data, 0, apdu8, 4, keyInfo);

        // Assembled like CardApduExchangeSub but with command 87 at index 7: a 32-value key gives
        // a 36-value payload and a 46-value frame.
        int[] apdu9 = new int[src.length + apdu8.length - 5];
        System.arraycopy(src, 0, apdu9, 0, 8);
        apdu9[4] = apdu8.length & 0xff;
        System.arraycopy(apdu8, 0, apdu9, 8, apdu8.length);
        apdu9[apdu9.length - 1] = 22;
        apdu9[apdu9.length - 2] = 181;

        int[] dt = sendCmd_RecDataFild_With_Count(apdu9);
        // A three-value reply starting with 0 counts as failure, and this includes the {0,0,0}
        // returned on timeout or write error.
        if (dt.length == 3 && dt[0] == 0) return false;
        return true;
    }

    public int[] key_upload(int por, int[] data, int keyInfo) {
        // Same por * 32 offset as key_download, but with no range check. The payload is keyInfo +
        // 4 zeros overwritten by the offset and keyInfo, each low byte first.
        por = por * 32;
        int[] src = {
                104,
                104,
                104,
                0,
                5,
                0,
                104,
                86,
                0X0,
                132,
                0X00,
                0X00,
                0X08,
                181,
                22};
        int[] apdu8 = new int[keyInfo + 4];
        for (int i = 0; i < apdu8.length; i++) apdu8[i] = 0;
        apdu8[0] = por & 0xff;
        apdu8[1] = (por >> 8) & 0xff;
        apdu8[2] = keyInfo & 0xff;
        apdu8[3] = (keyInfo & 0XFF00) >> 8;

        int[] apdu9 = new int[src.length + apdu8.length - 5];
        // Both length bytes are set on the template before it is copied, so frame indices 4 and 5
        // carry them: keyInfo = 16 gives a 20-value payload, a 30-value frame and index 4 = 20.
        src[4] = apdu8.length & 0xff;
        src[5] = (apdu8.length & 0XFF00) >> 8;

        System.arraycopy(src, 0, apdu9, 0, 8);

        System.arraycopy(apdu8, 0, apdu9, 8, apdu8.length);
        apdu9[apdu9.length - 1] = 22;
        apdu9[apdu9.length - 2] = 181;
        return sendCmd_RecDataFild_With_Count(apdu9);
    }

    public int[] key_upload_sub(int por, int[] data, int keyInfo) {
        // Offsets step by 24 here rather than 32, so por = 2 gives 48; the payload is only the
        // four values of offset and keyInfo.
        por = por * 24;
        int[] src = {
                104,
                104,
                104,
                0,
                5,
                0,
                104,
                86,
                0X0,
                132,
                0X00,
                0X00,
                0X08,
                181,
                22};
        int[] apdu8 = new int[4];
        for (int i = 0; i < apdu8.length; i++) apdu8[i] = 0;
        apdu8[0] = por & 0xff;
        apdu8[1] = (por >> 8) & 0xff;
        apdu8[2] = keyInfo & 0xff;
        apdu8[3] = (keyInfo & 0XFF00) >> 8;

        int[] apdu9 = new int[src.length + apdu8.length - 5];
        src[4] = apdu8.length & 0xff;
        src[5] = (apdu8.length & 0XFF00) >> 8;

        System.arraycopy(src, 0, apdu9, 0, 8);

        System.arraycopy(apdu8, 0, apdu9, 8, apdu8.length);
        apdu9[apdu9.length - 1] = 22;
        apdu9[apdu9.length - 2] = 181;
        return sendCmd_RecDataFild_With_Count(apdu9);
    }

    public int[] send_apdu_and_rec_apdu(int[] apdu) {
        // Writes apdu.length into element 4 of the shared BoardCmd.CardApdu2 array, but the frame
        // sent is apdu itself, whose index 3 is replaced by the counter.
        BoardCmd.CardApdu2[4] = apdu.length;
        int[] rap = sendCmd_RecDataFild_With_Count(apdu);
        if (rap.length != 0) return rap;
        else return new int[0];
    }

    /**
     * Same send-and-poll loop as sendCmd_RecDataFild_With_Count, except it also stops when
     * mConst_Uart_Attib reports busy and does not call debug_class on timeout.
     */
    private synchronized int[] sendCmd_RecDataFild_With_Count_Special(int... com_send) {
        int index = 0;
        int[] dt = {0, 0, 0};
        Time_Check_Start();
        StringBuilder sb = new StringBuilder();
        try {
            com_send[3] = Frame_Count & 0xff;
            mConst_Uart_Attib.Current_Open_Count = Frame_Count & 0xff;
            Frame_Count++;

            // write frame to uart
            for (int i = 0; i < com_send.length; i++) {
                mOutputStream.write(com_send[i]);
                sb.append(" " + Integer.toHexString(com_send[i]));
            }

            while (true) {
                index = mConst_Uart_Attib.Search_Protocol_Frame(mConst_Uart_Attib.Current_Open_Count & 0xff, com_send[7]);

                if (index > 0) {
                    dt = mConst_Uart_Attib.Get_Protocol_Frame_Data_Field();
                    mConst_Uart_Attib.Clear_Buffer();
                    break;
                }

                if (TimeIsOver(TIME1_OVER_SECOND))
                    break;

                if (mConst_Uart_Attib.isBusy()) {
                    break;
                }

                sleep(50);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dt;
    }

    /**
     * Core counted exchange, synchronized on this instance so a second caller waits until this one
     * has a reply or has timed out. com_send must follow the counted frame layout: index 3 is
     * replaced by the counter, and index 7 is the command the reply must carry.
     */
    private synchronized int[] sendCmd_RecDataFild_With_Count(int... com_send) {
        int index = 0;
        int[] dt = {0, 0, 0};
        Time_Check_Start();
        StringBuilder sb = new StringBuilder();

        try {
            // The counter is written into the caller's array itself, so command arrays passed from
            // BoardCmd are changed in place on every send.
            com_send[3] = Frame_Count & 0xff;
            mConst_Uart_Attib.Current_Open_Count = Frame_Count & 0xff;
            Frame_Count++;

            // write frame to uart
            for (int i = 0; i < com_send.length; i++) {
                // OutputStream.write(int) sends only the low 8 bits, so each value is expected to
                // be in 0..255.
                mOutputStream.write(com_send[i]);
                sb.append(" " + Integer.toHexString(com_send[i]));
            }

            while (true) {
                // Polls every 50 ms. A match yields the reply data field and clears the receive
                // buffer so the frame cannot be matched again; otherwise {0,0,0} is returned.
                index = mConst_Uart_Attib.Search_Protocol_Frame(mConst_Uart_Attib.Current_Open_Count & 0xff, com_send[7]);
                if (index > 0) {
                    dt = mConst_Uart_Attib.Get_Protocol_Frame_Data_Field();
                    mConst_Uart_Attib.Clear_Buffer();
                    break;
                }
                // Whole-second ticks decide the timeout: TimeIsOver(5) turns true once the seconds
                // value has advanced by six, between 5 and 6 real seconds after the start.
                if (TimeIsOver(TIME1_OVER_SECOND)) {
                    mConst_Uart_Attib.debug_class();
                    break;
                }
                sleep(50);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return dt;
    }

    /**
     * Unlike the counted sends, this writes nothing, does not clear the buffer after a match,
     * polls every 31 ms for up to about 15 seconds, and returns an empty array on timeout.
     */
    private synchronized int[] MSR_RecCmdData(int len) {
        int[] dt = new int[0];
        int index = 0;
        Time_Check_Start();

        while (true) {
            index = mConst_Uart_Attib.Search_Protocol_Frame(len, 0X52);
            if (index > 0) {
                dt = mConst_Uart_Attib.Get_Protocol_Frame_Data_Field();
                break;
            }

            if (TimeIsOver(15)) {
                break;
            }

            sleep(31);
        }

        return dt;
    }

    private boolean lastSendFailed;

    /**
     * Write only: this always returns {0,0,0}; write errors are printed and recorded in
     * lastSendFailed.
     */
    private int[] sendCmdOnly(int... com_send) {
        int[] dt = {0, 0, 0};
        // Reset on each call, so it reflects only the most recent write-only send, which MSR_Open
        // reads.
        lastSendFailed = false;
        try {
            // write frame to uart
            for (int i = 0; i < com_send.length; i++)
                mOutputStream.write(com_send[i]);
        } catch (IOException e) {
            e.printStackTrace();
            lastSendFailed = true;
        }
        return dt;
    }

    int TimeSecond;

    /**
     * Records only the seconds field, so any interval measured from it must stay under a minute.
     */
    void Time_Check_Start() {
        time.setToNow();
        TimeSecond = time.second;
    }

    boolean TimeIsOver(int second) {
        time.setToNow();
        int carry = time.second;
        // Adds 60 when the minute has rolled over: a start of 58 and a current value of 3 give 63
        // - 58 = 5, not over a 5-second limit, while 4 gives 6 and returns true.
        if (carry < TimeSecond) carry += 60;
        if ((carry - TimeSecond) > second)
            return true;
        else return false;
    }

    int TimeSecond2;

    /**
     * Separate start second for WaitCardInsert, untouched by the counted sends that reset
     * TimeSecond.
     */
    void Time_Check_Start2() {
        time.setToNow();
        TimeSecond2 = time.second;
    }

    boolean TimeIsOver2(int second) {
        time.setToNow();
        int carry = time.second;
        if (carry < TimeSecond2) carry += 60;
        if ((carry - TimeSecond2) > second)
            return true;
        else return false;
    }

    /**
     * The argument goes straight to Thread.sleep and so is in milliseconds; an interrupt ends the
     * pause early and is only printed.
     */
    private void sleep(int second) {
        try {
            Thread.sleep(second);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String SecureGet_SN() {
        String serial = Build.SERIAL;
        // A serial that is empty or equals "unknown" in any letter case is replaced by a fixed
        // fallback, so callers never get an empty string.
        if (serial.isEmpty() || serial.equalsIgnoreCase("unknown"))
            serial = "hdx5567891234560";
        return serial;
    }

    public byte[] key_decrypt_des3(int len, int Tdes, byte[] IV, byte[] data) {
        byte[] bData = new byte[0];

        // Tdes == 0 needs an 8-value IV and sends command 0x60 with payload 1, data.length, len,
        // data, IV; any other Tdes sends command 0x59 with no IV. A null, empty or wrong-length IV
        // returns an empty array without touching the board. With 16 data bytes and an IV, the
        // payload is 27 values and the frame 37.
        if (Tdes == 0) {

            if (IV == null) {
                return bData;
            }

            if (IV.length != 0) {
                if (IV.length == 8) {
                    int[] data1 = new int[3 + data.length + IV.length];

                    data1[0] = 1;
                    // data.length is a single payload value, so only its low 8 bits reach the
                    // board.
                    data1[1] = data.length;
                    data1[2] = len;

                    System.arraycopy(byteArray2intArray(data), 0, data1, 3, data.length);

                    System.arraycopy(byteArray2intArray(IV), 0, data1, 3 + data.length, IV.length);


                    int[] real_data = Package_Send_Data(data1, 0x60);
                    int[] Result = sendCmd_RecDataFild_With_Count(real_data);

                    // The reply data field is narrowed to bytes; a timeout yields three zero
                    // bytes, not an empty array.
                    return intArray2byteArray(Result);
                } else
                    return bData;
            } else
                return bData;
        } else {
            int[] data1 = new int[3 + data.length];

            data1[0] = 0x01;
            data1[1] = data.length;
            data1[2] = len;

            System.arraycopy(byteArray2intArray(data), 0, data1, 3, data.length);

            int[] real_data = Package_Send_Data(data1, 0x59);
            int[] Result = sendCmd_RecDataFild_With_Count(real_data);

            return intArray2byteArray(Result);
        }
    }

    public byte[] key_encrypt_des3(int len, int Tdes, byte[] IV, byte[] data) {
        byte[] bData = new byte[0];

        if (Tdes == 0) {

            if (IV == null) {
                return bData;
            }

            if (IV.length != 0) {
                if (IV.length == 8) {
                    int[] data1 = new int[3 + data.length + IV.length];

                    // Differs from key_decrypt_des3 only in this first payload value, 0x00 instead
                    // of 1.
                    data1[0] = 0x00;
                    data1[1] = data.length;
                    data1[2] = len;

                    System.arraycopy(byteArray2intArray(data), 0, data1, 3, data.length);

                    System.arraycopy(byteArray2intArray(IV), 0, data1, 3 + data.length, IV.length);


                    int[] real_data = Package_Send_Data(data1, 0x60);
                    int[] Result = sendCmd_RecDataFild_With_Count(real_data);

                    return intArray2byteArray(Result);
                } else
                    return bData;
            } else
                return bData;
        } else {
            int[] data1 = new int[3 + data.length];

            data1[0] = 0x00;
            data1[1] = data.length;
            data1[2] = len;

            System.arraycopy(byteArray2intArray(data), 0, data1, 3, data.length);

            int[] real_data = Package_Send_Data(data1, 0x59);
            int[] Result = sendCmd_RecDataFild_With_Count(real_data);

            return intArray2byteArray(Result);
        }
    }

    public int[] Package_Send_Data(int[] data_in, int command) {
        // wraps data_in in a protocol frame: 8-byte header, payload, 2-byte trailer
        int[] cardApdu9 =
                {104,
                        104,
                        104,
                        0,
                        5,
                        0,
                        104,
                        85,
                        0x0,
                        0x84,
                        0x0,
                        0x0,
                        0X8,
                        181,
                        22};

        // For n payload values the frame has n + 10: for n = 11, 21 values with index 4 = 11,
        // index 5 = 0 and index 7 = command.
        int[] apdu8 = new int[cardApdu9.length + data_in.length - 5];

        System.arraycopy(cardApdu9, 0, apdu8, 0, 8);
        System.arraycopy(data_in, 0, apdu8, 8, data_in.length);

        apdu8[4] = data_in.length & 0xff;

        // High length byte, so here payloads above 255 values keep their full length.
        apdu8[5] = (data_in.length >> 8) & 0xff;

        apdu8[7] = command & 0xff;

        apdu8[apdu8.length - 1] = 22;
        apdu8[apdu8.length - 2] = 181;
        return apdu8;
    }

    public int[] byteArray2intArray(byte... data) {
        int[] result = new int[data.length];
        for (int index = 0; index < data.length; index++)
            result[index] = Trim(data[index]);

        return result;
    }

    public byte[] intArray2byteArray(int... data) {
        byte[] result = new byte[data.length];
        for (int index = 0; index < data.length; index++)
            result[index] = (byte) (data[index] & 0xFF);

        return result;
    }

    int Trim(byte data) {
        if (data < 0) {
            // For a negative byte this equals data & 0xFF: -2 gives 0x80 | 0x7E = 254.
            return 0x80 | (data & 0x7F);
        } else return data;
    }
}
