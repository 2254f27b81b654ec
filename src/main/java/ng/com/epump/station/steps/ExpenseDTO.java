package ng.com.epump.station.steps;

import android.net.Uri;

import java.util.UUID;

/**
 * The expense step of the end-of-day wizard. imageUri is the picked receipt image; it stays on the
 * device and is not part of the posted summary.
 */
public class ExpenseDTO {
    private double amount;
    private String description;
    private UUID categoryId;
    private String account;
    private String paymentMode;
    private transient Uri imageUri;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategoryId(UUID categoryId) {
        this.categoryId = categoryId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }
}
