/*
 * Answers the SECS stream 14 object services: attribute reads (F1), attribute writes (F3), the
 * list of object types (F5), attribute names per type (F7) and object creation (F9). Each handler
 * unpacks the request list from the message body and resolves the object type from its name. It
 * then reads or changes objects in the inherited contextStore, which all handlers share. The reply
 * is sent through sendReply as a data part followed by a list of an ack byte (0 on success, 1 on
 * failure) and an error list. Two helpers apply the identifier and attribute filters, where an
 * empty filter matches everything.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e39;

import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.semi300mm.SECSErrorCode;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.AbstractContextObject;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.AttributeName;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.ObjectAttribute;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.Substrate;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob.ControlJob;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.AbstractSemi300mmHandler;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Integer;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class E39ObjectManagementHandler extends AbstractSemi300mmHandler{
	private static final Logger logger = Logger.getLogger(E39ObjectManagementHandler.class);
	
	/**
	 * Request body items: index 1 is the object type name, 2 the object identifier filter, 3 the
	 * qualifier filter and 4 the attribute filter. For each stored object of that type that passes
	 * the identifier filter, the reply holds its ID and a list of (name, value) pairs for the
	 * attributes that pass the attribute filter. Example: filter ids {"W1"} and attributes
	 * {"ObjID"} give L{L{W1, L{L{"ObjID", value}}}} with ack 0.
	 */
	@SECSSFHandler(stream=14,function=1)
	public void handleS14F1_GetAttrRequest(SECS2Message secs2Message){
		E5List e5List = (E5List) secs2Message.getDataItem();
		List<DataItem> dataItems = e5List.getDataItems();
		String objTypeName = (String) ParameterConverter.getValueFromDataItem(dataItems.get(1));
		ObjectType objectType = ObjectType.getObjectTypeByName(objTypeName);
		
		// SECSErrorcode/Fehlerantwort wenn kein ObjectType vorhanden
		if(objectType == null){
			// An unknown type gets ack 1, one error entry and an empty attribute list, and no
			// objects are read.
			handleS14F2_CreateObjectAcknowledge(secs2Message, SECSErrorCode.UnknownObjectType);
			return;
		}
		
		E5List identifierFilter = (E5List) dataItems.get(2);
		E5List qualifierFilter = (E5List) dataItems.get(3);
		E5List attributesFilter = (E5List) dataItems.get(4);
		
		E5List replyObjects = new E5List();
		Map<String, AbstractContextObject> objectsByType = contextStore.getObjectsByType(objectType);
		// With no objects of this type, the reply is an empty object list with ack 0, not an
		// error.
		if(objectsByType != null){
			for (Map.Entry<String, AbstractContextObject> entry : objectsByType.entrySet())
			{
				AbstractContextObject object = entry.getValue();
				if (!identifierCheck(object, identifierFilter)) {		// objectId aus Filterliste?
					continue;
				}
			    
				E5List replyObject = new E5List();
				replyObject.addDataItem(object.getObjectIDAsE5Value());
				
				E5List attributes = new E5List();
				List<AttributeName> attributeNames = object.getAttributeNames();
				for(AttributeName attributeName : attributeNames){
					// nur die in der Attributsfilterliste stehenden Atribute?
					if(!attributeCheck(attributeName, attributesFilter)){
						continue;
					}
					
					E5List attribute = new E5List();
					// The name is sent as the ASCII text of the enum's toString, the same text
					// attributeCheck compares against.
					attribute.addDataItem(new E5Ascii(attributeName.toString(), Charset.forName("US-ASCII")));
					attribute.addDataItem(object.getE5Attribute(attributeName));
					
					attributes.addDataItem(attribute);
				}
				
				replyObject.addDataItem(attributes);
				
				replyObjects.addDataItem(replyObject);
			}
		}
		
		handleS14F2_CreateObjectAcknowledge(secs2Message, replyObjects);
	}
	
	/**
	 * Success form: the list goes into the attribute slot and the error list stays empty.
	 */
	private void handleS14F2_CreateObjectAcknowledge(SECS2Message secs2Message, E5List replyObjects){
		handleS14F2_CreateObjectAcknowledge(secs2Message, false, replyObjects);
	}
	
	/**
	 * Wraps a single error code into the error list for the failure form.
	 */
	private void handleS14F2_CreateObjectAcknowledge(SECS2Message secs2Message, SECSErrorCode secsErrorCode) {
		E5List listOfRequestErrors = new E5List();
		E5List errorAsAList = secsErrorCode.getErrorAsE5List();
		listOfRequestErrors.addDataItem(errorAsAList);
		handleS14F2_CreateObjectAcknowledge(secs2Message, true, listOfRequestErrors);
	}	

	/**
	 * Builds L{attributes, L{ack, errors}}. The flag decides which slot receives the given list,
	 * and the other slot stays an empty list. Example: a failure gives L{L{}, L{1, L{error}}}.
	 */
	private void handleS14F2_CreateObjectAcknowledge(SECS2Message secs2Message, boolean atLeastOneRequestFailed,  E5List listOfRequest) {
		E5List listOfRequestAttributes = new E5List();
		E5List listOfRequestErrors = new E5List();
		E5U1 objAck ;
		if(atLeastOneRequestFailed){
			objAck = new E5U1(0x01);
			listOfRequestErrors = listOfRequest;
		} else {
			objAck = new E5U1(0x00);
			listOfRequestAttributes = listOfRequest;
		}	
		
		E5List attrList = listOfRequestAttributes;
		E5List ackList = new E5List(objAck, listOfRequestErrors);
		E5List reply = new E5List(attrList, ackList);
		
		sendReply(reply, secs2Message);
	}
	
	
	/**
	 * Request body items: index 1 is the type name, 2 the list of object IDs and 3 a list of
	 * (attribute name, value) pairs. Every setting is applied to every listed object that exists.
	 * The reply lists each found object with the attributes that were set, plus all errors
	 * collected over all objects.
	 */
	@SECSSFHandler(stream=14,function=3)
	public void handleS14F3_SetAttrRequest(SECS2Message secs2Message){
		E5List e5List = (E5List) secs2Message.getDataItem();
		List<DataItem> dataItems = e5List.getDataItems();
		String objTypeName = (String) ParameterConverter.getValueFromDataItem(dataItems.get(1));
		ObjectType objectType = ObjectType.getObjectTypeByName(objTypeName);
		
		// SECSErrorcode/Fehlerantwort wenn kein ObjectType vorhanden
		if(objectType == null){
			handleS14F4_CreateObjectAcknowledge(secs2Message, SECSErrorCode.UnknownObjectType);
			return;
		}
		
		// Keyed by attribute, so a repeated name keeps its last value. Iteration order follows the
		// HashMap, not the request.
		Map<AttributeName,DataItem> attributeSettingMap = new HashMap<>();
		E5List e5AttrSettingList = (E5List) dataItems.get(3);
		List<DataItem> attrSettingItems = e5AttrSettingList.getDataItems();
		for(DataItem dataItem : attrSettingItems){
			List<DataItem> items = ((E5List)dataItem).getDataItems();
			String attrID = (String) ParameterConverter.getValueFromDataItem(items.get(0));
			AttributeName attributeName = AttributeName.getName(attrID);
			// Names that AttributeName does not know are dropped here without an error entry.
			if(attributeName != null) {
				attributeSettingMap.put(attributeName, items.get(1));
			}
		}
		
		E5List replyObjects = new E5List();
		E5List replyErrors = new E5List();
		
		// hole ObjectId-Liste
		E5List e5ObjectIDList = (E5List)dataItems.get(2);
		List<DataItem> objectItems = e5ObjectIDList.getDataItems();
		
		for(DataItem dataItem : objectItems){
			// The cast fails with a ClassCastException if the converted ID value is not a String.
			String objectID = (String) ParameterConverter.getValueFromDataItem(dataItem);
			
			// Objekt mit diesem ObjectType und dieser ObjectID aus dem Kontextspeicher holen
			AbstractContextObject abstractObject = contextStore.getObjectsByTypeAndID(objectType, objectID);
			
			// IDs with no stored object are skipped and produce neither a reply entry nor an
			// error.
			if(abstractObject != null){
				E5List replyObject = new E5List();
				replyObject.addDataItem(dataItem);
				
				Set<AttributeName> keySet = attributeSettingMap.keySet();

				E5List attributesReply = new E5List();
				for(AttributeName attributeName : keySet){
					// Attribut setzen
					Object setE5Attribute = abstractObject.setE5Attribute(attributeName, attributeSettingMap.get(attributeName));
					// The setter's return value decides the outcome. Null counts as a syntax
					// error. One of the three listed error codes adds that error and leaves the
					// attribute out of the reply. Any other non-null value counts as success.
					if(setE5Attribute != null){
						// wenn Rückgabe der enum-Typ vom Fehlercode, dann wurde ein Fehler beim Setzen erkannt
						if(setE5Attribute.equals(SECSErrorCode.ReadOnlyAttribute_AccessDenied)){
							E5List errorAsAList = SECSErrorCode.ReadOnlyAttribute_AccessDenied.getErrorAsE5List();
							replyErrors.addDataItem(errorAsAList);
							continue;
						}
						if(setE5Attribute.equals(SECSErrorCode.UnknownAttributeName)){
							E5List errorAsAList = SECSErrorCode.UnknownAttributeName.getErrorAsE5List();
							replyErrors.addDataItem(errorAsAList);
							continue;
						}
						if(setE5Attribute.equals(SECSErrorCode.InvalidAttributeValue)){
							E5List errorAsAList = SECSErrorCode.InvalidAttributeValue.getErrorAsE5List();
							replyErrors.addDataItem(errorAsAList);
							continue;
						}
						
						// baue Antwortelement
						E5List attributeReply = new E5List();
						attributeReply.addDataItem(new E5Ascii(attributeName.toString(), Charset.forName("US-ASCII")));
						// The reply echoes the requested value, not a value read back from the
						// object.
						attributeReply.addDataItem(attributeSettingMap.get(attributeName));
						attributesReply.addDataItem(attributeReply);
						
					} else {
						// Syntaxfehler bzw. Setzen nicht möglich
						E5List errorAsAList = SECSErrorCode.SyntaxError.getErrorAsE5List();
						replyErrors.addDataItem(errorAsAList);
					}
				}
				
				replyObject.addDataItem(attributesReply);
				replyObjects.addDataItem(replyObject);
			}
		}

		// Objects with some failed attributes are still listed. The ack becomes 1 as soon as any
		// error was collected.
		handleS14F4_CreateObjectAcknowledge(secs2Message, replyObjects, replyErrors);
		return;
	}
	
	/**
	 * The reply has the same two-list shape as the S14F2 failure, so it reuses that builder.
	 */
	private void handleS14F4_CreateObjectAcknowledge(SECS2Message secs2Message, SECSErrorCode secsErrorCode) {
		E5List listOfRequestErrors = new E5List();
		E5List errorAsAList = secsErrorCode.getErrorAsE5List();
		listOfRequestErrors.addDataItem(errorAsAList);
		handleS14F2_CreateObjectAcknowledge(secs2Message, true, listOfRequestErrors);
	}	

	/**
	 * The attribute list is sent in both cases. The ack is 1 and the errors are included only when
	 * the error list's dataLength is positive.
	 */
	private void handleS14F4_CreateObjectAcknowledge(SECS2Message secs2Message, E5List listOfRequestAttributes, E5List errorList) {
		E5List listOfRequestErrors = new E5List();
		E5U1 objAck;
		
		if(errorList.dataLength() > 0){
			objAck = new E5U1(0x01);
			listOfRequestErrors = errorList;
		} else {
			objAck = new E5U1(0x00);
		}	
		
		E5List attrList = listOfRequestAttributes;
		E5List ackList = new E5List(objAck, listOfRequestErrors);
		E5List reply = new E5List(attrList, ackList);
		sendReply(reply, secs2Message);
		return;
	}
	

	/**
	 * An empty filter accepts every object. Otherwise each filter item is turned into text: an
	 * integer item becomes the decimal text of its long value and an ASCII item its raw string.
	 * Any other item type gives null, which never matches. Example: a filter with integer 42
	 * accepts an object whose ID is "42".
	 */
	private boolean identifierCheck(AbstractContextObject object, E5List identifier) {
		List<DataItem> identifierList = identifier.getDataItems();
		if(identifierList.size() > 0) {
			for(final DataItem dataItem : identifierList) {
				String objectID = null;
				if(dataItem instanceof E5Integer) {
					E5Integer id = (E5Integer)dataItem;
					objectID = String.valueOf(id.longValue());
				} else if(dataItem instanceof E5Ascii) {
					E5Ascii id = (E5Ascii)dataItem;
					objectID = id.getRawString();
				}
		    	if(object.getObjectID().equals(objectID)){
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Same matching as identifierCheck, but against the attribute's toString text. An empty filter
	 * accepts every attribute.
	 */
	private boolean attributeCheck(AttributeName attributeName, E5List identifier) {
		List<DataItem> identifierList = identifier.getDataItems();
		if(identifierList.size() > 0) {
			for(final DataItem dataItem : identifierList) {
				String attrID = null;
				if(dataItem instanceof E5Integer) {
					E5Integer id = (E5Integer)dataItem;
					attrID = String.valueOf(id.longValue());
				} else if(dataItem instanceof E5Ascii) {
					E5Ascii id = (E5Ascii)dataItem;
					attrID = id.getRawString();
				}
		    	if(attributeName.toString().equals(attrID)){
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Collects the IDs using the same conversion as identifierCheck, keeping order and duplicates
	 * and skipping items that are neither integer nor ASCII.
	 */
	@SuppressWarnings("unused")
	private List<String> getObjectIdsByDataitemList(E5List identifier){
		List<String> result = new ArrayList<String>();
		
		List<DataItem> identifierList = identifier.getDataItems();
		if(identifierList.size() > 0) {
			for(final DataItem dataItem : identifierList) {
				String objectID = null;
				if(dataItem instanceof E5Integer) {
					E5Integer id = (E5Integer)dataItem;
					objectID = String.valueOf(id.longValue());
					result.add(objectID);
				} else if(dataItem instanceof E5Ascii) {
					E5Ascii id = (E5Ascii)dataItem;
					objectID = id.getRawString();
					result.add(objectID);
				}
			}
		}
		return result;
	}
	
	/**
	 * Lists the name() of every ObjectType constant, whatever the request asks for, with ack 0 and
	 * an empty error list.
	 */
	@SECSSFHandler(stream=14,function=5)
	public void handleS14F5_GetTypeRequest(SECS2Message secs2Message){
		// The body must be a single ASCII item, or the cast throws.
		E5Ascii objspec = (E5Ascii) secs2Message.getDataItem();
		
		ObjectType[] enumConstants = ObjectType.class.getEnumConstants();
		E5List objectTypes = new E5List();
		E5List errorList = new E5List();
		
		for(ObjectType objectType : enumConstants){
			objectTypes.addDataItem(new E5Ascii(objectType.name(), Charset.forName("US-ASCII")));
		}
		
		E5List reply = new E5List();
		reply.addDataItem(objectTypes);
		E5List errorReply = new E5List();
		errorReply.addDataItem(new E5U1(0x00));
		errorReply.addDataItem(errorList);
		reply.addDataItem(errorReply);
		
		sendReply(reply, secs2Message);
		return;
	}

	
	@SECSSFHandler(stream=14,function=7)
	public void handleS14F7_GetAttrNameRequest(SECS2Message secs2Message){
		E5List e5List = (E5List) secs2Message.getDataItem();
		List<DataItem> dataItems = e5List.getDataItems();
		E5Ascii objspec = (E5Ascii) dataItems.get(0);
		E5List  objectTypes = (E5List) dataItems.get(1);
		
		List<DataItem> objectTypeList = objectTypes.getDataItems();
		E5List replyObjects = new E5List();
		for(DataItem dataItem : objectTypeList){
			E5List replyObject = new E5List();
			String objectTypeName = ((E5Ascii)dataItem).getRawString();
			ObjectType objectType = ObjectType.getObjectTypeByName(objectTypeName);
			Class<?> clazz = ObjectType.getClassByObjectType(objectType);
			replyObject.addDataItem(new E5Ascii(objectTypeName, Charset.forName("US-ASCII")));
			
			E5List objectAttributes = new E5List();
			if(clazz != null){
				// ObjectAttribute marks fields: those of the class and of its superclass, as
				// AbstractContextObject reads them. Their order follows getDeclaredFields, which the
				// JDK does not fix.
				List<Field> fields = new ArrayList<Field>(Arrays.asList(clazz.getDeclaredFields()));
				// Only the direct superclass is added, so annotated fields declared higher up the
				// hierarchy are not listed.
				fields.addAll(Arrays.asList(clazz.getSuperclass().getDeclaredFields()));
				for(Field field : fields){
					ObjectAttribute annotation = field.getAnnotation(ObjectAttribute.class);
					if(annotation != null){
						String name = annotation.attributeName().toString();
						objectAttributes.addDataItem( new E5Ascii(name, Charset.forName("US-ASCII")) );
					}
				}
			}
			replyObject.addDataItem(objectAttributes);
			replyObjects.addDataItem(replyObject);
		}
		
		E5List reply = new E5List();
		reply.addDataItem(replyObjects);
		E5List errorReply = new E5List();
		errorReply.addDataItem(new E5U1(0x00));
		E5List errorList = new E5List();
		errorReply.addDataItem(errorList);
		reply.addDataItem(errorReply);
		
		sendReply(reply, secs2Message);
		return;
	}

	/**
	 * Request body items: index 0 is the object spec, 1 the type name and 2 a list of (ASCII name,
	 * value) pairs. The checks run in this order: type known, attributes present, ObjID present,
	 * ID free, type creatable, each name known, each value accepted. The first failure replies at
	 * once, and the object joins the contextStore only after every attribute was set.
	 */
	@SECSSFHandler(stream=14,function=9)
	public void handleS14F9_CreateObjectRequest(SECS2Message secs2Message){
		E5List e5List = (E5List) secs2Message.getDataItem();
		List<DataItem> dataItems = e5List.getDataItems();
		
		String objSpec = (String) ParameterConverter.getValueFromDataItem(dataItems.get(0));
		String objTypeName = (String) ParameterConverter.getValueFromDataItem(dataItems.get(1));
		ObjectType objectType = ObjectType.getObjectTypeByName(objTypeName);
		
		// SECSErrorcode/Fehlerantwort wenn kein ObjectType vorhanden
		if(objectType == null){
			handleS14F10_CreateObjectAcknowledge(secs2Message, SECSErrorCode.UnknownObjectType);
			return;
		}
		
		 Map<String, DataItem> attributes = new HashMap<String, DataItem>();
		 E5List attributesList = (E5List) dataItems.get(2);
		 
		 List<DataItem> listDataItems = attributesList.getDataItems();
		 if(listDataItems.isEmpty()){
			 handleS14F10_CreateObjectAcknowledge(secs2Message, SECSErrorCode.InsufficientParametersSpecified);
			return;
		 }
		 
		 for(DataItem parameter : listDataItems){
			E5List list = (E5List) parameter;
			List<DataItem> items = list.getDataItems();
			// Attribute names must be ASCII items, and a repeated name keeps its last value.
			E5Ascii substrAttrID = (E5Ascii)items.get(0);
			DataItem data = items.get(1);
			attributes.put(substrAttrID.getRawString(), data);
		 }
		 
		 // wenn keine Objekt-Id übergeben, dann Fehlerrückgabe
		 DataItem dataItemObjID = attributes.get(AttributeName.ObjID.toString());
		 if(dataItemObjID == null){
			 handleS14F10_CreateObjectAcknowledge(secs2Message, SECSErrorCode.UnknownAttributeName);
			 return;
		 }
		 
		 // hole und merke ObjektID
		 E5Ascii e5ObjID = (E5Ascii) dataItemObjID;
		 String objID = e5ObjID.getRawString();
		 
		 
		 // schaue nach ob Objekt zu ObjekTyp und ObjektID vorhanden, dann Fehlerrückgabe
		 AbstractContextObject abstractContextObject = contextStore.getObjectsByTypeAndID(objectType, objID);
		 if(abstractContextObject != null){
			 handleS14F10_CreateObjectAcknowledge(secs2Message, SECSErrorCode.ObjectIdentifierInUse);
			return;
		 }	

		 Set<String> keySet = attributes.keySet();
		 
		 AbstractContextObject object = null;
		 // generiere Objekt abhängig vom ObjektTyp
		 switch (objectType) {
		 case Substrate:
			 object = new Substrate(objID);
			 break;
		case ControlJob:
			object = new ControlJob(objID);
			break;
		default:
			logger.warn(String.format("For objects with object type %s the service S14F9 is not implemented", objectType.toString()));
			handleS14F10_CreateObjectAcknowledge(secs2Message, SECSErrorCode.UnknownObjectType);
			return;
		 }

		 // Attribute setzen
		 for(String name : keySet){
			 AttributeName attributeName = AttributeName.getName(name);
			 
			 if(attributeName == null){
				handleS14F10_CreateObjectAcknowledge(secs2Message, SECSErrorCode.UnknownAttributeName);
				return;
			 }
			 
			 DataItem dataItem = attributes.get(name);
			 Object value = object.setE5Attribute(attributeName, dataItem, true);
			 // Identity comparison works because the error codes are enum constants. Any other
			 // non-null result counts as success.
			 if(value == SECSErrorCode.InvalidAttributeValue){
				 handleS14F10_CreateObjectAcknowledge(secs2Message, SECSErrorCode.InvalidAttributeValue);
					return;
			 } else if(value == null){
				 handleS14F10_CreateObjectAcknowledge(secs2Message, SECSErrorCode.SyntaxError);
					return;
			 }
		 }

		 // Objekt in den Kontextspeicher aufnehmen
		 contextStore.addObject(object);
		// leerer objspec wird durch die Objekt-Id ersetzt
		 if(objSpec == null || "".equals(objSpec)){
			 // Example: objspec "" and ObjID "W1" reply with objspec "W1".
			 objSpec = objID;
		 }
		 // The success reply carries the object's mandatory attributes as read back after
		 // creation.
		 handleS14F10_CreateObjectAcknowledge(secs2Message, objSpec, object);
		 return;
	}
	
	/**
	 * Returns null because every reply in this handler is built by its S14F* helper methods.
	 */
	@Override
	protected E5List constructReplyMessage(boolean atLeastOneRequestFailed, E5List listOfRequestErrors) {
		// nothing to do 
		return null;
	}
	
	/**
	 * Builds (name, value) pairs for each mandatory attribute, taking the current values from the
	 * newly created object.
	 */
	private void handleS14F10_CreateObjectAcknowledge(SECS2Message secs2Message, String objSpec, AbstractContextObject object) {
		List<AttributeName> attributeNames = object.getMandatoryAttributeNames();
		E5List listOfRequestAttributes = new E5List();
		for(AttributeName attributeName : attributeNames){
			// zusammensetzen der Attribute-Liste
			E5List singleAttribute = new E5List();
			singleAttribute.addDataItem(new E5Ascii(attributeName.toString(), Charset.forName("US-ASCII")));
			singleAttribute.addDataItem(object.getE5Attribute(attributeName));
			listOfRequestAttributes.addDataItem(singleAttribute);
			 
		}
		// atLeastOneRequestFailed = false -> kein Fehler, also Rückgabe der Attribute-Liste erwartet
		handleS14F10_CreateObjectAcknowledge(secs2Message, objSpec, false, listOfRequestAttributes);
	}	
	
	/**
	 * Failure replies carry an empty objspec.
	 */
	private void handleS14F10_CreateObjectAcknowledge(SECS2Message secs2Message, SECSErrorCode secsErrorCode) {
		E5List listOfRequestErrors = new E5List();
		E5List errorAsAList = secsErrorCode.getErrorAsE5List();
		listOfRequestErrors.addDataItem(errorAsAList);
		// atLeastOneRequestFailed = true -> Fehler, also Fehlerantwort erwartet
		handleS14F10_CreateObjectAcknowledge(secs2Message, "", true, listOfRequestErrors);
	}	
	
	/**
	 * Builds L{objspec, attributes, L{ack, errors}}. As in the S14F2 builder, the flag puts the
	 * given list into exactly one of the two slots.
	 */
	private void handleS14F10_CreateObjectAcknowledge(SECS2Message secs2Message, String objID, boolean atLeastOneRequestFailed,  E5List listOfRequest) {
		E5List listOfRequestAttributes = new E5List();
		E5List listOfRequestErrors = new E5List();
		E5U1 objAck ;
		if(atLeastOneRequestFailed){
			objAck = new E5U1(0x01);
			listOfRequestErrors = listOfRequest;
		} else {
			objAck = new E5U1(0x00);
			listOfRequestAttributes = listOfRequest;
		}	
		
		E5Ascii objSpec = new E5Ascii(objID, Charset.forName("US-ASCII"));
		E5List attrList = listOfRequestAttributes;
		E5List ackList = new E5List(objAck, listOfRequestErrors);
		E5List reply = new E5List(objSpec, attrList, ackList);
		
		sendReply(reply, secs2Message);
	}
}
