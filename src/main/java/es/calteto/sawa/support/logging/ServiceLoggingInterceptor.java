package es.calteto.sawa.support.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Interceptor para cada uno de los servicios.
 * 
 * Función básica:
 * - Sirve para interceptar el método de un servicio sobre el cual debe ejecutarse el método 
 *   invoke(MethodInvocation invocation), parando la ejecución del método y extrayendo los parámetros
 *   que se están pasando, el método que se está ejecutando y el valor devuelto por éste.
 * - Todo esto se va volcando en el log correspondiente.
 * 
 * Función añadida:
 * Imprime el contenido de todos los pojos anyandados (en entrada y devueltos) mediante una 
 * herramienta softbase de descriptión de pojos.
 */
public class ServiceLoggingInterceptor implements MethodInterceptor {

    
	private Log logger = LogFactory.getLog(this.getClass());

	/**
	 * Instancia del helper para pintado
	 * avanzado de árboles de POJOs.
	 */
	private PojoDescriptor pojoDescriptor;

//  Patrones por defecto, preparados para servicios.
	private static Pattern[] DEFAULT_PATTERNS = new Pattern[]
	                                                             {
	    Pattern.compile(".*Service.*")
	                                                             };

	/**
	 * Conjunto actual de patrones a usar para detectar el interfaz de servicio.
	 */
	private Pattern[] patterns = DEFAULT_PATTERNS;

	/**
	 * Log especial a usar cuando se lanza una excepción.
	 */
	private Log errorLogger = LogFactory.getLog("ServiceErrorsLogger");

                                                           
	/**
	 * Cache de interfaces encontrada para no buscarla otra vez.
	 */
	private Map cache = new WeakHashMap();
    
	/**
	 * Logs entry, arguments, return value and exit of each call. Any exception is logged and then
	 * rethrown unchanged.
	 */
	public Object invoke(MethodInvocation invocation) throws Throwable {
        
		// The interface is resolved once per implementation class and then taken from the cache.
		Class targetClass = findTargetClass(invocation.getThis().getClass());
		String targetName = targetClass.getName();

		//es necesario ahora actualizar el logger.
		Log logger = LogFactory.getLog(targetClass);
		// The local logger shadows the field, so messages go to the category named after the
		// detected service interface, or after the class when none matches.
		String methodName = invocation.getMethod().getName();
	     
		if(logger.isInfoEnabled()){
			logger.info(targetName+":"+methodName+":Begin Method");
			Object[] param = invocation.getArguments();
			// Arguments are described only when both INFO and DEBUG are enabled. pojoDescriptor
			// must be set whenever DEBUG is on, since it is called here with no null check.
			if(param != null && logger.isDebugEnabled()){              
				for(int i=0;i<param.length; i++){
					if(param[i]!=null){
						logger.debug(targetName+":"+methodName+":Parameter["+i+"]="+pojoDescriptor.describe(param[i]));
					}else{
						logger.debug(targetName+":"+methodName+":Parameter["+i+"]"+" Type: "+ "null" + " Value: "+ "null");
					}
				}
			}        
		}
      
		try {
			Object returnObject = invocation.proceed();
			if (logger.isDebugEnabled()) {
				if(returnObject != null){
					logger.debug(targetName+":"+methodName+":ReturnValue: "+ pojoDescriptor.describe(returnObject));
				}else{
					logger.debug(targetName+":"+methodName+":ReturnValue: "+ "null");
				}
			}
			if (logger.isInfoEnabled()) {
				logger.info(targetName+":"+methodName+":End Method");
			}
			return returnObject;
		} catch (Throwable ex) {
			// The full stack trace is rendered to text in the platform default charset. It is
			// written twice: at WARN on the target's logger and at INFO on the error logger.
			OutputStream outStream = new ByteArrayOutputStream();
			PrintStream aux = new PrintStream(outStream);
			ex.printStackTrace(aux);
			String trace = outStream.toString();
			logger.warn(	targetName+":"+
					"LoggerInterceptor:Exception: "+
					trace
			);
			this.errorLogger.info(trace);
			// The original exception is rethrown so callers see exactly what the target threw.
			throw ex;
		}
	}

	/**
	 * Mediante cache devuelve el interface válido para esta instancia. En caso de
	 * no tener ninguno, devolver el propio objeto.
	 * @param clazz Clase de la instancia interceptada.
	 * @return Interfaz de servicio encontrado o la propia clase.
	 */
	private synchronized Class findTargetClass(Class clazz) {
		// Keys are held weakly, so implementation classes can still be unloaded. A cached result
		// stays in place even if the patterns are changed later.
		if(cache.containsKey(clazz)){
			return (Class)cache.get(clazz);
		}else{
			Class serviceInterface = innerFindServiceInterface(clazz);
			this.cache.put(clazz, serviceInterface);
			return serviceInterface;
		}
	}

	protected Class innerFindServiceInterface(Class clazz) {
		// Only interfaces declared directly by this class are checked, in declaration order, and
		// the first match wins. Interfaces inherited from superclasses are not considered.
		Class[] ifaces = clazz.getInterfaces();
		for(int i =0; i<ifaces.length; i++){
			Class candidate = ifaces[i];
			if(matches(candidate)){
				return candidate;
			}
		}
		logger.info("No se ha encontrado interfaz valido para la clase "+clazz.getName());
		
		return clazz;
	}

	/**
	 * Indica si el nombre del interfaz cumple alguno de los patrones actuales.
	 * 
	 * @param candidate Interfaz candidato.
	 * @return <code>true</code> si algún patrón coincide.
	 */
	private boolean matches(Class candidate) {
		String candidateName = candidate.getName();
		for(int i = 0; i< patterns.length; i++){
			Pattern pattern = patterns[i];
			// matches() requires the whole fully qualified name to match, which is why the default
			// pattern is wrapped in ".*".
			if( pattern.matcher(candidateName).matches()){
				return true;
			}
		}
		return false;
	}

	public PojoDescriptor getPojoDescriptor() {
		return pojoDescriptor;
	}

	public void setPojoDescriptor(PojoDescriptor pojoDescriptor) {
		this.pojoDescriptor = pojoDescriptor;
	}

	/**
	 * Establece los regexs a emplear para diferenciar un interfaz de otro.
	 * 
	 * @param stringPatterns Conjunto de patrones de reconocimiento.
	 */
	public void setInterfaceDetectionPatterns(String[] stringPatterns) {
		// A null or empty array leaves the current patterns untouched.
		if(stringPatterns != null && stringPatterns.length > 0){
			Collection newPatterns = new ArrayList(stringPatterns.length);
			for(int i=0; i< stringPatterns.length; i++){
				//Transformando desde original al objeto compilado correspondiente.
				try{
					Pattern p = Pattern.compile(stringPatterns[i]);
					if(p!= null){
						newPatterns.add(p);
					}else{
						logger.warn("No es posible compilar el regex "+stringPatterns[i]);
					}				
				}catch (Throwable t) {
					// An invalid regex is logged and skipped. If none of the given patterns
					// compile, the defaults are restored.
					logger.warn(t);
				}
			}
			//Salvando el resultado
			if(newPatterns.size()> 0){
				patterns = (Pattern[])newPatterns.toArray(new Pattern[newPatterns.size()]);
			}else{
				logger.warn("No hay patrones reconocibles, cambiando a los patrones por defecto");
				patterns = DEFAULT_PATTERNS;
			}
		}
	}

	/**
	 * @param errorLogger Nombre del log de errores a usar.
	 */
	public void setServiceErrorLogger(String errorLogger) {
		// Takes a log category name, not a Log instance.
		this.errorLogger = LogFactory.getLog(errorLogger);
	}
}
