// Stand-in for the ERP platform's filter condition: not the platform itself.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/** A filter condition as stored in JSON: {@code {"filterRow":[ ...SimpleFilterRow... ]}}. */
public class FilterCondition {

    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }
}
