// Stand-in for the ERP platform's filter-condition row: not the platform itself.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a {@link FilterCondition} as it is stored in JSON:
 * {@code {"leftBracket":"(", "fieldName":"amount", "compareType":"69", "value":[{"value":"1000"}],
 * "rightBracket":")", "logic":"0"}}. {@code logic} joins the row to the next one ("0" and, "1" or);
 * the last row's logic is not used. A nested group row (compare type 90 or 91) names no field and
 * holds its rows in {@code nestedRows}; the group joins them all by and (90) or all by or (91), so
 * their own brackets and logic are not read.
 */
public class SimpleFilterRow {

    private String fieldName;
    private String compareType;
    private List<FilterValue> value = new ArrayList<>();
    private String leftBracket;
    private String rightBracket;
    private String logic;
    private List<SimpleFilterRow> nestedRows = new ArrayList<>();

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public List<FilterValue> getValue() {
        return value;
    }

    public void setValue(List<FilterValue> value) {
        this.value = value;
    }

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public List<SimpleFilterRow> getNestedRows() {
        return nestedRows;
    }

    public void setNestedRows(List<SimpleFilterRow> nestedRows) {
        this.nestedRows = nestedRows;
    }
}
