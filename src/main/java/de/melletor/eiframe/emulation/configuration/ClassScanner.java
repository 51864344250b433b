package de.melletor.eiframe.emulation.configuration;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class ClassScanner
{

	/**
	 * Returns the subtypes and implementers of classType found on the class path, excluding
	 * classType itself; they are loaded if not yet loaded.
	 */
	public static List<Class<?>> scanForClass(Class<?> classType)
	{

		List<Class<?>> result = new ArrayList<Class<?>>();

		try (ScanResult scanResult = new ClassGraph().enableClassInfo().scan())
		{
			// reads the class files of the class path
			if (classType.isInterface())
			{
				result.addAll(scanResult.getClassesImplementing(classType.getName()).loadClasses());
			} else
			{
				result.addAll(scanResult.getSubclasses(classType.getName()).loadClasses());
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
