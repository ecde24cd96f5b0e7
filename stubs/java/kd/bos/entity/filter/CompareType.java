// Stand-in for the ERP platform's filter compare types: not the platform itself.
package kd.bos.entity.filter;

/**
 * The compare types a filter row can name; {@link SimpleFilterRow#getCompareType()} holds the id.
 * The ids and groups are the stand-in's own, except that the module relies on "67" (equals),
 * "37" / "9" (row logic) and groups 6 / 9 (nested logic groups):
 * <pre>
 * id  group  meaning
 * 67  1      equals the first value
 * 69  1      greater than the first value
 * 37  3      row logic plus: equals one of the values (the values joined by or)
 * 9   3      row logic times: equals every value (the values joined by and)
 * 76  5      is empty: null, or an empty text
 * 90  6      nested group: every nested row holds
 * 91  9      nested group: at least one nested row holds
 * </pre>
 */
public enum CompareType {
    EQUALS("67", 1),
    GREATER("69", 1),
    ANY_OF("37", 3),
    ALL_OF("9", 3),
    IS_NULL("76", 5),
    NEST_ALL("90", 6),
    NEST_ANY("91", 9);

    private final String id;
    private final int groupId;

    CompareType(String id, int groupId) {
        this.id = id;
        this.groupId = groupId;
    }

    public String getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    /** True for the two nested logic groups, whose rows carry nested rows instead of a field. */
    public boolean isNested() {
        return groupId == 6 || groupId == 9;
    }

    /** True when the row must carry at least one value. */
    public boolean needsValue() {
        return groupId != 5 && !isNested();
    }

    /** The compare type with that id, or null when there is none. */
    public static CompareType of(String id) {
        for (CompareType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
