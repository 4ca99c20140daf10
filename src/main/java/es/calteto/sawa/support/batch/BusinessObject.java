/*
 * Callbacks a batch business object gets when a subtask starts, with its job parameters, and when
 * it is released.
 */
package es.calteto.sawa.support.batch;

import java.util.Map;

/**
 * Interface compartido por los objetos de negocio que van a ser utilizados para unitarios.
 */
public interface BusinessObject {

    public void onInitSubtrabajo(Map parametrosTrabajo);
    
    public void onReleaseSubtrabajo();
    
}
