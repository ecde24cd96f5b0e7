// Stand-in for the ERP platform's property contract: not the platform itself.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
