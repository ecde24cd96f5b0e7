// Stand-in for the ERP platform's built filter row: not the platform itself.
package kd.bos.entity.filter;

import java.util.List;

/**
 * A {@link SimpleFilterRow} after {@link FilterBuilder} resolved it. An ignored row (one the
 * builder was told to skip) counts as met; a nested group row has nested rows and no field.
 */
public class FilterRow {

    private final FilterField filterField;
    private final CompareType compareType;
    private final List<String> value;
    private final int leftBrackets;
    private final int rightBrackets;
    private final boolean or;
    private final List<FilterRow> nestedRows;
    private final boolean ignored;

    FilterRow(FilterField filterField, CompareType compareType, List<String> value, int leftBrackets,
            int rightBrackets, boolean or, List<FilterRow> nestedRows, boolean ignored) {
        this.filterField = filterField;
        this.compareType = compareType;
        this.value = value;
        this.leftBrackets = leftBrackets;
        this.rightBrackets = rightBrackets;
        this.or = or;
        this.nestedRows = nestedRows;
        this.ignored = ignored;
    }

    public FilterField getFilterField() {
        return filterField;
    }

    public CompareType getCompareType() {
        return compareType;
    }

    /** The row's values as text, in order. */
    public List<String> getValue() {
        return value;
    }

    int getLeftBrackets() {
        return leftBrackets;
    }

    int getRightBrackets() {
        return rightBrackets;
    }

    /** True when the row is joined to the next one by or. */
    boolean isOr() {
        return or;
    }

    List<FilterRow> getNestedRows() {
        return nestedRows;
    }

    boolean isIgnored() {
        return ignored;
    }
}
