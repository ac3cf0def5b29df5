package com.bradalia.ble2.proto;

import java.util.UUID;

/**
 * Known BLE services, each with its write/read characteristics and its
 * security write/read characteristics.
 */
public enum AugustLockCommConstants$ServiceUuids {
  /**
   * Characteristic UUIDs count up from the service UUID in the last digit of the first group:
   * service, write, read, security write, security read.
   */
  V1_SUMMER_2014("BD4AC610-0B45-11E3-8FFD-0800200C9A66", "BD4AC611-0B45-11E3-8FFD-0800200C9A66",
                 "BD4AC612-0B45-11E3-8FFD-0800200C9A66", "BD4AC613-0B45-11E3-8FFD-0800200C9A66",
                 "BD4AC614-0B45-11E3-8FFD-0800200C9A66"),

  V2_FALL_2014("E295C550-69D0-11E4-B116-123B93F75CBA", "E295C551-69D0-11E4-B116-123B93F75CBA",
               "E295C552-69D0-11E4-B116-123B93F75CBA", "E295C553-69D0-11E4-B116-123B93F75CBA",
               "E295C554-69D0-11E4-B116-123B93F75CBA"),

  /**
   * Different service UUID, but the same characteristics as {@link #V1_SUMMER_2014}.
   */
  V3_SUMMER_2017("0000FE24-0000-1000-8000-00805F9B34FB", "BD4AC611-0B45-11E3-8FFD-0800200C9A66",
                 "BD4AC612-0B45-11E3-8FFD-0800200C9A66", "BD4AC613-0B45-11E3-8FFD-0800200C9A66",
                 "BD4AC614-0B45-11E3-8FFD-0800200C9A66");

  /**
   * Only the service UUID tells V1_SUMMER_2014 and V3_SUMMER_2017 apart, since their four
   * characteristic UUIDs are identical; V3's service is in Bluetooth base UUID form.
   */
  public final UUID service;
  public final UUID writeCharacteristic;
  public final UUID readCharacteristic;
  public final UUID securityWriteCharacteristic;
  public final UUID securityReadCharacteristic;

  /**
   *
   * @param service service UUID
   * @param wrChar service BLE characteristic to write byte arrays to
   * @param rdChar service BLE characteristic to read byte arrays from
   * @param wSec service BLE characteristic to write byte arrays to. Used to communicate with the <code>security</code> subsystem
   * @param rSec service BLE characteristic to read byte arrays from. Used to communicate with the <code>security</code> subsystem
   */
  AugustLockCommConstants$ServiceUuids(String service, String wrChar, String rdChar, String wSec, String rSec) {
    // UUID.fromString throws IllegalArgumentException on a malformed string, which fails
    // initialization of the whole enum, not just one constant.
    this.service = UUID.fromString(service);
    this.writeCharacteristic = UUID.fromString(wrChar);
    this.readCharacteristic = UUID.fromString(rdChar);
    this.securityWriteCharacteristic = UUID.fromString(wSec);
    this.securityReadCharacteristic = UUID.fromString(rSec);
  }
}
