// Stand-in for the ERP platform's built filter: not the platform itself.
package kd.bos.entity.filter;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/** What {@link FilterBuilder} built: the rows, one QFilter for the whole condition and every field. */
public class FilterObject {

    private final List<FilterRow> filterRows;
    private final QFilter qFilter;
    private final Map<String, FilterField> allFilterFields;

    FilterObject(List<FilterRow> filterRows, QFilter qFilter, Map<String, FilterField> allFilterFields) {
        this.filterRows = filterRows;
        this.qFilter = qFilter;
        this.allFilterFields = allFilterFields;
    }

    /** The top-level rows; a nested group's rows stay inside its group row. */
    public List<FilterRow> getFilterRows() {
        return filterRows;
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    /** Every field the rows name, nested rows included, keyed by the field name as written. */
    public Map<String, FilterField> getAllFilterFields() {
        return allFilterFields;
    }
}
