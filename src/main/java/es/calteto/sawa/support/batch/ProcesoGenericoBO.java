/*
 * Batch business object that processes one given item per call and may throw any exception.
 */
package es.calteto.sawa.support.batch;

/**
 * Interface a implementar por los objetos de negocio de los unitarios que no emplean una precarga para su proceso.
 */
public interface ProcesoGenericoBO extends BusinessObject {
    
    public void ejecutarItem(Object itemImplApl) throws Exception;
    
}
