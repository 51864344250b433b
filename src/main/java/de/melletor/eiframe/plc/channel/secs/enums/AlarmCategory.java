/*
 * Defines the alarm categories as a fixed set of constants, each built from a numeric id and a
 * text. Only the id is stored, narrowed to a short, and getCategoryId returns it. The XML binding
 * annotations let the constants be mapped to and from XML strings.
 */
package de.melletor.eiframe.plc.channel.secs.enums;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The AlarmCategory-Enums
 *
 */
@XmlType
@XmlEnum(String.class)
public enum AlarmCategory {
  NotUsed                 (0, "not used"),
  PersonalSafety          (1, "personal safety"),
  EquipmentSafety         (2, "equipment safety"),
  ParameterControlWarning (3, "parameter control warning"),
  ParameterControlError   (4, "parameter control error"),
  IrrecoverableError      (5, "irrecoverable error"),
  EquipmentStatusWarning  (6, "equipment status warning"),
  AttentionFlag           (7, "attention flags"),
  DataIntegrity           (8, "data integrity"),
  OtherCategories         (9, "other categories");

  private static final long serialVersionUID = 1L;
  
  private final short categoryId;

  public short getCategoryId() {
    return categoryId;
  }
  
  AlarmCategory(int categoryId, String categoryText) {
    // The int is narrowed to a short, which holds every id used here (0 to 9) without change.
    this.categoryId = (short) categoryId;
  }
}
