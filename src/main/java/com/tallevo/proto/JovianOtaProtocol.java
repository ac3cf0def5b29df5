/*
 * Defines the command and state codes of an over-the-air update exchange and decodes the device's
 * response bytes into a JSONObject. Every response starts with a status byte. Only GET_PROGRESS
 * carries more: a version triple, a sent-byte count and a CRC, which parseResponsePacket unpacks
 * as unsigned little-endian fields.
 */
package com.tallevo.proto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public abstract class JovianOtaProtocol {
  public enum Commands {
    PREPARE_DOWNLOAD,
    DOWNLOAD,
    VERIFY,
    FINISH,
    ABORT,
    GET_PROGRESS,
    PAUSE_OTA,
    RESUME_OTA,
    GET_STATE;

    /**
     * Wire codes start at 1 and follow declaration order, so PREPARE_DOWNLOAD is 1 and GET_STATE
     * is 9. Reordering or inserting constants changes the bytes sent.
     */
    public byte getByteValue() {
      return (byte) (ordinal() + 1);
    }
  }

  public static final String CMD_OTA_SEND_DATA = "jupiterOtaSendData";

  public static class Uuids {
    public static final UUID otaDataCharacteristic = UUID.fromString(
        "bd4ac616-0b45-11e3-8ffd-0800200c9a66");
    public static final UUID otaCommandCharacteristic = UUID.fromString(
        "bd4ac615-0b45-11e3-8ffd-0800200c9a66");
  }

  public static JSONObject parseResponsePacket(String commandStr, byte[] responsePacket)
  {
    if (commandStr == null || commandStr.length() == 0) {
      throw new IllegalArgumentException("commandStr cannot be empty");
    }
    if (responsePacket == null || responsePacket.length == 0) {
      throw new IllegalArgumentException("responsePacket cannot be empty");
    }

    HashMap<String, Object> mapping = new HashMap<>();
    // The mask makes the status unsigned, so byte 0xFF is stored as the Long 255 rather than -1.
    mapping.put("status", responsePacket[0] & 0xFFL);
    if (commandStr.equals(CMD_OTA_SEND_DATA)) {
      return new JSONObject(mapping);
    } else {
      // Any other name must match a Commands constant exactly; valueOf throws
      // IllegalArgumentException for an unknown name.
      Commands command = Commands.valueOf(commandStr);
      switch (command) {
        case ABORT:
        case PAUSE_OTA:
        case RESUME_OTA:
        case GET_STATE:
        case DOWNLOAD:
        case FINISH:
        case VERIFY:
        case PREPARE_DOWNLOAD:
          return new JSONObject(mapping);

        case GET_PROGRESS: {

          // status byte only
          final int offset = 1;
          // A packet holding just the status byte is accepted and yields only the status field.
          if (responsePacket.length == offset) {
            return new JSONObject(mapping);
          }

          final long major_version = responsePacket[offset + 0] & 0xFFL;
          final long minor_version = responsePacket[offset + 1] & 0xFFL;
          final long patch_version = responsePacket[offset + 2] & 0xFFL;
          // A full progress packet is 12 bytes: status, three version bytes, then two 4-byte
          // little-endian fields at indices 4 to 7 and 8 to 11. For example, bytes 0x10 0x27 0x00
          // 0x00 give sent_bytes 10000. The 0xFFFFFFFFL mask turns FF FF FF FF into 4294967295
          // instead of -1.
          final long sent_bytes = 0xFFFFFFFFL & ByteBuffer
              .wrap(Arrays.copyOfRange(responsePacket, offset + 3, offset + 7))
              .order(ByteOrder.LITTLE_ENDIAN).getInt();
          final long part_crc = 0xFFFFFFFFL & ByteBuffer
              .wrap(Arrays.copyOfRange(responsePacket, offset + 7, offset + 11))
              .order(ByteOrder.LITTLE_ENDIAN).getInt();

          mapping.put("major", major_version);
          mapping.put("minor", minor_version);
          mapping.put("patch", patch_version);
          mapping.put("sent_bytes", sent_bytes);
          mapping.put("part_crc", part_crc);
          return new JSONObject(mapping);
        }

        default:
          throw new IllegalArgumentException("unable to build json for response packet");
      }
    }
  }

  public enum States {
    IDLE,
    READY_FOR_DOWNLOAD,
    DATA_TRANSFER,
    VERIFIED,
    ABORTED,
    PAUSED,
    PAUSED_VERIFIED,
    SIGNATURE_TRANSFER,
    TRANSFER_COMPLETE
  }

  public static States responseCodeToStartState(int responseCode) throws IllegalArgumentException {
    // Codes 0 to 8 map to States in declaration order, so each code equals the ordinal of its
    // state; any other code throws.
    switch (responseCode) {
      case 0:
        return States.IDLE;
      case 1:
        return States.READY_FOR_DOWNLOAD;
      case 2:
        return States.DATA_TRANSFER;
      case 3:
        return States.VERIFIED;
      case 4:
        return States.ABORTED;
      case 5:
        return States.PAUSED;
      case 6:
        return States.PAUSED_VERIFIED;
      case 7:
        return States.SIGNATURE_TRANSFER;
      case 8:
        return States.TRANSFER_COMPLETE;
      default:
        throw new IllegalArgumentException("unsupported response");
    }
  }
}
