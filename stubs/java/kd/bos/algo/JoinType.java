// Stand-in for the ERP platform's join kinds: not the platform itself.
package kd.bos.algo;

public enum JoinType {
    /**
     * This stub has only INNER. The platform's JoinType also has outer kinds such as LEFT.
     */
    INNER
}
