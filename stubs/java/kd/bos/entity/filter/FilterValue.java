// Stand-in for the ERP platform's filter value: not the platform itself.
package kd.bos.entity.filter;

/** One value of a filter row, kept as text (a JSON number or boolean reads as its text). */
public class FilterValue {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
