/*
 * Public-field chart holder: product names, months, a String-keyed Object map, and start and end
 * strings.
 */
package ng.com.epump.station.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChartData {
    public List<String> ProdName;
    public HashMap<String, Object> Products;
    public List<String> Months;
    public String Start;
    public String End;
}
