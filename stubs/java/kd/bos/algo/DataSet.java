// Stand-in for the ERP platform's row set: not the platform itself.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.orm.Values;
import kd.bos.orm.query.QueryEngine;

/**
 * An in-memory set of rows with named columns (names compared ignoring case). Each operation
 * gives a new DataSet; closing one frees nothing.
 */
public class DataSet implements Iterable<Row>, AutoCloseable {

    private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*=\\s*(\\S+)\\s*");

    private final List<String> columns;
    private final List<Object[]> rows;

    public DataSet(List<String> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    private int index(String name) {
        String wanted = name.trim();
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase(wanted)) {
                return i;
            }
        }
        return -1;
    }

    int indexOrFail(String name) {
        int index = index(name);
        if (index < 0) {
            throw new IllegalArgumentException("no column '" + name + "' in " + columns);
        }
        return index;
    }

    /** Groups by those columns; count(...) and finish() follow. */
    public Grouping groupBy(String[] fields) {
        return new Grouping(fields);
    }

    /** The rows for which "column = literal" holds (compared as Values.compare does). */
    public DataSet filter(String expression) {
        // This stub understands only a single "column = literal" condition and throws on anything
        // else. The platform's filter takes full expressions, with other operators and and/or.
        Matcher matcher = CONDITION.matcher(expression);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("unsupported DataSet filter '" + expression + "'");
        }
        int index = indexOrFail(matcher.group(1));
        List<Object[]> kept = new ArrayList<>();
        for (Object[] row : rows) {
            if (Values.compare(row[index], matcher.group(2)) == 0) {
                kept.add(row);
            }
        }
        return new DataSet(columns, kept);
    }

    /** New columns from a list such as "billid,cast(assignid as long) wfid" ("a", "a b", "a as b", "cast(a as type) b"). */
    public DataSet select(String fields) {
        List<String[]> items = QueryEngine.parseSelect(fields);
        List<String> names = new ArrayList<>();
        int[] from = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            from[i] = indexOrFail(items.get(i)[0]);
            names.add(items.get(i)[2]);
        }
        List<Object[]> selected = new ArrayList<>();
        for (Object[] row : rows) {
            Object[] out = new Object[items.size()];
            for (int i = 0; i < out.length; i++) {
                String cast = items.get(i)[1];
                out[i] = cast == null ? row[from[i]] : cast(cast, row[from[i]]);
            }
            selected.add(out);
        }
        return new DataSet(names, selected);
    }

    /** A value cast to a schema kind; a value that is no number casts to null. */
    private static Object cast(String kind, Object value) {
        try {
            return Values.toKind(kind, value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Joins with another set (an inner join, the one JoinType); on(...), select(...) and finish() follow. */
    public Join join(DataSet other, JoinType type) {
        return new Join(this, other);
    }

    /** Sorted by the columns ("f" or "f desc"), null first. */
    public DataSet orderBy(String[] fields) {
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort(Values.order(fields, (row, field) -> row[indexOrFail(field)]));
        return new DataSet(columns, sorted);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(row -> new Row(this, row)).iterator();
    }

    @Override
    public void close() {
    }

    /** The result of groupBy: one row per distinct key, with the count of its rows. */
    public class Grouping {
        private final String[] fields;
        private String count;

        Grouping(String[] fields) {
            this.fields = fields;
        }

        /** Names the column holding the number of rows of each group. */
        public Grouping count(String name) {
            count = name;
            return this;
        }

        public DataSet finish() {
            int[] from = new int[fields.length];
            for (int i = 0; i < fields.length; i++) {
                from[i] = indexOrFail(fields[i]);
            }
            Map<List<Object>, long[]> groups = new LinkedHashMap<>();
            for (Object[] row : rows) {
                List<Object> key = new ArrayList<>();
                for (int index : from) {
                    key.add(row[index]);
                }
                groups.computeIfAbsent(key, k -> new long[1])[0]++;
            }
            List<String> names = new ArrayList<>(Arrays.asList(fields));
            names.add(count);
            List<Object[]> grouped = new ArrayList<>();
            for (Map.Entry<List<Object>, long[]> group : groups.entrySet()) {
                List<Object> out = new ArrayList<>(group.getKey());
                out.add(group.getValue()[0]);
                grouped.add(out.toArray());
            }
            return new DataSet(names, grouped);
        }
    }

    /** The builder of a join: pairs of equal columns (left, right), the columns kept. */
    public static class Join {
        private final DataSet left;
        private final DataSet right;
        private final List<String[]> on = new ArrayList<>();
        private String[] selected;

        Join(DataSet left, DataSet right) {
            this.left = left;
            this.right = right;
        }

        /** Rows pair up when the left column equals the right one (numbers by value, else as text). */
        public Join on(String leftField, String rightField) {
            on.add(new String[]{leftField, rightField});
            return this;
        }

        /** The columns kept, looked up in the left set first, then in the right one. */
        public Join select(String[] fields) {
            this.selected = fields;
            return this;
        }

        public DataSet finish() {
            List<String> names = Arrays.asList(selected);
            int[][] from = new int[names.size()][];
            for (int i = 0; i < names.size(); i++) {
                int index = left.index(names.get(i));
                from[i] = index >= 0 ? new int[]{0, index} : new int[]{1, right.indexOrFail(names.get(i))};
            }
            int[][] keys = new int[on.size()][];
            for (int i = 0; i < on.size(); i++) {
                keys[i] = new int[]{left.indexOrFail(on.get(i)[0]), right.indexOrFail(on.get(i)[1])};
            }
            List<Object[]> joined = new ArrayList<>();
            for (Object[] l : left.rows) {
                for (Object[] r : right.rows) {
                    boolean match = true;
                    for (int[] key : keys) {
                        if (l[key[0]] == null || Values.compare(l[key[0]], r[key[1]]) != 0) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        Object[] out = new Object[names.size()];
                        for (int i = 0; i < out.length; i++) {
                            out[i] = (from[i][0] == 0 ? l : r)[from[i][1]];
                        }
                        joined.add(out);
                    }
                }
            }
            return new DataSet(names, joined);
        }
    }
}
