// Stand-in for the ERP platform's selected list rows: not the platform itself.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

/** The rows selected in a list. */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
