package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject;

import de.melletor.eiframe.plc.channel.IChannel;
import de.melletor.eiframe.plc.channel.handler.IHandler;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Singleton through its single enum constant. getInstance returns the same INSTANCE.
 */
public enum ContextStore {

	INSTANCE;

	private Map<ObjectType, Map<String, AbstractContextObject>> objects = null;
	private IChannel channel;
	private static Logger log = Logger.getLogger(ContextStore.class);

	ContextStore() {
		objects = new ConcurrentHashMap<ObjectType, Map<String, AbstractContextObject>>();
	}

	public static ContextStore getInstance() {
		return INSTANCE;
	}

	/**
	 * The semi 300mm channel must be set for automatically registering handlers that were defined as listeners.
	 * @param channel
	 */
	public void setChannel(IChannel channel) {
		// A null channel is ignored. Objects added before a channel is set get no listeners, and
		// they are not wired up later.
		if (channel != null) {
			this.channel = channel;
		}
	}

	/**
	 * Returns all objects by its given type.
	 *
	 * @param objectType
	 * @return the map of objects of the requested type
	 */
	public synchronized Map<String, AbstractContextObject> getObjectsByType(ObjectType objectType) {

		// Returns null, not an empty map, for a type that was never added. The returned map is the
		// live inner map.
		return objects.get(objectType);
	}

	/**
	 * Adds an object to the context store.
	 *
	 * Accepts an object of type AbstractContextObject
	 */
	public synchronized void addObject(AbstractContextObject contextObject) {

		ObjectType type = contextObject.getObjectType();
		String id = contextObject.getObjectID();
		// Objects with a null id are logged and never stored.
		if (id == null) {
			log.error("Object id null is not allowed");
			return;
		}

		Map<String, AbstractContextObject> mapOfObjects = objects.get(type);
		if (mapOfObjects == null) {
			// The new inner map is published in objects only after the put below.
			mapOfObjects = new HashMap<String, AbstractContextObject>();
		}

		AbstractContextObject abstractContextObject = mapOfObjects.get(id);
		if (abstractContextObject != null) {
			// Index 1 of the stack trace is the frame that called addObject, so the log shows who
			// tried to add the duplicate.
			log.error("A object with this from type " + type + " with the id " + id + " does already exist\n" +
					new Exception().getStackTrace()[1]);
			return;
		}

		mapOfObjects.put(id, contextObject);
		// Listeners are registered before onContextObjectCreated, so the creation hook already
		// sees the wired handlers.
		registerListener(contextObject);

		objects.put(type, mapOfObjects);

		contextObject.onContextObjectCreated();
	}

	/**
	 * Register the event handler if the context object implements an event interface.
	 * @param contextObject
	 */
	private void registerListener(AbstractContextObject contextObject) {
		if (channel == null) {
			return;
		}
		List<IHandler> handlers = channel.getHandlers();

		// Collect annotated methods that take exactly one parameter, keyed by the parameter type
		Method []methods = contextObject.getClass().getMethods();
		Map<Class<?>,Method> methodsToRegisterListerner = new HashMap<Class<?>,Method>();
		for (Method method: methods) {
			ObjectListener annotation = method.getAnnotation(ObjectListener.class);
			if (annotation == null) {
				continue;
			}
			Class<?>[] parameterTypes = method.getParameterTypes();
			if (parameterTypes.length != 1) {
				log.error("Method " + method + " has an invalid number of modifiers");
				continue;
			}
			// If two annotated methods take the same parameter type, only the last one returned by
			// getMethods is kept.
			methodsToRegisterListerner.put(parameterTypes[0], method);
		}

		// Register listener methods for all handlers that implement the respective interface
		for (IHandler iHandler: handlers) {
			// Match handler interface implements type with context object method
			Class<?>[] interfaces = iHandler.getClass().getInterfaces();
			// Only interfaces declared directly on the handler's class are checked. Interfaces
			// from superclasses or superinterfaces are not matched.
			for (Class<?> interfaze: interfaces) {
				ObjectListener annotation = interfaze.getAnnotation(ObjectListener.class);
				if (annotation == null) {
					continue;
				}

				Method method = methodsToRegisterListerner.get(interfaze);
				if (method == null) {
					log.debug("No method found for listener " + interfaze.getSimpleName() + ", handler=" +
							iHandler.getClass().getSimpleName() + ", object=" + contextObject.getClass().getSimpleName());
					continue;
				}
				try {
					method.setAccessible(true);
					// The handler is passed as the single argument. If it fails, the error is
					// logged and the remaining handlers are still processed.
					method.invoke(contextObject, iHandler);
				}
				catch(Exception e) {
					log.error("Failed registering listener " + interfaze.getSimpleName() + ", handler=" +
							iHandler.getClass().getSimpleName() + ", object=" + contextObject.getClass().getSimpleName(), e);
					continue;
				}
			}
		}
	}

	/**
	 * Returns the object by type and id.
	 *
	 * @param objectType
	 * @param objectID
	 *
	 * @return the object found by the type and id or null if not exists.
	 */
	public synchronized AbstractContextObject getObjectsByTypeAndID(ObjectType objectType, String objectID) {

		AbstractContextObject result = null;
		Map<String, AbstractContextObject> objectsByType = getObjectsByType(objectType);
		if (objectsByType != null) {
			result = objectsByType.get(objectID);
		}
		return result;
	}

	/**
	 * Clears all objects and values stored in the context store
	 */
	public synchronized void clear() {
		// Clearing does not call onContextObjectDestroyed on the stored objects.
		Set<Map.Entry<ObjectType, Map<String, AbstractContextObject>>> set = objects.entrySet();
		for (Map.Entry<ObjectType, Map<String, AbstractContextObject>> entry: set) {
			Map<String, AbstractContextObject> map = entry.getValue();
			map.clear();
		}
		objects.clear();
	}

	public synchronized void removeObject(AbstractContextObject contextObject) {

		ObjectType type = contextObject.getObjectType();
		String id = contextObject.getObjectID();
		Map<String, AbstractContextObject> mapOfObjects = objects.get(type);
		if (mapOfObjects == null) {
			return;
		}
		// The destroyed hook runs only if the object was actually stored. An emptied inner map
		// stays in objects.
		AbstractContextObject removedContextObject = mapOfObjects.remove(id);
		if (removedContextObject != null) {
			removedContextObject.onContextObjectDestroyed();
		}
	}

	public boolean contains(ObjectType objectType, String objectID) {

		boolean result = false;
		AbstractContextObject objectsByTypeAndID = getObjectsByTypeAndID(objectType, objectID);
		if (objectsByTypeAndID != null) {
			result = true;
		}
		return result;
	}

	public synchronized boolean contains(AbstractContextObject contextObject) {

		boolean result = false;

		ObjectType type = contextObject.getObjectType();
		Map<String, AbstractContextObject> mapOfObjects = objects.get(type);
		String id = contextObject.getObjectID();
		if (mapOfObjects != null && mapOfObjects.containsKey(id)) {
			result = true;
		}
		return result;
	}
}
