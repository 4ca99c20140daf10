/*
 * Tests ServiceLocator, the singleton that turns service names into objects through its
 * configuration, caches them, and can reload its configuration into a new instance. The "clientes"
 * and "tarifas" lookups return objects from AppLocator and TarifasServiceLocator; the second has
 * the shape of an Axis stub locator with a settable endpoint. Each test starts from a reloaded
 * instance, so objects cached by earlier tests are not reused.
 */
package es.calteto.sawa.support.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

public class ServiceLocatorTest {

	/** Locator de la aplicacion, con instance() estatico; cada get crea un servicio nuevo. */
	public static class AppLocator {
		private static final AppLocator INSTANCE = new AppLocator();

		public static AppLocator instance() {
			return INSTANCE;
		}

		public Object getClientes() {
			// Returns a new StringBuffer on every call, so object identity shows whether the
			// locator returned a cached object or called this method again.
			return new StringBuffer("clientes");
		}
	}

	/** Con la forma del locator que genera wsdl2java de Axis 1.4. */
	public static class TarifasServiceLocator {
		private String tarifasAddress = "http://localhost:8080/axis/services/Tarifas";

		public void setTarifasEndpointAddress(String address) {
			tarifasAddress = address;
		}

		public Object getTarifas() {
			return "stub en " + tarifasAddress;
		}
	}

	private ServiceLocator locator;

	@Before
	public void nuevoLocator() {
		ServiceLocator.getInstance().reloadConfig();
		locator = ServiceLocator.getInstance();
	}

	@Test
	public void servicioDesdeJarConCache() {
		Object clientes = locator.getService("clientes");
		assertEquals("clientes", clientes.toString());
		// Names are trimmed before lookup, so " clientes " hits the same cache entry as
		// "clientes".
		assertSame(clientes, locator.getService(" clientes "));

		locator.clearCache();
		Object otraVez = locator.getService("clientes");
		assertNotSame(clientes, otraVez);

		locator.reloadConfig();
		// reloadConfig replaces the singleton, so the old reference differs from getInstance() and
		// the new instance builds its services afresh.
		assertNotSame(locator, ServiceLocator.getInstance());
		assertNotSame(otraVez, ServiceLocator.getInstance().getService("clientes"));

		// The loader maps a service name to a DefaultServiceConfiguration whose factory receives
		// the service name and its properties; after the swap, the earlier cached object is no
		// longer returned.
		locator.setConfigLoader(nombre -> new DefaultServiceConfiguration(nombre, (servicio, propiedades) -> "de otro cargador: " + servicio));
		assertEquals("de otro cargador: clientes", locator.getService("clientes"));
	}

	@Test
	public void servicioWebConEndpointImportado() {
		// The expected address differs from tarifasAddress's default, so the locator set the
		// configured endpoint before calling getTarifas.
		assertEquals("stub en http://127.0.0.1:8080/sawa/services/Tarifas", locator.getService("tarifas"));
	}

	@Test
	public void erroresDeConfiguracionYBusqueda() {
		try {
			locator.getService("incompleto");
			fail();
		} catch (BadServiceConfiguration esperada) {
		}
		try {
			locator.getService("sinHelper");
			fail();
		} catch (BadServiceConfiguration esperada) {
			// A ClassNotFoundException cause means a class named in the configuration could not be
			// loaded.
			assertTrue(esperada.getCause() instanceof ClassNotFoundException);
		}
		try {
			locator.getService("facturas");
			fail();
		} catch (ServiceLookupException esperada) {
			// A NoSuchMethodException cause means the target class lacks the method the lookup
			// calls.
			assertTrue(esperada.getCause() instanceof NoSuchMethodException);
		}
		// Unknown, blank and null names give null rather than an exception.
		assertNull(locator.getService("noConfigurado"));
		assertNull(locator.getService("  "));
		assertNull(locator.getService(null));
	}
}
