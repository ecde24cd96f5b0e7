// Stand-in for the ERP platform's compare-operator names: not the platform itself.
package kd.bos.orm.query;

public final class QCP {

    public static final String equals = "=";

    private QCP() {
    }
}
