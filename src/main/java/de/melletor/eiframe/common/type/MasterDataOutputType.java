package de.melletor.eiframe.common.type;

/**
 * <pre>
 * 
 * Enum Values :        SERVER  =  Daten werden direkt an das Remote Master Data Feature gesendet
 * 
 *                      FILE    =  Daten werden in ein Flat File ausgegeben.
 *                     
 * </pre>
 *
 */

public enum  MasterDataOutputType
{
   /**
    * A plain enum without JAXB annotations, unlike the other types here.
    */
   SERVER, FILE
}
