// Stand-in for the ERP platform's form data model: not the platform itself.
package kd.bos.entity.datamodel;

/** The data behind a form. The host (or a test) implements it. */
public interface IDataModel {

    /** The value of the field with this key, or null. */
    Object getValue(String key);
}
