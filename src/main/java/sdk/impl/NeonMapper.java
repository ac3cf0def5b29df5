/*
 * Converts backend file records into NeonFile and NeonSubFile objects. toNeonFile maps the record
 * state and sorts meta entries into values keyed by system tag or by custom name. It derives
 * display name, icon, description, VCP flag and RF interfaces from the tag-keyed values, and
 * attaches only the name-keyed values as the file's metadata. Both methods rethrow any exception
 * raised while mapping as a ResponseMessage that carries a general error with the original as
 * cause.
 */
package sdk.impl;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.api.types.NeonFileMetaValueType;
import com.telmerex.mobile.sdk.api.types.NeonFileState;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.response.ResponseMessage;
import com.telmerex.mobile.sdk.common.UniteBleHandler;
import core.ErrorFactory;
import evvirex.ConfigParam;
import evvirex.ParamValue;
import files.Callback2;
import files.SubFileWrapper;
import sdk.contract.RawPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NeonMapper {
    /**
     * Maps a backend file record to a NeonFile. Any exception, including null-pointer failures
     * from missing record parts, is rethrown as a ResponseMessage carrying GENERAL_ERROR and "General Error."
     * with the original as cause.
     */
    public static sdk.contract.NeonFile toNeonFile(Callback2 api) throws ResponseMessage {
        try {
            final NeonFile file = new NeonFile();
            // A state value with no case here falls to default and leaves the file state null.
            switch (api.getFileState()) {
                case unknown:
                    // An unknown state is refused instead of being mapped.
                    ErrorInfo info = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Unknown Filestate");
                    throw new ResponseMessage(info);
                case request_add:
                    file.setState(NeonFileState.REQUEST_ADD);
                    break;
                case deploy_in_progress:
                    file.setState(NeonFileState.DEPLOY_IN_PROGRESS);
                    break;
                case rejected:
                    file.setState(NeonFileState.REJECTED);
                    break;
                case available:
                    file.setState(NeonFileState.AVAILABLE);
                    break;
                case removed:
                    file.setState(NeonFileState.REMOVED);
                    break;
                case remove_in_progress:
                    file.setState(NeonFileState.REMOVE_IN_PROGRESS);
                    break;
                case request_remove:
                    file.setState(NeonFileState.REQUEST_REMOVE);
                    break;
                case deployed:
                    file.setState(NeonFileState.DEPLOYED);
                    break;
                default:
                    break;
            }

            // Meta values are collected by message key and by entry name
            final Map<String, NeonFileMetaValue> metaDataByTag = new HashMap<>();
            final Map<String, NeonFileMetaValue> metaDataByName = new HashMap<>();
            // Entries that repeat a tag or name replace earlier ones, because both maps use plain
            // put.
            for (ConfigParam entry : api.getMetaEntries()) {
                final ParamValue valueData = entry.getValue();
                // When a record holds several value kinds, the string wins over the long and the
                // long over the base64 value; base64 text goes into the value's base64 slot, which
                // getName reads.
                final NeonFileMetaValue value = new NeonFileMetaValue();
                // An entry without a value leaves the value as unknownValue, with empty strings and a
                // long of 0.
                if (valueData.getStringValue() != null) {
                    value.setStringValue(valueData.getStringValue(), NeonFileMetaValueType.stringValue);
                } else if (valueData.getLongValue() != null) {
                    value.setLongValue(valueData.getLongValue(), NeonFileMetaValueType.longValue);
                } else if (valueData.getBase64BinaryValue() != null) {
                    value.setStringValue(valueData.getBase64BinaryValue(), NeonFileMetaValueType.base64Value);
                }

                // An entry goes to the tag map when it has a system parameter, keyed by that enum
                // constant's name. Otherwise it goes to the name map when it has a custom name. An
                // entry with neither is dropped.
                if (entry.getSystemParam() != null) {
                    final UniteBleHandler message = entry.getSystemParam();
                    if (message == null) {
                        continue;
                    }

                    metaDataByTag.put(message.name(), value);
                } else if (entry.getCustomParamName() != null) {
                    final String name = entry.getCustomParamName();
                    if (name == null) {
                        continue;
                    }

                    metaDataByName.put(name, value);
                }
            }


            // When a record has both an identity and a definition, the definition's unique id is
            // set last and wins. With neither, the unique id stays 0 and both the file id and the
            // definition name stay null.
            if (api.getFileIdentity() != null) {
                file.setFileId(api.getFileIdentity().getFileIdBytes());
                file.setUniqueId(api.getFileIdentity().getUniqueId());
            }

            if (api.getFileDefinition() != null) {
                file.setFileDefName(api.getFileDefinition().getName());
                file.setUniqueId(api.getFileDefinition().getUniqueId());
            }

            // A missing tag gives an empty string. A tag whose value is not a plain string also
            // gives an empty string, because NeonFileMetaValue clears the string slot for every
            // other type.
            if (metaDataByTag.containsKey("displayName")) {
                final NeonFileMetaValue value = metaDataByTag.get("displayName");
                file.setDisplayName(value.getStringValue());
            } else {
                file.setDisplayName("");
            }

            // The icon is read from the base64 slot, so only a base64-typed icon entry yields a
            // non-empty icon.
            if (metaDataByTag.containsKey("icon")) {
                final NeonFileMetaValue value = metaDataByTag.get("icon");
                file.setIcon(value.getName());
            } else {
                file.setIcon("");
            }

            if (metaDataByTag.containsKey("description")) {
                final NeonFileMetaValue value = metaDataByTag.get("description");
                file.setDescription(value.getStringValue());
            } else {
                file.setDescription("");
            }

            // VCP is on only for a long above zero. For example, a long of 1 enables it, while 0,
            // a negative long or a string value (whose long slot stays 0) leaves it off.
            if (metaDataByTag.containsKey("vcp")) {
                final NeonFileMetaValue value = metaDataByTag.get("vcp");
                if (value.getLongValue() > 0) {
                    file.setVcpEnabled(true);
                } else {
                    file.setVcpEnabled(false);
                }
            } else {
                file.setVcpEnabled(false);
            }

            // RF interfaces enabled by tag
            final List<RfInterface> rfInterfaces = new ArrayList<>(2);
            if (metaDataByTag.containsKey("rfInterfaceBleEnabled")) {
                NeonFileMetaValue value = metaDataByTag.get("rfInterfaceBleEnabled");
                // A positive BLE flag enables both BLE roles at once.
                if (value.getLongValue() > 0) {
                    rfInterfaces.add(RfInterface.BLE_PERIPHERAL);
                    rfInterfaces.add(RfInterface.BLE_CENTRAL);
                }
            }

            if (metaDataByTag.containsKey("rfInterfaceHceEnabled")) {
                final NeonFileMetaValue value = metaDataByTag.get("rfInterfaceHceEnabled");
                if (value.getLongValue() > 0) {
                    rfInterfaces.add(RfInterface.NFC_HCE);
                }
            }

            // The tag-keyed values are used only for the fixed fields above and are not kept on
            // the file.
            file.setRfInterfaces(rfInterfaces);

            // Metadata de-serialization
            file.setMetaData(metaDataByName);

            file.setEnabledFromRecord(api.isEnabledFromRecord());

            // Set capabilities
            file.setWritable(api.isWritable());
            file.setDeployable(api.isDeployable());

            return file;
        } catch (Exception ex) {
            ErrorInfo info = ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "General Error.", ex);
            throw new ResponseMessage(info);
        }
    }

    /**
     * Maps only the file identity: its bytes become the sub file id and its unique id the project
     * id. Without an identity, the project id stays 0 and getBytes returns an empty array.
     */
    public static RawPayload toNeonSubFile(SubFileWrapper api) throws ResponseMessage {
        try {
            final NeonSubFile response = new NeonSubFile();
            if (api.getFileIdentity() != null) {
                response.setFileId(api.getFileIdentity().getFileIdBytes());
                response.setProjectId(api.getFileIdentity().getUniqueId());
            }

            return response;
        } catch (Exception ex) {
            ErrorInfo info = ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "General Error.", ex);
            throw new ResponseMessage(info);
        }
    }
}
