package es.calteto.sawa.support.logging;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Función principal: Pinta el contenido de un POJO en formato texto plano.
 */
public class PlainPojoDescriptor implements PojoDescriptor {

	/**
	 * Estilo de indentación de los bloques del POJO.
	 */
	private final static short INDENTED_STYLE = 0;

	/**
	 * Estilo de pintado abreviado de una línea.
	 */
	private final static short ONELINE_STYLE = 1;

	/**
	 * Estilo actual del pintado. Por defecto <code>INDENTED_STYLE</code>.
	 */
	private short style = INDENTED_STYLE;

	/**
	 * Número de elementos máximos de un array a pintar.
	 */
	private int arrayLimit = 25;

	/**
	 * Formateador de fechas, inicialmente entrena con <code>SHORT</code> y 
	 * <code>System.Locale</code>
	 */
	private DateFormat dateFormatter = SimpleDateFormat.getDateInstance(DateFormat.SHORT);

    
    /**
     * Log de ejecución del descriptor.
     */
	private static final Log logger = LogFactory.getLog(PlainPojoDescriptor.class);

	//--------------------------------------------------
	//
	// --- CONSTRUCTORS
	//
	//--------------------------------------------------

	public PlainPojoDescriptor() {
		super();
	}

	/**
	 * Constructor directo que acepta como parámetro el estilo
	 * del descriptor.
	 *   
	 * @param style
	 */
	public PlainPojoDescriptor(short style) {
		this();
		setStyle(style);
	}


	//--------------------------------------------------
	//
	// --- PUBLIC METHODS
	//
	//--------------------------------------------------

	
	/**
	 * Describe el POJO recibido mediante una cadena de texto
	 * que se devuelve.
	 * En caso de error, devuelve un texto descriptivo del problema.
	 * 
	 * @param pojo Pojo a convertir en cadena.
	 * 
	 * @return cadena conteniendo tanto estático como valor serializado 
	 * 		   con el formato de este convertidor.
	 */
	public String describe(Object pojo) {
		try {
			// Each call starts with an empty seen-set and buffer, so the repeat check applies only
			// within one description.
			return innerDescribe(pojo, 0, new HashSet(), new StringBuffer()).toString();
		} catch (Throwable t) {
			logger.error(t);
			return t.getLocalizedMessage();
		}
	}

	/**
	 * Escribe en el stream de salida la misma descripción que devuelve <code>describe(Object)</code>.
	 * 
	 * @param pojo POJO a describir en el stream de salida recibido.
	 * @param out Recipiente de salida.
	 */
	public void describe(Object pojo, OutputStream out) throws IOException {
		out.write(describe(pojo).getBytes());
	}

	//--------------------------------------------------
	//
	// --- ACCESSOR AND MUTATOR METHODS
	//
	//--------------------------------------------------

	/**
	 * @param style The style to set.
	 */
	public void setStyle(short style) {
		this.style = style;
	}


	/**
	 * Método recursivo y privado que pinta el POJO en el buffer.
	 * 
	 * @param o			Instancia de POJO
	 * @param level		Nivel de recursividad
	 * @param describedPojos POJOs ya pintados, para evitar ciclos.
	 * @param buffer	Buffer en el cual se va pintando todo lo que se encuentra.
	 * 
	 * @return Buffer con todo el contenido del POJO de forma textual.
	 */
	private StringBuffer innerDescribe(Object o, int level, Set describedPojos, StringBuffer buffer) {
		buffer.append("[");
		if (o == null) {
			buffer.append("null");
		} else if (describedPojos.contains(o)) {
			buffer.append("@@").append(o);
		}else
		{
			// The object is registered before its properties are visited, so a property pointing
			// back to it stops at the "@@" marker.
			describedPojos.add(o);
			Class clazz = o.getClass();
	        // Arrays and collections are tested before Date and bean handling, so their elements
	        // are printed rather than their bean properties.
	        if (clazz.isArray() || Collection.class.isAssignableFrom(clazz)) {
	        	describeArray(o, level, describedPojos, buffer, clazz);
	        } else if (Date.class.isAssignableFrom(clazz)){
	        	buffer.append(o.toString());
	        	buffer.append(dateFormatter.format(o));
	        } else {
	            buffer.append(o.toString());
	            //Usamos el wrapper del core de spring como helper
	            BeanWrapper wrapper = new BeanWrapperImpl(o);
	            PropertyDescriptor[] descriptors = wrapper.getPropertyDescriptors();
	            for (int i = 0; i < descriptors.length; i++) {
	            	PropertyDescriptor pd = descriptors[i];
	                // Only properties with both a getter and a setter are printed. Read-only ones
	                // such as getClass are skipped.
	                if (pd.getReadMethod()!=null && pd.getWriteMethod()!=null) {
	                    String name = pd.getName();
	                    buffer.append(":").append(name).append("=");
	                    // This invokes the getter. An exception from it aborts the whole
	                    // description and surfaces through describe.
	                    Object value = wrapper.getPropertyValue(name);
	                    if(value == null){
	                    	buffer.append("null");
	                    }else{
	                    	innerDescribe(value, level + 1, describedPojos, buffer);
	                    }
	                } 
	            }
			}
		}
		buffer.append("]");
		return buffer;
	}

	private void describeArray(Object o, int level, Set describedPojos, StringBuffer buffer, Class clazz) {
		if (clazz.isArray()) {
		    //Vale señores estamos ante un array
		    Class arrayType = clazz.getComponentType();
		    buffer.append("@").append(arrayType.getName());
		    if (!arrayType.isPrimitive()) {
		        //No es una primitiva, es Object !
		        Object[] arr = (Object[]) o;
		        buffer.append("(").append(arr.length).append("){");
		        
		        // With arrayLimit 25, a 100-element array prints the first 26 elements, a comma
		        // after the 26th, then "...". Here i counts iterations and count drives the index.
		        for(int i = 0, count=0; count < arr.length; i++){
		        	// Object elements recurse, so each one is wrapped in [ ]. Primitive values in
		        	// the branches below are appended bare.
		        	innerDescribe(arr[count], level+1, describedPojos, buffer);
                    if ((++count) < arr.length) {
                        buffer.append(",");
                    }
                    if (i >= arrayLimit) {
                        buffer.append("...");
                        break;
                    }
		        }
		    } else if (int.class.equals(arrayType)) {
		        int[] arr = (int[]) o;
		        buffer.append("(").append(arr.length).append("){");
		        for (int i = 0, count=0; count < arr.length; i++) {
		            buffer.append(arr[count]);
		            if ((++count) < arr.length) {
		                buffer.append(",");
		            }
                    if (i >= arrayLimit) {
                        buffer.append("...");
                        break;
                    }
		        }
		    } else if (byte.class.equals(arrayType)) {
		        byte[] arr = (byte[]) o;
		        buffer.append("(").append(arr.length).append("){");
		        for (int i=0, count=0; count < arr.length; i++) {
		            buffer.append(arr[count]);
		            if ((++count) < arr.length) {
		                buffer.append(",");
		            }
                    if (i >= arrayLimit) {
                        buffer.append("...");
                        break;
                    }
		        }
		    } else if (short.class.equals(arrayType)) {
		        short[] arr = (short[]) o;
		        buffer.append("(").append(arr.length).append("){");
		        for (int i=0, count=0; count < arr.length; i++) {
		            buffer.append(arr[count]);
		            if ((++count) < arr.length) {
		                buffer.append(",");
		            }
                    if (i >= arrayLimit) {
                        buffer.append("...");
                        break;
                    }
		        }
		    } else if (boolean.class.equals(arrayType)) {
		        boolean[] arr = (boolean[]) o;
		        buffer.append("(").append(arr.length).append("){");
		        for (int i=0, count=0; count < arr.length; i++) {
		            buffer.append(arr[count]);
		            if ((++count) < arr.length) {
		                buffer.append(",");
		            }
                    if (i >= arrayLimit) {
                        buffer.append("...");
                        break;
                    }
		        }
		    } else if (double.class.equals(arrayType)) {
		        double[] arr = (double[]) o;
		        buffer.append("(").append(arr.length).append("){");
		        for (int i=0,count=0; count < arr.length; i++) {
		            buffer.append(arr[count]);
		            if ((++count) < arr.length) {
		                buffer.append(",");
		            }
                    if (i >= arrayLimit) {
                        buffer.append("...");
                        break;
                    }
		        }
		    } else if (float.class.equals(arrayType)) {
		        float[] arr = (float[]) o;
		        buffer.append("(").append(arr.length).append("){");
		        for (int i=0, count=0; count < arr.length; i++) {
		            buffer.append(arr[count]);
		            if ((++count) < arr.length) {
		                buffer.append(",");
		            }
                    if (i >= arrayLimit) {
                        buffer.append("...");
                        break;
                    }
		        }
		    } else if (long.class.equals(arrayType)) {
		        long[] arr = (long[]) o;
		        buffer.append("(").append(arr.length).append("){");
		        for (int i=0, count=0; count < arr.length; i++) {
		            buffer.append(arr[count]);
		            if ((++count) < arr.length) {
		                buffer.append(",");
		            }
                    if (i >= arrayLimit) {
                        buffer.append("...");
                        break;
                    }
		        }
		    } else if (char.class.equals(arrayType)) {
		        char[] arr = (char[]) o;
		        buffer.append("(").append(arr.length).append("){");
		        for (int i=0, count=0; count < arr.length; i++) {
		            buffer.append(arr[count]);
		            if ((++count) < arr.length) {
		                buffer.append(",");
		            }
                    if (i >= arrayLimit) {
                        buffer.append("...");
                        break;
                    }
                }
		    } else {
		        logger.warn("Primitiva de tipo no contemplado:" + arrayType.getName());
		        buffer.append("--no reconocido--");
		    }
		} else {
		    Collection collection = (Collection) o;
		    buffer.append("(").append(collection.size()).append("){");
		    //Comprobación contra nulos
		    if (collection != null) {
		        int i = 0;
		        for (Iterator iter = collection.iterator(); iter.hasNext(); ) {
					Object element = iter.next();
					innerDescribe(element, level + 1, describedPojos, buffer);
					if (iter.hasNext()) {
					    buffer.append(",");
					}
					// This is the same bound as for arrays: at most arrayLimit + 1 elements are
					// printed before "...".
					if ((++i) > arrayLimit) {
					    buffer.append("...");
					    break;
					}
				}
		    }
		    
		}
		buffer.append("}");
	}

	public int getArrayLimit() {
		return arrayLimit;
	}

	/**
	 * With a zero or negative limit, any non-empty array or collection still prints its first
	 * element, followed by "...".
	 */
	public void setArrayLimit(int arrayLimit) {
		this.arrayLimit = arrayLimit;
	}

	/**
	 * @return Returns the style.
	 */
	public short getStyle() {
		return style;
	}
}
