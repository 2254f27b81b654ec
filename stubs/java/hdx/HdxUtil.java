package hdx;

/**
 * Stand-in for the HDX POS terminal's HdxUtil (vendor SDK, native, not served by any registry):
 * the board calls that report the printer's serial port and switch the printer's power and the
 * serial line. There is no HDX board and no HDX native library on this host.
 */
public class HdxUtil {

    /**
     * With no HDX native library there is no port to report, so this fails as the native call does
     * when its library is missing; App catches that and keeps its default port.
     */
    public static String GetPrinterPort() {
        throw new UnsatisfiedLinkError("HDX native library not available: no printer port to report");
    }

    /**
     * There is no printer to power on or off; callers ignore the result.
     */
    public static void SetPrinterPower(int on) {
    }

    /**
     * There is no serial line to switch; callers ignore the result.
     */
    public static void SwitchSerialFunction(int function) {
    }
}
