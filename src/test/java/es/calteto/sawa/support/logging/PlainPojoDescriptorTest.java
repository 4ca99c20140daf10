/*
 * Tests how PlainPojoDescriptor renders objects as text. A bean is rendered as its toString
 * followed by its properties in alphabetical order, with nested beans rendered recursively and
 * null values shown as null. A repeated reference is shown as "@@" plus its toString, and arrays
 * and collections show their size and are cut after an element limit. The stream overload of
 * describe must write the same text that the string form returns.
 */
package es.calteto.sawa.support.logging;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class PlainPojoDescriptorTest {

	public static class Persona {
		private String nombre;
		private Date alta;
		private Persona jefe;
		/**
		 * Lets a bean refer to itself, so the cycle handling can be tested.
		 */
		private Persona yo;

		public Persona(String nombre) {
			this.nombre = nombre;
		}

		public String getNombre() { return nombre; }
		public void setNombre(String nombre) { this.nombre = nombre; }
		public Date getAlta() { return alta; }
		public void setAlta(Date alta) { this.alta = alta; }
		public Persona getJefe() { return jefe; }
		public void setJefe(Persona jefe) { this.jefe = jefe; }
		public Persona getYo() { return yo; }
		public void setYo(Persona yo) { this.yo = yo; }
		/**
		 * Read-only property: the expected text omits iniciales, so only properties with both
		 * getter and setter are listed.
		 */
		public String getIniciales() { return nombre.substring(0, 1); }

		public String toString() {
			return "Persona " + nombre;
		}
	}

	@Test
	public void beanConAnidadoNuloFechaYCiclo() throws Exception {
		Persona juan = new Persona("juan");
		juan.setAlta(new Date(0));
		juan.setJefe(new Persona("ana"));
		juan.setYo(juan);
		PlainPojoDescriptor descriptor = new PlainPojoDescriptor();

		// A date is rendered as its toString immediately followed by its short date format in the
		// default locale, so the expected text is built the same way instead of being written out.
		String fecha = juan.getAlta().toString() + DateFormat.getDateInstance(DateFormat.SHORT).format(juan.getAlta());
		String descripcion = descriptor.describe(juan);
		// The self reference under yo prints as "@@Persona juan" instead of recursing, while ana's
		// null alta, jefe and yo print as a bare null without brackets.
		assertEquals("[Persona juan:alta=[" + fecha + "]:jefe=[Persona ana:alta=null:jefe=null:nombre=[ana]:yo=null]"
				+ ":nombre=[juan]:yo=[@@Persona juan]]", descripcion);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		descriptor.describe(juan, out);
		assertEquals(descripcion, out.toString());
	}

	@Test
	public void arraysYColeccionesRecortados() {
		PlainPojoDescriptor descriptor = new PlainPojoDescriptor();
		descriptor.setArrayLimit(2);
		// With a limit of 2, four elements print as three plus "...", and the five longs below
		// print 1,2,3,...; a two-element list prints whole, with no "...".
		assertEquals("[@java.lang.String(4){[a],[b],[c],...}]", descriptor.describe(new String[] { "a", "b", "c", "d" }));
		assertEquals("[(4){[a],[b],[c],...}]", descriptor.describe(Arrays.asList(new String[] { "a", "b", "c", "d" })));
		assertEquals("[(2){[a],[b]}]", descriptor.describe(Arrays.asList(new String[] { "a", "b" })));
		// Primitive elements print without brackets; arrays show "@" and the component type before
		// the size, while collections show only the size.
		assertEquals("[@int(2){1,2}]", descriptor.describe(new int[] { 1, 2 }));
		assertEquals("[@long(5){1,2,3,...}]", descriptor.describe(new long[] { 1, 2, 3, 4, 5 }));
	}
}
