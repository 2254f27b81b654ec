package com.dorvovan.oaf.apiv3.hsm;

/**
 * Stand-in for the DorvoVan smart-POS SDK's terminal unique code (vendor SDK, not served by any
 * registry): the manufacturer's ID, the terminal type, the unique code and its hardware-encrypted
 * form (hex).
 */
public class TerminalUniqueCode {
    private String manufacturerId;
    private String terminalType;
    private String uniqueCode;
    private String encryptedUniqueCode;

    public String getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(String manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getEncryptedUniqueCode() {
        return encryptedUniqueCode;
    }

    public void setEncryptedUniqueCode(String encryptedUniqueCode) {
        this.encryptedUniqueCode = encryptedUniqueCode;
    }
}
