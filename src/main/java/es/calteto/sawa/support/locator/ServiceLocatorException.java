/*
 * Unchecked exception for service locator failures; callers need not declare it, and the
 * two-argument constructor keeps the root cause so getCause can return it.
 */
package es.calteto.sawa.support.locator;

/**
 * Excepcion base, no comprobada, de los problemas del localizador de servicios.
 */
public class ServiceLocatorException extends RuntimeException {
    
    public ServiceLocatorException(String message) {
        super(message);
    }
    
    public ServiceLocatorException(String message, Throwable rootCause) {
        super(message, rootCause);
    }
    
}
