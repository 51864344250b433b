/*
 * Reads the @ObjectAttribute-marked fields of a context object by reflection and turns their
 * values into display text. Only fields declared on the object's runtime class are scanned, not
 * those of its superclasses. Of these helpers only getAttributeNamesAndValuesAsString is public,
 * so the private ones are reached only through that entry point.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e39;

import de.melletor.eiframe.plc.cache.VariableCache;
import de.melletor.eiframe.plc.cache.VariableCacheFactory;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.AbstractContextObject;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.AttributeName;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.ObjectAttribute;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.ContentMap;
import de.melletor.eiframe.util.statemachines.simplestatemachine.ISimpleStateMachine;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ObjectManagementHelper {
	private static Logger log = Logger.getLogger(ObjectManagementHelper.class);
	/**
	 * Read once when the class is initialized, so a cache created later is not seen.
	 */
	static VariableCache variableCache = VariableCacheFactory.lastCreatedVariableCache;
	
	/**
	 * Returns the first annotated field that matches. If reading it fails, the error is logged and
	 * the search goes on. Null means no field matched, or the field itself held null.
	 */
	private static Object getAttributeValue(AttributeName attributeName, AbstractContextObject contextObject){
		Object result = null;
		
		Field[] fields = contextObject.getClass().getDeclaredFields();
		for(Field field : fields){
			ObjectAttribute annotation = field.getAnnotation(ObjectAttribute.class);
			if(annotation != null && annotation.attributeName().equals(attributeName)){
				try {
					field.setAccessible(true);
					result = field.get(contextObject);
					return result;
				} catch (Exception e) {
					log.error(e);
				}
			}
		}
		
		return result;
	}
	
	private static String getValueAsString(AttributeName attributeName, AbstractContextObject contextObject){
		String result = null;
		Object value = getAttributeValue(attributeName, contextObject);
		result = valueToString(value);

		return result;
	}
	
	/**
	 * A state machine gives its current state's name, and a null value gives the literal text
	 * "value is null". Example: a machine in state IDLE yields "IDLE".
	 */
	private static String valueToString(Object value){
		String result = null;
		
		if(value instanceof  ISimpleStateMachine){
			ISimpleStateMachine stateMachine = (ISimpleStateMachine) value;
			IState state = stateMachine.getState();
			result = state.name();
		} else if(value instanceof ContentMap){
			ContentMap contentMap = (ContentMap) value;
			result = contentMap.toString();
		} else if(value != null){
			result = value.toString();
		} else {
			result = "value is null";
		}
		
		return result;
	}
	
	/**
	 * Uses the enum's name(), which can differ from the toString text that the handler compares
	 * against.
	 */
	private static List<String> getAttributeNames(AbstractContextObject contextObject){
		List<String> result = new ArrayList<String>();
		Field[] fields = contextObject.getClass().getDeclaredFields();
		for(Field field : fields){
			ObjectAttribute anno = field.getAnnotation(ObjectAttribute.class);
			if(anno != null) {
				result.add(anno.attributeName().name());
			}
		}
		
		return result;
	}
	
	/**
	 * Fields whose value cannot be read are logged and left out. In the HashMap, two fields with
	 * the same attribute name keep only the last one read, and the map has no order.
	 */
	public static Map<String,String> getAttributeNamesAndValuesAsString(AbstractContextObject contextObject){
		Map<String,String> result = new HashMap<String,String>();
		Field[] fields = contextObject.getClass().getDeclaredFields();
		for(Field field : fields){
			ObjectAttribute anno = field.getAnnotation(ObjectAttribute.class);
			if(anno != null) {
				field.setAccessible(true);
				try {
					Object value = field.get(contextObject);
					String valueAsString = valueToString(value);
					result.put(anno.attributeName().name(), valueAsString);
				} catch (Exception e) {
					log.error(e);
				}
			}
		}
		return result;
	}

	@SuppressWarnings("unused")
	private DataItem getObjectIDAsE5Value(AbstractContextObject contextObject, AttributeName attributeName) {
		Object object = null;
		Field[] fields = contextObject.getClass().getDeclaredFields();
		for(Field field : fields){
			ObjectAttribute annotation = field.getAnnotation(ObjectAttribute.class);
			if(annotation != null && annotation.attributeName().equals(attributeName)){
				try {
					field.setAccessible(true);
					object = field.get(contextObject);
					return null;
				} catch (Exception e) {
					log.error(e);
				}
			}
		}
		
		return null;
	}
}
