/*
 * A title with a selected flag; only the flag can be set here, the title has just a getter.
 */
package ng.com.epump.station.steps;

public class RTTStateVO {
    private String title;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
