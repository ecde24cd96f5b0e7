// Stand-in for the ERP platform's multilingual text contract: not the platform itself.
package kd.bos.dataentity.entity;

/** A text held per locale. */
public interface ILocaleString {

    /** The text of the current locale ("zh_CN"). */
    String getLocaleValue();
}
