/*
 * Implements a storage format in which five logical tables share one physical table. The files
 * table and the two message tables each keep their own physical table. Requests, responses and
 * events are serialized to JSON, encoded with ByteCodec and packed with a counter from an injected
 * key-value store and fresh random bytes from the crypto provider. Saving appends a MAC to the
 * record data, and loading strips the MAC off and verifies it. The provider and the two stores are
 * set by onUpdate, which has to run before any wrap, encrypt, save or load call. getCertAlias
 * throws for every key.
 */
package com.telmerex.mobile.sdk.storage;

import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.status.StatusException;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import core.ErrorFactory;
import crypto.CryptoProvider;
import app.telmerex.model.MessageContent;
import org.json.JSONObject;
import app.payload.ByteCodec;
import app.payload.DualTimestampRecord;
import app.payload.LabeledRecord;
import app.payload.SimpleRecord;
import app.payload.TimedPayload;
import files.Callback2;
import requests.CertWriteRequest;
import requests.DataWriteRequest;
import storage.KeyValueStore;

import java.util.Arrays;

final class DataFormatV24 extends CertificateStore {

	/**
	 * sharedTableName serves SDK config, registration, BLE config, device info and cert data. The
	 * other three names belong to one table each and also key the counters read from the stores.
	 */
	private static String sharedTableName = "AFSPV";
	private static String filesTableName = "NRIVT";
	private static String lcMessagesTableName = "WZBXN";
	private static String processedLcMessagesTableName = "UMIUG";

	/**
	 * These stay null until onUpdate injects them. Every wrap, encrypt, save and load path
	 * dereferences one of them, so calling those paths first ends in a NullPointerException, which
	 * surfaces as CertificateException2.
	 */
	private KeyValueStore sequenceStore = null;
	private KeyValueStore counterStore = null;
	private CryptoProvider cryptoProvider = null;

	@Override
	int getTableVersion(TableId table) { return switchTableVersion(table); }

	@Override
	int getCertVersion(StoredDataKey key)
		throws CertificateException2 { return switchCertVersion(key); }

	@Override
	int getCertType(StoredDataKey key) { return switchCertType(key); }

	@Override
	int getCertStatus(StoredDataKey key) { return switchCertStatus(key); }

	@Override
	String getTableName(TableId table)
		throws CertificateException2 { return switchTableName(table); }

	@Override
	String getCertFileName(StoredDataKey key)
		throws CertificateException2 { return switchCertFileName(key); }

	@Override
	String getCertAlias(StoredDataKey key)
			throws CertificateException2 { return switchCertAlias(key); }

	@Override
	TimedPayload wrapRequest(Callback2 callback)
		throws CertificateException2 { return wrapRequestV24(callback); }

	@Override
	DualTimestampRecord wrapResponse(DataWriteRequest response)
		throws CertificateException2 { return wrapResponseV24(response); }

	@Override
	LabeledRecord wrapEvent(CertWriteRequest certificate)
		throws CertificateException2 { return wrapEventV24(certificate); }

	@Override
	void saveRecord(MessageContent record)
		throws CertificateException2 { saveRecV0(record); }

	@Override
	SimpleRecord encrypt(StoredDataKey key, byte[] data)
		throws CertificateException2 { return encryptV24(key, data); }

	/**
	 * Only stores the references, with no checks, so a null passed in stays null.
	 */
	@Override
	void onUpdate(
		CryptoProvider prov,
		KeyValueStore seq,
		KeyValueStore cnt) { updateV24(prov, seq, cnt); }

	@Override
	void loadRecord(MessageContent record)
		throws CertificateException2 { loadRecV24(record); }

	/**
	 * The five tables that share sharedTableName all report version 1. Files (3), LC messages (7)
	 * and processed LC messages (8) keep their own numbers, and an unknown table gets 10000.
	 */
	private static int switchTableVersion(TableId table) {
		int version = 0;
		switch (table) {
			case TABLE_SDK_CONFIG:
				version = 1;
				break;
			case TABLE_REGISTRATION:
				version = 1;
				break;
			case TABLE_FILES:
				version = 3;
				break;
			case TABLE_BLE_CONFIG:
				version = 1;
				break;
			case TABLE_DEVICE_INFO:
				version = 1;
				break;
			case TABLE_CERT_DATA:
				version = 1;
				break;
			case TABLE_LC_MESSAGES:
				version = 7;
				break;
			case TABLE_PROCESSED_LC_MESSAGES:
				version = 8;
				break;
			default:
				version = 10000;
		}
		return version;
	}

	/**
	 * Per-table keys come in blocks of five: Iv is the base, Version is base+1, Key base+2,
	 * MagicWord base+3 and KeyVersion base+4. For example, SDK config uses 100..104, cert data
	 * 125..129 and processed LC messages 150..154. The other keys are numbered by group: the
	 * security category is 135, table secrets 137..144, registration 200s, BLE 300s, device info
	 * 400s and cert slots 500..506. Unlisted keys throw.
	 */
	private static int switchCertVersion(StoredDataKey key)
		throws CertificateException2 {
		int version = 0;
		switch (key) {
			case kSdkConfigDataVersion:
				version = 101;
				break;
			case kRegistrationDataVersion:
				version = 106;
				break;
			case kFileDataVersion:
				version = 111;
				break;
			case kBleConfigDataVersion:
				version = 116;
				break;
			case kDeviceInfoDataVersion:
				version = 121;
				break;
			case kCertDataVersion:
				version = 126;
				break;
			case kLcMessageDataVersion:
				version = 131;
				break;
			case kProcessedLcMessageDataVersion:
				version = 151;
				break;
			case kSdkConfigDataMagicWord:
				version = 103;
				break;
			case kRegistrationDataMagicWord:
				version = 108;
				break;
			case kFileDataMagicWord:
				version = 113;
				break;
			case kBleConfigDataMagicWord:
				version = 118;
				break;
			case kDeviceInfoDataMagicWord:
				version = 123;
				break;
			case kCertDataMagicWord:
				version = 128;
				break;
			case kLcMessageDataMagicWord:
				version = 133;
				break;
			case kProcessedLcMessageDataMagicWord:
				version = 153;
				break;
			case kSdkConfigDataIv:
				version = 100;
				break;
			case kRegistrationDataIv:
				version = 105;
				break;
			case kFileDataIv:
				version = 110;
				break;
			case kBleConfigDataIv:
				version = 115;
				break;
			case kDeviceInfoDataIv:
				version = 120;
				break;
			case kCertDataIv:
				version = 125;
				break;
			case kLcMessageDataIv:
				version = 130;
				break;
			case kProcessedLcMessageDataIv:
				version = 150;
				break;
			case kSdkConfigDataKey:
				version = 102;
				break;
			case kRegistrationDataKey:
				version = 107;
				break;
			case kFileDataKey:
				version = 112;
				break;
			case kBleConfigDataKey:
				version = 117;
				break;
			case kDeviceInfoDataKey:
				version = 122;
				break;
			case kCertDataKey:
				version = 127;
				break;
			case kLcMessageDataKey:
				version = 132;
				break;
			case kProcessedLcMessageDataKey:
				version = 152;
				break;
			case kSdkConfigDataKeyVersion:
				version = 104;
				break;
			case kRegistrationDataKeyVersion:
				version = 109;
				break;
			case kFileDataKeyVersion:
				version = 114;
				break;
			case kBleConfigDataKeyVersion:
				version = 119;
				break;
			case kDeviceInfoDataKeyVersion:
				version = 124;
				break;
			case kCertDataKeyVersion:
				version = 129;
				break;
			case kLcMessageDataKeyVersion:
				version = 134;
				break;
			case kProcessedLcMessageDataKeyVersion:
				version = 154;
				break;
			case kCurrentSecurityCategory:
				version = 135;
				break;
			case kSdkConfigDataTableSecret:
				version = 137;
				break;
			case kRegistrationDataTableSecret:
				version = 138;
				break;
			case kFileDataTableSecret:
				version = 139;
				break;
			case kBleConfigDataTableSecret:
				version = 140;
				break;
			case kDeviceInfoDataTableSecret:
				version = 141;
				break;
			case kCertDataTableSecret:
				version = 142;
				break;
			case kLcMessageDataTableSecret:
				version = 143;
				break;
			case kProcessedLcMessageDataTableSecret:
				version = 144;
				break;
			case kCertSlot1:
				version = 500;
				break;
			case kCertSlot2:
				version = 501;
				break;
			case kCertSlot3:
				version = 502;
				break;
			case kCertSlot4:
				version = 503;
				break;
			case kCertSlot5:
				version = 504;
				break;
			case kCertSlot6:
				version = 505;
				break;
			case kCertSlot7:
				version = 506;
				break;
			case kIsRegistered:
				version = 200;
				break;
			case kBleRegistered:
				version = 201;
				break;
			case kHceRegistered:
				version = 202;
				break;
			case kMobileInstanceId:
				version = 203;
				break;
			case kMobileAppId:
				version = 204;
				break;
			case kDeviceId:
				version = 205;
				break;
			case kMetadataVersion:
				version = 206;
				break;
			case kBleRole:
				version = 300;
				break;
			case kRSSI:
				version = 301;
				break;
			case kBlePowerLevel:
				version = 302;
				break;
			case kPhoneVendor:
				version = 400;
				break;
			case kPhoneModel:
				version = 401;
				break;
			case kOsVersion:
				version = 402;
				break;
			case kSdkVersion:
				version = 403;
				break;
			case kPushType:
				version = 404;
				break;
			case kPushToken:
				version = 405;
				break;
			case kBleSupported:
				version = 406;
				break;
			case kHceSupported:
				version = 407;
				break;
			case kOsType:
				version = 408;
				break;
			case kDeviceInfoSecurityCategory:
				version = 409;
				break;
			default:
				ErrorInfo status =
				    ErrorFactory.create(ResultCode.GENERAL_ERROR, "error");
				throw new CertificateException2(status);
		}

		return version;
	}

	/**
	 * The *DataVersion keys mirror switchTableVersion, so kRegistrationDataVersion yields 1, like
	 * TABLE_REGISTRATION, and kFileDataVersion yields 3. Every other key yields 10000.
	 */
	private static int switchCertType(StoredDataKey key) {
		int type = 0;
		switch (key) {
			case kSdkConfigDataVersion:
				type = 1;
				break;
			case kRegistrationDataVersion:
				type = 1;
				break;
			case kFileDataVersion:
				type = 3;
				break;
			case kBleConfigDataVersion:
				type = 1;
				break;
			case kDeviceInfoDataVersion:
				type = 1;
				break;
			case kCertDataVersion:
				type = 1;
				break;
			case kLcMessageDataVersion:
				type = 7;
				break;
			case kProcessedLcMessageDataVersion:
				type = 8;
				break;
			default:
				type = 10000;
		}

		return type;
	}

	/**
	 * Uses the same numbers keyed by the *MagicWord keys; for example, kLcMessageDataMagicWord
	 * yields 7.
	 */
	private static int switchCertStatus(StoredDataKey key) {
		int status = 0;
		switch (key) {
			case kSdkConfigDataMagicWord:
				status = 1;
				break;
			case kRegistrationDataMagicWord:
				status = 1;
				break;
			case kFileDataMagicWord:
				status = 3;
				break;
			case kBleConfigDataMagicWord:
				status = 1;
				break;
			case kDeviceInfoDataMagicWord:
				status = 1;
				break;
			case kCertDataMagicWord:
				status = 1;
				break;
			case kLcMessageDataMagicWord:
				status = 7;
				break;
			case kProcessedLcMessageDataMagicWord:
				status = 8;
				break;
			default:
				status = 10000;
		}

		return status;
	}

	// several tables share one physical table in this format
	private static String switchTableName(TableId table)
		throws CertificateException2 {
		String tableName;

		switch (table) {
			case TABLE_SDK_CONFIG:
				tableName = sharedTableName;
				break;
			case TABLE_REGISTRATION:
				tableName = sharedTableName;
				break;
			case TABLE_FILES:
				tableName = filesTableName;
				break;
			case TABLE_BLE_CONFIG:
				tableName = sharedTableName;
				break;
			case TABLE_DEVICE_INFO:
				tableName = sharedTableName;
				break;
			case TABLE_CERT_DATA:
				tableName = sharedTableName;
				break;
			case TABLE_LC_MESSAGES:
				tableName = lcMessagesTableName;
				break;
			case TABLE_PROCESSED_LC_MESSAGES:
				tableName = processedLcMessagesTableName;
				break;
			default:
				ErrorInfo status =
				    ErrorFactory.create(ResultCode.GENERAL_ERROR,
				        "table not found");
				throw new CertificateException2(status);
		}

		return tableName;
	}

	/**
	 * Only four keys have file names: the magic words of SDK config, files, LC messages and
	 * processed LC messages. For example, kRegistrationDataMagicWord throws.
	 */
	private static String switchCertFileName(StoredDataKey key)
		throws CertificateException2 {
		String fileName;
		switch (key) {
			case kSdkConfigDataMagicWord:
				fileName = "WMJYL";
				break;
			case kFileDataMagicWord:
				fileName = "HHPHM";
				break;
			case kLcMessageDataMagicWord:
				fileName = "FJEAI";
				break;
			case kProcessedLcMessageDataMagicWord:
				fileName = "KTGXR";
				break;
			default:
				ErrorInfo status =
				    ErrorFactory.create(ResultCode.GENERAL_ERROR, "error");
				throw new CertificateException2(status);
		}

		return fileName;
	}

	private static String switchCertAlias(StoredDataKey key)
		throws CertificateException2 {
		ErrorInfo status = ErrorFactory.create(ResultCode.GENERAL_ERROR,
			"Not implemented in V2.4");
		throw new CertificateException2(status);
	}

	/**
	 * Any failure, including a null provider before onUpdate, becomes CertificateException2 with
	 * the cause attached.
	 */
	private byte[] newRandomBytes()
		throws CertificateException2 {
		try {
			return this.cryptoProvider.generateRandomBytes();
		} catch (Exception e) {
			ErrorInfo status =
				ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error", e);
			throw new CertificateException2(status, e);
		}
	}

	private TimedPayload wrapRequestV24(Callback2 callback)
		throws CertificateException2 {
		TimedPayload record;
		try {
			JSONObject rootJSON = Callback2.toJson(callback);
			byte[] data = ByteCodec.encodeString(rootJSON.toString());
			// The timestamp comes from sequenceStore, keyed by the files table name and this
			// callback.
			long timestamp =
				this.sequenceStore.getLongForType(filesTableName, callback);
			byte[] certificate = newRandomBytes();

			// The stored value is written back onto the callback, so the callback and the record
			// carry the same timestamp. The write happens before getName runs, so a later failure
			// leaves the callback already updated.
			callback.setTimestamp(timestamp);

			String hashFunc;
			String serverKey;
			// File-based callbacks are tagged "FILE" and named after their file. Any other
			// callback is tagged "DEF" and named after its definition.
			if (callback.isFileBased()) {
				hashFunc = "FILE";
				serverKey = callback.getFile().getName();
			} else {
				hashFunc = "DEF";
				serverKey = callback.getDefinition().getName();
			}

			record = new TimedPayload(timestamp, data, hashFunc, serverKey,
				certificate);
		} catch (Exception e) {
			ErrorInfo status =
				ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error", e);
			throw new CertificateException2(status, e);
		}
		return record;
	}

	private DualTimestampRecord wrapResponseV24(DataWriteRequest response)
		throws CertificateException2 {
		DualTimestampRecord record;
		try {
			JSONObject rootJSON = DataWriteRequest.toJson(response);
			byte[] data = ByteCodec.encodeString(rootJSON.toString());
			// This is the encoded length, so 57 bytes of data give 57.
			long signedDataSize = data.length;
			// Responses draw their counter under the LC messages table name through getLongValue.
			// Events below use the processed table name through getLong.
			long nonce = this.counterStore.getLongValue(lcMessagesTableName);
			byte[] certificate = newRandomBytes();

			record = new DualTimestampRecord(nonce, signedDataSize, data,
				certificate);
		} catch (Exception e) {
			ErrorInfo status =
				ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error", e);
			throw new CertificateException2(status, e);
		}
		return record;
	}

	private LabeledRecord wrapEventV24(CertWriteRequest certificate)
		throws CertificateException2 {
		LabeledRecord record;
		try {
			JSONObject rootJSON = CertWriteRequest.toJson(certificate);
			byte[] data = ByteCodec.encodeString(rootJSON.toString());
			long nonce = this.counterStore.getLong(processedLcMessagesTableName);
			byte[] certificateBytes = newRandomBytes();

			record = new LabeledRecord(nonce, certificate.getLabel(), data,
				certificateBytes);
		} catch (Exception e) {
			ErrorInfo status =
				ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error", e);
			throw new CertificateException2(status, e);
		}
		return record;
	}

	private SimpleRecord encryptV24(StoredDataKey key, byte[] data)
		throws CertificateException2 {
		SimpleRecord record;
		try {
			// The record is tagged with the numeric id from switchCertVersion. For an unknown key,
			// that exception is caught below and wrapped again with itself as the cause.
			int type = getCertVersion(key);
			byte[] certificate = this.cryptoProvider.generateRandomBytes();
			record = new SimpleRecord(type, data, certificate);
		} catch (Exception e) {
			ErrorInfo status =
				ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error", e);
			throw new CertificateException2(status, e);
		}
		return record;
	}

	private void updateV24(CryptoProvider prov, KeyValueStore seq,
	    KeyValueStore cnt) {
		this.cryptoProvider = prov;
		this.sequenceStore = seq;
		this.counterStore = cnt;
	}

	// appends the MAC of the record data to the record
	private void saveRecV0(MessageContent record)
		throws CertificateException2 {
		try {
			byte[] recordData = record.getData();
			byte[] mac = this.cryptoProvider.computeMac(recordData);
			// The result is the data followed by the MAC: 100 data bytes plus a 32-byte MAC give
			// 132 bytes, with the MAC at offsets 100..131. The record is replaced only after both
			// copies succeed.
			byte[] serializedData = new byte[recordData.length + mac.length];
			System.arraycopy(recordData, 0, serializedData, 0, recordData.length);
			System.arraycopy(mac, 0, serializedData, recordData.length, mac.length);
			record.setData(serializedData);
		} catch (Exception e) {
			// The status carries no cause, but the original exception still travels as the cause
			// of CertificateException2.
			ErrorInfo status =
		    	ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error");
			throw new CertificateException2(status, e);
		}
	}

	// splits off the trailing 32-byte MAC and verifies it against the data
	private void loadRecV24(MessageContent record)
		throws CertificateException2 {
		try {
			byte[] serializedData = record.getData();
 			// The MAC length is fixed at 32 here, whatever computeMac returns. Input shorter than
 			// 32 bytes makes the array size negative, and the catch reports that as
 			// CertificateException2. For 132 bytes, the data is 0..99 and the MAC is 100..131.
 			byte[] mac = new byte[32];
			byte[] recordData =
				new byte[serializedData.length - 32];

			System.arraycopy(serializedData, 0, recordData, 0, serializedData.length - 32);
			System.arraycopy(serializedData, recordData.length, mac, 0, 32);
 			byte[] recordMac = this.cryptoProvider.computeMac(recordData);

 			// Arrays.equals compares length and content. A mismatch throws StatusException, which
 			// the catch below wraps, so callers receive CertificateException2 with that
 			// StatusException as the cause.
 			if (!Arrays.equals(recordMac, mac)) {
				ErrorInfo status =
					ErrorFactory.create(ResultCode.INVALID_STORAGE_DATA, "Error");
				throw new StatusException(status);
 			}
 			// The data is replaced only after the MAC matches, so a failed load leaves the
 			// serialized bytes, MAC included, in the record.
 			record.setData(recordData);
		} catch (Exception e) {
			ErrorInfo status =
   	    		ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error");
			throw new CertificateException2(status, e);
		}
	}
}
