/*
 * Callbacks about files, most passing a NeonFile; the update and write callbacks also pass the
 * RawPayload, and the ErrorStatus-only ones report removal and notices.
 */
package evlelio;

import com.telmerex.mobile.sdk.api.types.RfInterface;

import sdk.contract.ErrorStatus;
import sdk.contract.NeonFile;
import sdk.contract.RawPayload;

/**
 * File callbacks. onFieldChange, onRemoveFileDone and onNotice carry no RfInterface, unlike the
 * others.
 */
public interface FieldListener extends BaseListener {

    void onFieldUpdate(RawPayload payload, NeonFile file, RfInterface rfInterface);

    void onFieldChange(NeonFile file);

    void onRemoveFileDone(ErrorStatus status);

    /**
     * Same parameters as onFieldUpdate, so implementations tell the two apart only by which method
     * is called.
     */
    void onFieldWrite(RawPayload payload, NeonFile file, RfInterface rfInterface);

    void onFieldSelect(NeonFile file, RfInterface rfInterface);

    void onNotice(ErrorStatus status);

    void onResponse(NeonFile file, RfInterface rfInterface);
}
