/*
 * Pairs a month label with that month's ProductSale entries. The list is returned as stored, so it
 * is null until setProducts is called.
 */
package ng.com.epump.station.model;

import java.util.List;

public class ProductSalesMonthly {
    private String Month;
    private List<ProductSale> Products;

    public List<ProductSale> getProducts() {
        return Products;
    }

    public void setProducts(List<ProductSale> products) {
        this.Products = products;
    }

    public String getMonth() {
        return Month;
    }

    public void setMonth(String month) {
        this.Month = month;
    }

}
