// Stand-in for the ERP platform's entry row type: not the platform itself.
package kd.bos.entity;

/** The type of an entry, sub-entry or multi-reference row (implicit "id"; entries also "seq"). */
public class EntryType extends EntityType {

    public EntryType(String name, String tableName) {
        super(name, tableName);
    }
}
