/*
 * Read-only price entry linking a product UUID and name to its current selling price as a double.
 */
package ng.com.epump.station.model;

import java.util.UUID;

public class ProductPrice {
    private UUID productId;
    private String productName;
    private double currentSellingPrice;

    public UUID getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getCurrentSellingPrice() {
        return currentSellingPrice;
    }
}
