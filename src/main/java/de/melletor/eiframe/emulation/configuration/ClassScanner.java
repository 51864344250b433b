package de.melletor.eiframe.emulation.configuration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ClassScanner
{

	/**
	 * Returns already loaded subtypes and implementers of classType, excluding classType itself;
	 * classes not yet loaded are not found.
	 */
	public static List<Class<?>> scanForClass(Class<?> classType)
	{

		List<Class<?>> result = new ArrayList<Class<?>>();

		try
		{
			// reads the classes already loaded by the context class loader via reflection
			Field f = ClassLoader.class.getDeclaredField("classes");

			f.setAccessible(true);
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

			Vector<?> classes = (Vector<?>) f.get(classLoader);

			for (Object classElementTemp : classes)
			{

				Class<?> classElement = (Class<?>) classElementTemp;
				if (classType.isAssignableFrom(classElement) && !classType.equals(classElement))
				{
					result.add(classElement);
				}
			}

		} catch (Exception e)
		{
			// Any failure is only printed; the caller then gets an empty or partly filled list,
			// never null.
			System.out.println("Exception while scanning for Classes! " + e.getMessage());
		}
		return result;
	}
}
