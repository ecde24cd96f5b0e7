// Stand-in for the ERP platform's metadata categories: not the platform itself.
package kd.bos.metadata.dao;

public enum MetaCategory {
    /** Form metadata (rows of {@code bos_formmeta}). */
    Form
}
