// Stand-in for the ERP platform's entity type contract: not the platform itself.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    DataEntityPropertyCollection getProperties();
}
