/*
 * Tests ServiceLoggingInterceptor by wrapping SaludoServiceImpl in a Spring AOP proxy and
 * capturing every log4j event of the root logger in trazas. The interceptor picks one interface of
 * the target by name pattern and logs under that interface's name: begin and end at INFO,
 * parameters and return value at DEBUG, exceptions at WARN, and the stack trace on a separate
 * error logger. capturar and soltar attach and detach the appender around each test, so only that
 * test's events are counted.
 */
package es.calteto.sawa.support.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;

/** Sus tipos anidados no llevan "Service" en el nombre salvo SaludoService, el que detecta el patron por defecto. */
public class LoggingInterceptorTest {

	/**
	 * Has no methods; it gives the detection patterns a second interface to match.
	 */
	public interface Marca {
	}

	public interface SaludoService {
		String saludar(String nombre);
	}

	public static class SaludoServiceImpl implements Marca, SaludoService {
		/**
		 * One shared instance, so assertSame can prove the interceptor rethrows the very same
		 * exception without wrapping it.
		 */
		static final IllegalArgumentException FALLO = new IllegalArgumentException("sin nombre");

		public String saludar(String nombre) {
			if (nombre == null) {
				throw FALLO;
			}
			return "hola " + nombre;
		}
	}

	/** Appender de la prueba: guarda "logger|nivel|mensaje". */
	private final List trazas = new ArrayList();

	private final AppenderSkeleton appender = new AppenderSkeleton() {
		protected void append(LoggingEvent event) {
			// The logger name recorded here is the interface the interceptor chose, which is how
			// the tests see which interface was detected.
			trazas.add(event.getLoggerName() + "|" + event.getLevel() + "|" + event.getRenderedMessage());
		}

		public boolean requiresLayout() {
			return false;
		}

		public void close() {
		}
	};

	@Before
	public void capturar() {
		// DEBUG is needed, otherwise the parameter and return value lines would be dropped.
		Logger.getRootLogger().setLevel(Level.DEBUG);
		Logger.getRootLogger().addAppender(appender);
	}

	@After
	public void soltar() {
		Logger.getRootLogger().removeAppender(appender);
	}

	private static SaludoService proxy(ServiceLoggingInterceptor interceptor) {
		// The descriptor renders arguments and return values, giving the bracketed form such as
		// "[juan]".
		interceptor.setPojoDescriptor(new PlainPojoDescriptor());
		ProxyFactory factory = new ProxyFactory(new SaludoServiceImpl());
		factory.addAdvice(interceptor);
		return (SaludoService) factory.getProxy();
	}

	private boolean traza(String logger, Level nivel, String mensaje) {
		for (int i = 0; i < trazas.size(); i++) {
			// startsWith is used because exception messages go on with the rest of the stack trace
			// after the expected prefix.
			if (((String) trazas.get(i)).startsWith(logger + "|" + nivel + "|" + mensaje)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void llamadaRegistradaConElInterfazDeServicio() {
		assertEquals("hola juan", proxy(new ServiceLoggingInterceptor()).saludar("juan"));
		String log = SaludoService.class.getName();
		String metodo = log + ":saludar:";
		List esperadas = new ArrayList();
		esperadas.add(log + "|INFO|" + metodo + "Begin Method");
		esperadas.add(log + "|DEBUG|" + metodo + "Parameter[0]=[juan]");
		esperadas.add(log + "|DEBUG|" + metodo + "ReturnValue: [hola juan]");
		esperadas.add(log + "|INFO|" + metodo + "End Method");
		// retainAll drops every event not in the expected list; assertEquals then also checks the
		// order begin, parameter, return value, end.
		trazas.retainAll(esperadas);
		assertEquals(esperadas, trazas);
	}

	@Test
	public void excepcionRegistradaYRelanzada() {
		ServiceLoggingInterceptor interceptor = new ServiceLoggingInterceptor();
		for (int i = 0; i < 2; i++) {
			try {
				proxy(interceptor).saludar(null);
				fail();
			} catch (IllegalArgumentException e) {
				assertSame(SaludoServiceImpl.FALLO, e);
			}
			// The second pass uses a custom error logger, so the first exception's trace goes to
			// ServiceErrorsLogger and the second's to ErroresSaludo.
			interceptor.setServiceErrorLogger("ErroresSaludo");
		}
		String log = SaludoService.class.getName();
		// FALLO is created in SaludoServiceImpl's static initializer, so the first frame of its
		// stack trace names that class.
		String pila = "java.lang.IllegalArgumentException: sin nombre" + System.lineSeparator() + "\tat " + SaludoServiceImpl.class.getName();
		assertTrue(traza(log, Level.WARN, log + ":LoggerInterceptor:Exception: " + pila));
		assertTrue(traza("ServiceErrorsLogger", Level.INFO, pila));
		assertTrue(traza("ErroresSaludo", Level.INFO, pila));
	}

	@Test
	public void patronesDeDeteccionDelInterfaz() {
		ServiceLoggingInterceptor interceptor = new ServiceLoggingInterceptor();
		// "[" is not a valid regular expression; the interceptor skips it and still applies
		// ".*Marca", so logging goes under Marca rather than SaludoService.
		interceptor.setInterfaceDetectionPatterns(new String[] { "[", ".*Marca" });
		proxy(interceptor).saludar("ana");
		assertTrue(traza(Marca.class.getName(), Level.INFO, Marca.class.getName() + ":saludar:Begin Method"));

		interceptor = new ServiceLoggingInterceptor();
		interceptor.setInterfaceDetectionPatterns(new String[] { ".*Marca" });
		// A second call replaces the earlier patterns instead of adding to them; with only invalid
		// ones left, detection falls back to the default and picks SaludoService.
		interceptor.setInterfaceDetectionPatterns(new String[] { "[", "(" });
		proxy(interceptor).saludar("eva");
		assertTrue(traza(SaludoService.class.getName(), Level.INFO, SaludoService.class.getName() + ":saludar:Begin Method"));
	}
}
