package com.obtatec.cloudpos.aidl.printer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Obtatec CloudPOS print item (vendor AIDL parcelable, not served by any
 * registry): one line of text with its font size, boldness and alignment, sent to the printer
 * service. The longer form also carries two flags and a line height; the callers use it for the
 * blank spacer lines (heights 20 and 40).
 */
public class PrintItemObj implements Parcelable {
    private String text;
    private int fontSize;
    private boolean isBold;
    private ALIGN align;
    private boolean flag1;
    private boolean flag2;
    private int lineHeight;

    public enum ALIGN {
        LEFT,
        CENTER
    }

    public PrintItemObj(String text, int fontSize, boolean isBold, ALIGN align) {
        this.text = text;
        this.fontSize = fontSize;
        this.isBold = isBold;
        this.align = align;
    }

    public PrintItemObj(String text, int fontSize, boolean isBold, ALIGN align, boolean flag1, boolean flag2, int lineHeight) {
        this(text, fontSize, isBold, align);
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.lineHeight = lineHeight;
    }

    private PrintItemObj(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt() != 0, ALIGN.values()[in.readInt()], in.readInt() != 0, in.readInt() != 0, in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(fontSize);
        dest.writeInt(isBold ? 1 : 0);
        dest.writeInt(align.ordinal());
        dest.writeInt(flag1 ? 1 : 0);
        dest.writeInt(flag2 ? 1 : 0);
        dest.writeInt(lineHeight);
    }

    public static final Creator<PrintItemObj> CREATOR = new Creator<PrintItemObj>() {
        @Override
        public PrintItemObj createFromParcel(Parcel in) {
            return new PrintItemObj(in);
        }

        @Override
        public PrintItemObj[] newArray(int size) {
            return new PrintItemObj[size];
        }
    };
}
