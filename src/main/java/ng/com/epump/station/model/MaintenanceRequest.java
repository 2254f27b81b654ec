/*
 * Read-only maintenance request tied to a branch and a company, with a type and type name, a
 * description, a resolved flag and a list of image URLs.
 */
package ng.com.epump.station.model;

import java.util.List;
import java.util.UUID;

/**
 * images holds the image URLs.
 */
public class MaintenanceRequest {
    private UUID id;
    private UUID branchId;
    private UUID companyId;
    private String branchName;
    private String date;
    private String type;
    private String typeName;
    private String description;
    /**
     * resolved is a primitive flag, so it reads false unless filled.
     */
    private boolean resolved;
    /**
     * Stays null when never filled, and getImages returns this same list, so changing the returned
     * list changes this object.
     */
    private List<String> images;

    public UUID getId() {
        return id;
    }

    public UUID getBranchId() {
        return branchId;
    }

    public UUID getCompanyId() {
        return companyId;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isResolved() {
        return resolved;
    }

    public List<String> getImages() {
        return images;
    }
}
