/*
 * Gives context objects a reflective attribute layer keyed by AttributeName. On first use, fields
 * marked with ObjectAttribute in the concrete class and its direct superclass are collected into a
 * map. setE5Attribute and getE5Attribute use that map to convert between SECS data items and field
 * values, either through a special method or by direct field access. Writes report rejections as
 * SECSErrorCode values, while reads return null on failure. Change notification is deferred:
 * callOnObjectAttributesChangedListener starts a named timer, and the registered listener is
 * called from onTimerExpired.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject;

import de.melletor.eiframe.plc.channel.secs.semi300mm.SECSErrorCode;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.AttributeName;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.ObjectAttribute;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.ObjectAttributeMap;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.session.dcp.parameter.DCPStructVariable;
import de.melletor.eiframe.util.timer.ITimerExpiredListener;
import de.melletor.eiframe.util.timer.TimerController;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

abstract public class AbstractContextObject implements ITimerExpiredListener {
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Filled lazily by initObjectAttributes the first time any attribute accessor finds it empty.
	 */
	private Map<AttributeName, ObjectAttributeMap> objAttributeMap = new HashMap<AttributeName, ObjectAttributeMap>();
	private static final String OBJECT_ATTRIBUTES_CHANGED_TIMER = "OBJECT_ATTRIBUTES_CHANGED_TIMER";
	/**
	 * Delay handed to the TimerController when the change timer is started.
	 */
	private static final int OBJECT_CHANGED_PLC_UPDATE_DELAY = 2000;
	protected TimerController timerController = new TimerController();
	/**
	 * Stays null until a listener is set; onTimerExpired then does nothing.
	 */
	private IContextObjectChangeListener contextObjectChangeListener = null;

	@ObjectAttribute(attributeName = AttributeName.ObjID, e5Type = E5Ascii.class, e5Format = "ASCII")
	private String objectID = null;
	protected static final int OBJECT_ID_SIZE = 80;
	
	@ObjectAttribute(attributeName = AttributeName.ObjType, e5Type = E5Ascii.class, e5Format = "ASCII")
	private ObjectType objectType = null;

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}
	
	/**
	 * The object ID is encoded with the US-ASCII charset, the same charset SECSErrorCode uses for
	 * its texts.
	 */
	public E5Ascii getObjectIDAsE5Value() {
		E5Ascii result = new E5Ascii(objectID, Charset.forName("US-ASCII"));
		return result;
	}
	
	public String getObjectID() {
		return objectID;
	}
	
	public void setObjectType(ObjectType objectType) {
		this.objectType = objectType;
	}
	
	public ObjectType getObjectType() {
		return objectType;
	}
	
	/**
	 * Passes createFlag as false, so attributes not marked writeable are refused.
	 */
	public Object setE5Attribute(AttributeName attributeName, DataItem dataItem) {
		return setE5Attribute(attributeName, dataItem, false);
	}

	/**
	 * The return value is either the stored value (the result of the special setter or the
	 * converted data item) or a SECSErrorCode. Callers must check its type to tell success from
	 * rejection.
	 */
	public Object setE5Attribute(AttributeName attributeName, DataItem dataItem, boolean createFlag) {
		Object result = null;
		if (objAttributeMap.isEmpty()) {
			initObjectAttributes();
		}

		ObjectAttributeMap oam = objAttributeMap.get(attributeName);

		if (oam == null) {
			log.warn(String.format(
					"Setting the attribute for the Clazz <%s> the Attribute <%s> is not valid",
					this.getClass().getSimpleName(), attributeName.toString()));
			return SECSErrorCode.UnknownAttributeName;
		}

		// With createFlag true, the writeable check is skipped, so values can be assigned to
		// read-only attributes while an object is being created.
		if (createFlag == false && !oam.isWriteable()) {
			log.warn(String.format(
					"Setting the attribute for the Clazz <%s> the Attribute <%s> is not writeable",
					this.getClass().getSimpleName(), attributeName.toString()));
			return SECSErrorCode.ReadOnlyAttribute_AccessDenied;
		}

		try {
			Method e5SetMethod = oam.getE5SetMethod();
			if (e5SetMethod != null) {
				// dieses Objekt behandelt diesen Parameter selbst
				e5SetMethod.setAccessible(true);
				result = e5SetMethod.invoke(this, new Object[] { dataItem });
			} else {
				// wandle dataItem und weise diesen direkt zu
				result = ParameterConverter.getValueFromDataItem(dataItem);

				try {
					Field field = this.getClass().getDeclaredField(
							oam.getRealAttributeName());
					field.setAccessible(true);
					field.set(this, result);
				} catch (NoSuchFieldException nsfe) {
					// Only the concrete class and its immediate superclass are searched; a field
					// declared higher up raises an exception that is logged by the general catch
					// below.
					Field field = this.getClass().getSuperclass()
							.getDeclaredField(oam.getRealAttributeName());
					field.setAccessible(true);
					field.set(this, result);
				}

			}
		} catch (IllegalArgumentException iae) {
			log.warn("Exception while setting value:" + result
					+ " to a Clazz-Field" + oam);
			result = SECSErrorCode.InvalidAttributeValue;

		} catch (Exception e) {
			// Any other failure is only logged, and the method returns result as it stood: null if
			// conversion failed, or the converted value if the assignment itself failed.
			log.error("Exception while setting value:" + result
					+ " to a Clazz-Field" + oam, e);

		}

		return result;

	}

	/**
	 * Returns null both for an unknown attribute name and after any exception during the read.
	 */
	public DataItem getE5Attribute(AttributeName attributeName) {
		DataItem result = null;
		if (objAttributeMap.isEmpty()) {
			initObjectAttributes();
		}

		ObjectAttributeMap oam = objAttributeMap.get(attributeName);
		if (oam == null) {
			log.warn(String.format(
					"Getting the attibute for the Clazz <%s> the Attribute <%s> is not valid",
					this.getClass().getSimpleName(), attributeName.toString()));
			return result;
		}

		try {
			Method e5GetMethod = oam.getE5GetMethod();
			if (e5GetMethod != null) {
				// dieses Objekt behandelt diesen Parameter selbst
				e5GetMethod.setAccessible(true);
				result = (DataItem) e5GetMethod.invoke(this);
			} else {
				// wandle den Feldwert in ein entsprechendes dataItem um
				Object value = null;
				String format = "";
				try {
					Field field = this.getClass().getDeclaredField(
							oam.getRealAttributeName());
					field.setAccessible(true);
					// A null field leaves value as null, and the converter is still called with
					// that null and the format.
					if (field.get(this) != null) {
						value = field.get(this);
					}
					// The format comes from the field's own annotation, for example "ASCII" for
					// the object ID.
					format = field.getAnnotation(ObjectAttribute.class)
							.e5Format();
				} catch (NoSuchFieldException nsfe) {
					Field field = this.getClass().getSuperclass()
							.getDeclaredField(oam.getRealAttributeName());
					field.setAccessible(true);
					if (field.get(this) != null) {
						value = field.get(this);
					}
					format = field.getAnnotation(ObjectAttribute.class)
							.e5Format();
				}
				result = ParameterConverter.getDataItemFromValue(value, format);
			}
		} catch (Exception e) {
			log.error("Exception while getting value from a Clazz-Field" + oam,
					e);
		}
		return result;
	}

	public List<AttributeName> getAttributeNames() {
		if (objAttributeMap.isEmpty()) {
			initObjectAttributes();
		}
		// Returns a copy, so changing the list does not alter the map; the order follows HashMap
		// iteration and is not fixed.
		return new ArrayList<AttributeName>(objAttributeMap.keySet());
	}

	public List<AttributeName> getMandatoryAttributeNames() {
		List<AttributeName> mandatoryAttributeName = new ArrayList<AttributeName>();
		// getAttributeNames runs the lazy initialisation first, so every lookup below finds an
		// entry.
		for (AttributeName attributeName : getAttributeNames()) {
			ObjectAttributeMap oam = objAttributeMap.get(attributeName);
			if (oam.isMandatory()) {
				mandatoryAttributeName.add(attributeName);
			}
		}
		return mandatoryAttributeName;
	}

	public List<AttributeName> getRWAttributeNames() {
		List<AttributeName> rwAttributeName = new ArrayList<AttributeName>();
		for (AttributeName attributeName : getAttributeNames()) {
			ObjectAttributeMap oam = objAttributeMap.get(attributeName);
			if (oam.isWriteable()) {
				rwAttributeName.add(attributeName);
			}
		}
		return rwAttributeName;
	}
	
	/**
	 * Identity rests only on object ID and type; other attributes do not count. Changing either of
	 * them while the object sits in a hash-based collection makes it unfindable there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((objectID == null) ? 0 : objectID.hashCode());
		result = prime * result
				+ ((objectType == null) ? 0 : objectType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means objects of different subclasses are never equal, even with
		// the same ID and type.
		if (getClass() != obj.getClass())
			return false;
		AbstractContextObject other = (AbstractContextObject) obj;
		if (objectID == null) {
			if (other.objectID != null)
				return false;
		} else if (!objectID.equals(other.objectID))
			return false;
		if (objectType == null) {
			if (other.objectType != null)
				return false;
		} else if (!objectType.equals(other.objectType))
			return false;
		return true;
	}

	public void setContextObjectChangeListener(
			IContextObjectChangeListener changeListener) {
		contextObjectChangeListener = changeListener;
	}

	/**
	 * Listeners are not told synchronously; they hear of the change only when the named timer
	 * expires.
	 */
	protected void callOnObjectAttributesChangedListener() {
		timerController.start(OBJECT_ATTRIBUTES_CHANGED_TIMER,
				OBJECT_CHANGED_PLC_UPDATE_DELAY, this);
	}

	public DCPStructVariable getObjectAsDCPStructVariable() {
		// This base version always returns null, so callers must handle null for subclasses that
		// do not override it.
		return null;
	}

	@Override
	public void onTimerExpired(String timerName, Date expiryDate) {
		// The timer name is not checked, so any timer started with this object as listener
		// triggers the notification.
		if (contextObjectChangeListener != null)
			contextObjectChangeListener.onContextObjectChanged(this);
	}

	public void onContextObjectCreated() {

	}

	public void onContextObjectDestroyed() {

	}

	/*
	 * private helper methods
	 */
	private void initObjectAttributes() {
		// get Attributes from Current Class
		Field[] fields = this.getClass().getDeclaredFields();
		// Each annotated field yields one entry, keyed by its attribute name, that records the
		// real field name and the mandatory, writeable, special and format flags. If the special
		// method lookup fails, the error is logged and the entry is still stored.
		for (Field field : fields) {
			ObjectAttribute anno = field.getAnnotation(ObjectAttribute.class);
			if (anno != null) {
				ObjectAttributeMap oam = new ObjectAttributeMap(anno
						.attributeName().toString(), field.getName());
				oam.setMandatory(anno.isMandatory());
				oam.setWriteable(anno.isWriteable());
				oam.setE5SpecialAttribute(anno.isE5SpecialAttribute());
				oam.setE5Format(anno.e5Format());
				if (anno.isE5SpecialAttribute()) {
					try {
						oam.generateE5SpecialMethod(this.getClass());
					} catch (SecurityException e) {
						log.error("SecurityException for Attribute "
								+ anno.attributeName().toString(), e);
					} catch (NoSuchMethodException e) {
						log.error("No special Methods for Attribute "
								+ anno.attributeName().toString()
								+ " found. Please check AnnotationName or Methods for E5Attribute!");
					}
				}
				objAttributeMap.put(anno.attributeName(), oam);
			}
		}

		// get attributes from superclass
		fields = this.getClass().getSuperclass().getDeclaredFields();
		// The superclass pass runs second, so a superclass field with the same attribute name
		// replaces the subclass entry. Special methods are still looked up on the concrete class.
		for (Field field : fields) {
			ObjectAttribute anno = field.getAnnotation(ObjectAttribute.class);
			if (anno != null) {
				ObjectAttributeMap oam = new ObjectAttributeMap(anno
						.attributeName().toString(), field.getName());
				oam.setMandatory(anno.isMandatory());
				oam.setWriteable(anno.isWriteable());
				oam.setE5SpecialAttribute(anno.isE5SpecialAttribute());
				oam.setE5Format(anno.e5Format());
				if (anno.isE5SpecialAttribute()) {
					try {
						oam.generateE5SpecialMethod(this.getClass());
					} catch (SecurityException e) {
						log.error("SecurityException for Attribute "
								+ anno.attributeName().toString(), e);
					} catch (NoSuchMethodException e) {
						log.error("No special Methods for Attribute "
								+ anno.attributeName().toString()
								+ " found. Please check AnnotationName or Methods for E5Attribute!");
					}
				}

				objAttributeMap.put(anno.attributeName(), oam);
			}
		}
	}

}
