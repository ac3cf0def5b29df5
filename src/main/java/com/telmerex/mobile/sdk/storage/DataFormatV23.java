/*
 * Maps storage table ids and stored-data keys to fixed version numbers, type and status numbers,
 * and short table, file and alias names through static switch lookups, and turns callbacks, write
 * requests and certificate requests into payload records. Each override only delegates to a
 * private method, and the class holds no fields, so calls need no set-up and may come in any
 * order. Records are built by serializing the source to JSON and encoding it as UTF-8, with a zero
 * counter and an empty trailing byte array. Saving and loading leave the record unchanged, and
 * getCertVersion throws for every key.
 */
package com.telmerex.mobile.sdk.storage;

import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import core.ErrorFactory;
import app.telmerex.model.MessageContent;
import org.json.JSONObject;
import app.payload.DualTimestampRecord;
import app.payload.LabeledRecord;
import app.payload.SimpleRecord;
import app.payload.TimedPayload;
import files.Callback2;
import requests.CertWriteRequest;
import requests.DataWriteRequest;

final class DataFormatV23 extends CertificateStore {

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

	
	/**
	 * The three wrap overrides resolve to overloads of dataContainerV0, which are chosen by the
	 * argument type: Callback2, DataWriteRequest or CertWriteRequest.
	 */
	@Override
	TimedPayload wrapRequest(Callback2 callback)
		throws CertificateException2 { return dataContainerV0(callback); }
	
	@Override
	DualTimestampRecord wrapResponse(DataWriteRequest response)
		throws CertificateException2 { return dataContainerV0(response); }
	
	@Override
	LabeledRecord wrapEvent(CertWriteRequest certificate)
		throws CertificateException2 { return dataContainerV0(certificate); }

	
	@Override
	void saveRecord(MessageContent record) { saveRecV0(record); }
	
	@Override
	void loadRecord(MessageContent record) { loadRecV0(record); }
	
	
	/**
	 * No cipher is called here: encryptV1 pairs the bytes with the alias string of the key, so a
	 * key without an alias makes this throw.
	 */
	@Override
	SimpleRecord encrypt(StoredDataKey key, byte[] data)
		throws CertificateException2 { return encryptV1(key, data); }

	/**
	 * The initial 0 is always overwritten, and an unknown table gets the value 10000 instead of an
	 * exception, unlike switchTableName. TABLE_CERT_DATA maps to 4 even though it is listed after
	 * BLE (5) and device info (6).
	 */
	private static int switchTableVersion(TableId table) {
		int version = 0;
		switch (table) {
			case TABLE_SDK_CONFIG:
				version = 1;
				break;
			case TABLE_REGISTRATION:
				version = 2;
				break;
			case TABLE_FILES:
				version = 3;
				break;
			case TABLE_BLE_CONFIG:
				version = 5;
				break;
			case TABLE_DEVICE_INFO:
				version = 6;
				break;
			case TABLE_CERT_DATA:
				version = 4;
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
	 * Each of the eight known tables has a fixed five-letter name. Any other id fails with
	 * GENERAL_ERROR and "table not found".
	 */
	private static String switchTableName(TableId table)
		throws CertificateException2 {
		String tableName;
		switch (table) {
			case TABLE_SDK_CONFIG:
				tableName = "JDRJK";
				break;
			case TABLE_REGISTRATION:
				tableName = "LHTEG";
				break;
			case TABLE_FILES:
				tableName = "TPBYN";
				break;
			case TABLE_BLE_CONFIG:
				tableName = "HVGAO";
				break;
			case TABLE_DEVICE_INFO:
				tableName = "RUNWC";
				break;
			case TABLE_CERT_DATA:
				tableName = "JPXBG";
				break;
			case TABLE_LC_MESSAGES:
				tableName = "OWPAC";
				break;
			case TABLE_PROCESSED_LC_MESSAGES:
				tableName = "CQITY";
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
	 * Only the eight *MagicWord keys have file names. Any other key, for example
	 * kSdkConfigDataVersion, falls to the default and throws.
	 */
	private static String switchCertFileName(StoredDataKey key)
		throws CertificateException2 {
		String fileName;
		switch (key) {
			case kSdkConfigDataMagicWord:
				fileName = "WMJYL";
				break;
			case kRegistrationDataMagicWord:
				fileName = "RYIBO";
				break;
			case kFileDataMagicWord:
				fileName = "HHPHM";
				break;
			case kBleConfigDataMagicWord:
				fileName = "YNCRK";
				break;
			case kDeviceInfoDataMagicWord:
				fileName = "BEXKM";
				break;
			case kCertDataMagicWord:
				fileName = "IXPZN";
				break;
			case kLcMessageDataMagicWord:
				fileName = "FJEAI";
				break;
			case kProcessedLcMessageDataMagicWord:
				fileName = "MPUZM";
				break;
			default:
				ErrorInfo status =
				    ErrorFactory.create(ResultCode.GENERAL_ERROR, "error");
				throw new CertificateException2(status);
		}

		return fileName;
	}

	/**
	 * Covers the Version, MagicWord, Iv, Key and KeyVersion keys of each table. It also covers the
	 * security category, the seven cert slots, the registration flags and ids, the BLE settings
	 * and the device-info fields. Keys not listed, such as the *TableSecret keys, throw
	 * GENERAL_ERROR.
	 */
	private static String switchCertAlias(StoredDataKey key)
		throws CertificateException2 {
		String alias;
		switch (key) {
			case kSdkConfigDataVersion:
				alias = "CDVHX";
				break;
			case kRegistrationDataVersion:
				alias = "WSMMZ";
				break;
			case kFileDataVersion:
				alias = "TSRIU";
				break;
			case kBleConfigDataVersion:
				alias = "YONUT";
				break;
			case kDeviceInfoDataVersion:
				alias = "ZNWRW";
				break;
			case kCertDataVersion:
				alias = "BOFAJ";
				break;
			case kLcMessageDataVersion:
				alias = "YBTKZ";
				break;
			case kProcessedLcMessageDataVersion:
				alias = "SLHMK";
				break;
			case kSdkConfigDataMagicWord:
				alias = "TOLYM";
				break;
			case kRegistrationDataMagicWord:
				alias = "NJRLJ";
				break;
			case kFileDataMagicWord:
				alias = "VVZMW";
				break;
			case kBleConfigDataMagicWord:
				alias = "YMKXY";
				break;
			case kDeviceInfoDataMagicWord:
				alias = "QTJQP";
				break;
			case kCertDataMagicWord:
				alias = "TYVEI";
				break;
			case kLcMessageDataMagicWord:
				alias = "ZXTAF";
				break;
			case kProcessedLcMessageDataMagicWord:
				alias = "QZECD";
				break;
			case kSdkConfigDataIv:
				alias = "VZZGG";
				break;
			case kRegistrationDataIv:
				alias = "GBDEJ";
				break;
			case kFileDataIv:
				alias = "GNMUQ";
				break;
			case kBleConfigDataIv:
				alias = "YBHEY";
				break;
			case kDeviceInfoDataIv:
				alias = "OMXXQ";
				break;
			case kCertDataIv:
				alias = "XLMUM";
				break;
			case kLcMessageDataIv:
				alias = "NJSGS";
				break;
			case kProcessedLcMessageDataIv:
				alias = "BRXQT";
				break;
			case kSdkConfigDataKey:
				alias = "FNCXI";
				break;
			case kRegistrationDataKey:
				alias = "LDDAB";
				break;
			case kFileDataKey:
				alias = "HLZGL";
				break;
			case kBleConfigDataKey:
				alias = "SSCVY";
				break;
			case kDeviceInfoDataKey:
				alias = "EATIO";
				break;
			case kCertDataKey:
				alias = "FILCM";
				break;
			case kLcMessageDataKey:
				alias = "MVPPR";
				break;
			case kProcessedLcMessageDataKey:
				alias = "BPDGS";
				break;
			case kSdkConfigDataKeyVersion:
				alias = "FSKSV";
				break;
			case kRegistrationDataKeyVersion:
				alias = "FFHBZ";
				break;
			case kFileDataKeyVersion:
				alias = "OYRDM";
				break;
			case kBleConfigDataKeyVersion:
				alias = "DBIYD";
				break;
			case kDeviceInfoDataKeyVersion:
				alias = "YZIRQ";
				break;
			case kCertDataKeyVersion:
				alias = "ZZATF";
				break;
			case kLcMessageDataKeyVersion:
				alias = "ZGUKU";
				break;
			case kProcessedLcMessageDataKeyVersion:
				alias = "FJZSC";
				break;
			case kCurrentSecurityCategory:
				alias = "FEFLA";
				break;
			case kCertSlot1:
				alias = "UZWEW";
				break;
			case kCertSlot2:
				alias = "AOSMK";
				break;
			case kCertSlot3:
				alias = "FCMCZ";
				break;
			case kCertSlot4:
				alias = "FIYJZ";
				break;
			case kCertSlot5:
				alias = "CEASO";
				break;
			case kCertSlot6:
				alias = "KMQUI";
				break;
			case kCertSlot7:
				alias = "MDBYT";
				break;
			case kIsRegistered:
				alias = "FBOAO";
				break;
			case kBleRegistered:
				alias = "HLSJL";
				break;
			case kHceRegistered:
				alias = "IKOZH";
				break;
			case kMobileInstanceId:
				alias = "UWXTR";
				break;
			case kMobileAppId:
				alias = "TXXGD";
				break;
			case kDeviceId:
				alias = "RZCGT";
				break;
			case kMetadataVersion:
				alias = "STOCO";
				break;
			case kBleRole:
				alias = "FHZOD";
				break;
			case kRSSI:
				alias = "CCWFM";
				break;
			case kBlePowerLevel:
				alias = "CDTRZ";
				break;
			case kPhoneVendor:
				alias = "TQSCU";
				break;
			case kPhoneModel:
				alias = "FPUIB";
				break;
			case kOsVersion:
				alias = "NIAPE";
				break;
			case kSdkVersion:
				alias = "IGSPQ";
				break;
			case kPushType:
				alias = "QBQDJ";
				break;
			case kPushToken:
				alias = "HUEJX";
				break;
			case kBleSupported:
				alias = "UEJZW";
				break;
			case kHceSupported:
				alias = "XXAHE";
				break;
			case kOsType:
				alias = "LXQNF";
				break;
			case kDeviceInfoSecurityCategory:
				alias = "TQMPA";
				break;
			default:
				ErrorInfo status =
				    ErrorFactory.create(ResultCode.GENERAL_ERROR, "error");
				throw new CertificateException2(status);
		}

		return alias;
	}
	
	private static int switchCertVersion(StoredDataKey key)
		throws CertificateException2 {
		ErrorInfo status = ErrorFactory.create(ResultCode.GENERAL_ERROR,
			"Not implemented in V2.3");
		throw new CertificateException2(status);
	}

	/**
	 * For each *DataVersion key this returns the same number that switchTableVersion gives the
	 * matching table, so kCertDataVersion yields 4, like TABLE_CERT_DATA. Every other key yields
	 * 10000.
	 */
	private static int switchCertType(StoredDataKey key) {
		int type;
		switch (key) {
			case kSdkConfigDataVersion:
				type = 1;
				break;
			case kRegistrationDataVersion:
				type = 2;
				break;
			case kFileDataVersion:
				type = 3;
				break;
			case kBleConfigDataVersion:
				type = 5;
				break;
			case kDeviceInfoDataVersion:
				type = 6;
				break;
			case kCertDataVersion:
				type = 4;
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
	 * Uses the same numbering as switchCertType, keyed by the *MagicWord keys instead: for
	 * example, kBleConfigDataMagicWord yields 5, like TABLE_BLE_CONFIG.
	 */
	private static int switchCertStatus(StoredDataKey key) {
		int status;
		switch (key) {
			case kSdkConfigDataMagicWord:
				status = 1;
				break;
			case kRegistrationDataMagicWord:
				status = 2;
				break;
			case kFileDataMagicWord:
				status = 3;
				break;
			case kBleConfigDataMagicWord:
				status = 5;
				break;
			case kDeviceInfoDataMagicWord:
				status = 6;
				break;
			case kCertDataMagicWord:
				status = 4;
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

	/**
	 * prepare() runs before serialization, so both the JSON and the timestamp read afterwards
	 * reflect that step. The record carries the callback's own timestamp, not a stored counter.
	 */
	private TimedPayload dataContainerV0(Callback2 callback)
		throws CertificateException2 {
		TimedPayload record;
		try {
			callback.prepare();
			JSONObject rootJSON = Callback2.toJson(callback);
			String jsonString = rootJSON.toString();
			// getBytes with a charset name declares the checked UnsupportedEncodingException. That
			// exception, and any failure from prepare or toJson, is wrapped into
			// CertificateException2 with the original as cause.
			byte[] dataBytes = jsonString.getBytes("UTF-8");
			record = new TimedPayload(callback.getTimestamp(), dataBytes);
		} catch (Exception e) {
			ErrorInfo status =
			    ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error", e);
			throw new CertificateException2(status, e);
		}
		return record;
	}

	/**
	 * The second constructor argument is the encoded byte length: a 57-byte JSON text gives (0,
	 * 57, bytes, empty array).
	 */
	private DualTimestampRecord dataContainerV0(DataWriteRequest response)
		throws CertificateException2 {
		DualTimestampRecord record;
		try {
			JSONObject rootJSON = DataWriteRequest.toJson(response);

			byte[] dataBytes = rootJSON.toString().getBytes("UTF-8");
			record = new DualTimestampRecord(0, dataBytes.length, dataBytes,
			    new byte[] {});
		} catch (Exception e) {
			ErrorInfo status =
			    ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error", e);
			throw new CertificateException2(status, e);
		}
		return record;
	}

	/**
	 * The label is taken straight from the request, and the counter is fixed at 0 with an empty
	 * trailing array.
	 */
	private LabeledRecord dataContainerV0(CertWriteRequest certificate)
		throws CertificateException2 {
		LabeledRecord record;
		try {
			JSONObject rootJSON = CertWriteRequest.toJson(certificate);
			byte[] dataBytes =
			    rootJSON.toString().getBytes("UTF-8");

			record =
			    new LabeledRecord(0, certificate.getLabel(), dataBytes, new byte[] {});
		} catch (Exception e) {
			ErrorInfo status =
			    ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error", e);
			throw new CertificateException2(status, e);
		}
		return record;
	}

	private SimpleRecord encryptV1(StoredDataKey key, byte[] data)
		throws CertificateException2 {
		// A key without an alias throws CertificateException2 here directly, with no extra
		// wrapping.
		String alias = getCertAlias(key);
		return new SimpleRecord(alias, data);
	}

	// this format stores records without a MAC
	private void saveRecV0(MessageContent record) {
	}

	/**
	 * Leaves the record's data exactly as it was read.
	 */
	private void loadRecV0(MessageContent record) {
	}

}
