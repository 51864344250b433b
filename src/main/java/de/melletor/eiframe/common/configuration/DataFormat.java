/*
 * Value kinds reported by data definitions; DataItem derives one from its value.
 */
package de.melletor.eiframe.common.configuration;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum DataFormat {
	NUMERIC,
	BOOL,
	STRING,
	FLOAT,
	OBJECT,
	NULL,
	UNDEFINED,
	LIST
	}
