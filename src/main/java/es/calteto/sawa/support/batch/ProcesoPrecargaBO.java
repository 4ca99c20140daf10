/*
 * Batch business object that supplies the next preloaded item on demand instead of receiving
 * items.
 */
package es.calteto.sawa.support.batch;

/**
 * Interface a implementar por los objetos de negocio de los unitarios que emplean una precarga para su proceso.
 */
public interface ProcesoPrecargaBO extends BusinessObject {
    
    public Object getNextItem();
    
}
