/*
 * Groups one day's sales: a product name, the volume sold, the date and a list of ProductSale
 * entries, each behind a plain getter and setter. VolumeSold defaults to 0 and the list to null,
 * and nothing here computes VolumeSold from the list.
 */
package ng.com.epump.station.model;

import java.util.Date;
import java.util.List;

public class ProductSalesDaily {
    private String Product;
    private double VolumeSold;
    private Date Date;
    private List<ProductSale> Products;

    public String getProduct() {
        return Product;
    }

    public void setProduct(String product) {
        this.Product = product;
    }

    public double getVolumeSold() {
        return VolumeSold;
    }

    public void setVolumeSold(double volumeSold) {
        this.VolumeSold = volumeSold;
    }

    public List<ProductSale> getProducts() {
        return Products;
    }

    public void setProducts(List<ProductSale> products) {
        this.Products = products;
    }

    public Date getDate() {
        return Date;
    }

    public void setDate(Date date) {
        this.Date = date;
    }
}
