/*
 * Error codes, each carrying a string. DEFAULT's string is the text DEFAULT.
 */
package imagescan;

public enum ErrorCode {
    EW_0800("EW0800"),
    EW_0801("EW0801"),
    EW_0820("EW0820"),
    EW_0810("EW0810"),
    DEFAULT("DEFAULT");

    public final String code;

    ErrorCode(String code) {
        this.code = code;
    }
}
