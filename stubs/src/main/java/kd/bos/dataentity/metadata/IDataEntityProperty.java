// Stand-in for the platform's entity property contract.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    /** The database column of the property; empty when it has none. */
    String getAlias();
}
