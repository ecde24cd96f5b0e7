// Stand-in for the ERP platform's filter script builder: not the platform itself.
package kd.bos.entity.filter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a built filter into a formula for {@code FormulaEngine.execExcelFormula}: a JEXL expression
 * on a value map keyed by the rows' field names as written (a dotted name such as "org.number" is
 * written "org$number", the name the engine binds it to). A row's values are written by the field's
 * kind: numbers (and a reference's id) as numbers, a boolean as a boolean, dates through DATEVALUE,
 * anything else as text. An ignored row reads "true".
 */
public class FilterScriptBuilder {

    /** Element [0] is the formula of the whole filter. */
    public String[] buildFilterScript(FilterObject filterObject) {
        List<FilterRow> rows = filterObject.getFilterRows();
        StringBuilder script = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) {
            FilterRow row = rows.get(i);
            for (int j = 0; j < row.getLeftBrackets(); j++) {
                script.append('(');
            }
            script.append(rowScript(row));
            for (int j = 0; j < row.getRightBrackets(); j++) {
                script.append(')');
            }
            if (i < rows.size() - 1) {
                script.append(row.isOr() ? " || " : " && ");
            }
        }
        return new String[]{script.toString()};
    }

    private String rowScript(FilterRow row) {
        if (row.isIgnored()) {
            return "true";
        }
        CompareType type = row.getCompareType();
        if (type.isNested()) {
            List<String> parts = new ArrayList<>();
            for (FilterRow nested : row.getNestedRows()) {
                parts.add(rowScript(nested));
            }
            return "(" + String.join(type == CompareType.NEST_ALL ? " && " : " || ", parts) + ")";
        }
        FilterField field = row.getFilterField();
        String name = field.getFieldName().replace('.', '$');
        String operand = FilterBuilder.isDate(field) ? "DATEVALUE(" + name + ")" : name;
        List<String> literals = new ArrayList<>();
        for (String value : row.getValue()) {
            literals.add(literal(field, value));
        }
        String first = literals.isEmpty() ? "null" : literals.get(0);
        switch (type) {
            case EQUALS:
                return "(" + operand + " == " + first + ")";
            case GREATER:
                return "(" + operand + " > " + first + ")";
            case ANY_OF:
                return "(" + joinEquals(operand, literals, " || ") + ")";
            case ALL_OF:
                return "(" + joinEquals(operand, literals, " && ") + ")";
            case IS_NULL:
                return empty(field, name);
            default:
                throw new IllegalArgumentException("unknown compare type " + type.getId());
        }
    }

    /** Empty as QFilter's "is null" reads it: no value, a reference without id (0), an empty text. */
    private static String empty(FilterField field, String name) {
        if ("ref".equals(field.getKind())) {
            return "(" + name + " == null || " + name + " == 0)";
        }
        if (FilterBuilder.isText(field)) {
            return "(" + name + " == null || " + name + " === '')";
        }
        return "(" + name + " == null)";
    }

    private static String joinEquals(String operand, List<String> literals, String logic) {
        List<String> parts = new ArrayList<>();
        for (String literal : literals) {
            parts.add(operand + " == " + literal);
        }
        return String.join(logic, parts);
    }

    private static String literal(FilterField field, String value) {
        String kind = field.getKind();
        if (FilterBuilder.isDate(field)) {
            return "DATEVALUE(" + text(value) + ")";
        }
        if ("boolean".equals(kind)) {
            return String.valueOf("true".equalsIgnoreCase(value) || "1".equals(value));
        }
        if (!FilterBuilder.isText(field)) {
            try {
                return new BigDecimal(value.trim()).toPlainString() + "B";
            } catch (NumberFormatException e) {
                return text(value);
            }
        }
        return text(value);
    }

    /** A JEXL text literal. */
    private static String text(String value) {
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
}
