// Stand-in for the ERP platform's main entity type: not the platform itself.
package kd.bos.entity;

/** The type of an entity of a schema file (one key of kd-entities.json). */
public class MainEntityType extends EntityType {

    public MainEntityType(String name, String tableName) {
        super(name, tableName);
    }
}
