/*
 * Accumulates received bytes in a Vector and pulls protocol frames out of it. Add_Data appends one
 * byte at a time, storing it as an unsigned value from 0 to 255. Search_Protocol_Frame scans for a
 * frame whose markers, count byte and command byte match and whose declared length fits in the
 * buffer, then records its position in FrameOffset and FrameLen. Get_Protocol_Frame_Data_Field
 * reads those two fields to copy out the payload and remove the frame, so it must run only after a
 * search that returned 1. The busy flag is only stored and returned here.
 */
package renrolor;

import java.util.Vector;

public class Const_Uart_Attib {

	public Const_Uart_Attib() {

	}

	public void debug_class() {
	}

	public boolean isBusy() {
		return isBusyFlag;
	}

	public void setBusy(boolean is_busy) {
		this.isBusyFlag = is_busy;
	}

	public void Clear_Buffer_Real() {
		charBuffer = new Vector<Integer>();
	}

	public void Clear_Buffer() {
	}

	/**
	 * Maps a signed byte to its unsigned value; for example, (byte)0x96 is -106, and (-106 & 0x7F)
	 * | 0x80 gives 0x96, which is 150.
	 */
	int Trim(byte value) {
		int i_value = value;
		if (i_value < 0) {
			i_value = (i_value & 0x7F) | 0x80;
		}

		return i_value;
	}

	public void Add_Data(byte ch) {
		charBuffer.add(Trim(ch));
	}

	final int MIN_FRAME_PROCO_SIZE = 11;
	final int MAX_BUFFER_SIZE = 300;
	final int FRAME_OFFSET_DATA_FIELD = 8;
	public final int FRAME_OFFSET_CMD_FIELD = 7;
	public final int FRAME_OFFSET_LEN_FIELD = 4;
	final int FRAME_OFFSET_COUNT_FIELD = 3;

	public int[] Get_Protocol_Frame_Data_Field() {

		int readcount;

		int[] result = null;

		int[] tmparray = GetFrameFromBuffer(FrameOffset, FrameLen);
		// Removes the frame from the buffer after copying it, so later bytes shift down to
		// FrameOffset.
		rmNoUsedBufferData(FrameOffset, FrameLen);
		// The length is little-endian at offsets 4 and 5; bytes 0x03, 0x00 give 3 payload bytes,
		// copied from offset 8.
		readcount = ((tmparray[FRAME_OFFSET_LEN_FIELD + 1] << 8) | tmparray[FRAME_OFFSET_LEN_FIELD]);
		result = new int[readcount];

		System.arraycopy(tmparray, FRAME_OFFSET_DATA_FIELD, result, 0, readcount);

		return result;
	}

	void rmNoUsedBufferData(int Offset, int len) {
		for (int i = 0; i < len; i++) {
			// Removes at the same index each time, because every removal shifts the following
			// elements down by one.
			charBuffer.remove(Offset);

		}

	}

	int[] GetFrameFromBuffer(int Offset, int len) {
		int[] result = new int[len];
		for (int i = 0; i < len; i++) {
			result[i] = charBuffer.elementAt(Offset + i);
		}

		return result;
	}

	/**
	 * Checks the 0x68 markers at offsets 0 and 6 and 0x16 at the last byte; an index past the end
	 * throws and yields false.
	 */
	boolean Check_Frame_Format(int Offset, int len) {
		try {
			int headflag1 = charBuffer.elementAt(Offset);
			int headflag2 = charBuffer.elementAt(Offset + FRAME_OFFSET_CMD_FIELD - 1);
			int tailflag = charBuffer.elementAt(Offset + len - 1);

			if ((0x68 == headflag1) && (0x68 == headflag2) && (0x16 == tailflag)) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	int FrameOffset = 0;
	int FrameLen = 0;

	// search the buffer for a frame with the given count and command
	public int Search_Protocol_Frame(int count, int ins) {

		int jj, frame_head_offset, frame_len;

		final int FRAME_00_POS = FRAME_OFFSET_CMD_FIELD - 1;

		int tmp = charBuffer.size();
		// Fewer than 11 bytes cannot hold the 10 bytes of framing plus at least one payload byte.
		if (tmp < MIN_FRAME_PROCO_SIZE) {
			return 0;
		}

		tmp = charBuffer.size() - MIN_FRAME_PROCO_SIZE + 1;

		// Reading past the end throws ArrayIndexOutOfBoundsException, which the catch below turns
		// into an end of the search with 0.
		for (jj = 0; jj <= tmp; jj++) {
			try {
				// search flag
				int flag1 = charBuffer.elementAt(jj);
				int flag2 = charBuffer.elementAt(jj + FRAME_00_POS);

				int countcode = charBuffer.elementAt(jj + FRAME_OFFSET_COUNT_FIELD);

				int cmd = charBuffer.elementAt(jj + FRAME_OFFSET_CMD_FIELD);

				if ((flag1 != 0x68) || (flag2 != 0x68) || (count != countcode) || (ins != cmd)) {
					continue;
				}

				frame_head_offset = jj;

				frame_len = charBuffer.elementAt(frame_head_offset + FRAME_OFFSET_LEN_FIELD + 1); // high byte
				frame_len = frame_len << 8;
				// Total frame size is the payload length plus 10; length bytes 0x05, 0x00 give a
				// 15-byte frame.
				frame_len = (frame_len
						| charBuffer.elementAt(frame_head_offset + FRAME_OFFSET_LEN_FIELD)) + FRAME_OFFSET_DATA_FIELD + 2;

				// The frame is incomplete so far, so the scan moves on to the next start position.
				if ((frame_head_offset + frame_len) > charBuffer.size()) {
					continue;
				}

				// Check frame format
				if (Check_Frame_Format(frame_head_offset, frame_len) != true) {
					continue;
				}

				// store the parameter for search finished
				FrameOffset = frame_head_offset;
				FrameLen = frame_len;

				return 1;

			} catch (Exception e) {
				break;
			}
		}

		return 0;
	}

	Vector<Integer> charBuffer = new Vector<Integer>();

	public int Current_Open_Count = 0;

	boolean isBusyFlag = false;

}
