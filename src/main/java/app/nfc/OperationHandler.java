/*
 * Handles one JSON request for the LC interface. It marks the LC session busy and checks the
 * request's apiVersion, caller and operation, then hands the request to the matching command along
 * with the shared FileManager, InterfaceManager and session. A command's JSONObject is returned as
 * is. Any exception, from the checks or a command, becomes a ResponseFactory response under the
 * operation name known at that point. The busy flag is cleared on every path that reached a
 * session.
 */
package app.nfc;

import com.telmerex.mobile.sdk.error.ErrorCode;

import app.filecommand.DeleteCommand;
import app.filecommand.DeployCommand;
import app.filecommand.ReadCommand;
import app.filecommand.WriteCommand;
import file.storage.FileManager;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class OperationHandler {
    private FileManager storage;
    private InterfaceManager interfaces;

    public OperationHandler (final FileManager storage, final InterfaceManager interfaces) {
        this.storage = storage;
        this.interfaces = interfaces;
    }

    @SuppressWarnings("WeakerAccess")
    public JSONObject execute (final JSONObject requestData) {
        InterfaceSession ctx = null;
        // Label for error responses when failure comes before the operation is read, such as a
        // missing LC session.
        String operation = "Unknown Operation";

        try {
            ctx = this.interfaces.getInterface(com.telmerex.mobile.sdk.E.d.LC);

            if (ctx == null) {
                throw new com.telmerex.mobile.sdk.error.SdkException(ErrorCode.GENERAL_ERROR, "No context found");
            }

            ctx.setBusy(true);

            operation = requestData.optString("operation", "EMPTY");
            String caller = requestData.optString("caller");
            // Long.MAX_VALUE marks a missing apiVersion. Present or not, only version 3 passes,
            // and both refusals are built with a copy of the manager's file data.
            long apiVersion = requestData.optLong("apiVersion", Long.MAX_VALUE);

            if (apiVersion == Long.MAX_VALUE) {
                throw new com.telmerex.mobile.sdk.error.SdkException(ErrorCode.WRONG_API_VERSION, this.interfaces.getFileData());
            }

            if (apiVersion != 3L) {
                throw new com.telmerex.mobile.sdk.error.SdkException(ErrorCode.WRONG_API_VERSION, this.interfaces.getFileData());
            }

            if (caller == null || !caller.equals(com.telmerex.mobile.sdk.E.d.LC.name())) {
                throw new com.telmerex.mobile.sdk.error.SdkException(ErrorCode.INVALID_PARAMETER, "Invalid Caller");
            }

            // A missing operation is relabelled LC_UNKNOWN before throwing, so the error response
            // carries that name rather than EMPTY.
            if (operation == null || operation.equals("EMPTY")) {
                operation = "LC_UNKNOWN";
                throw new com.telmerex.mobile.sdk.error.SdkException(ErrorCode.INVALID_PARAMETER, "Invalid Operation");
            }

            JSONObject respObj;

            switch (operation) {
                case "LC_WRITE":
                    respObj = WriteCommand.execute(requestData, this.storage, this.interfaces, ctx);
                    ctx.setBusy(false);

                    return respObj;

                case "LC_DEPLOY_2":
                    respObj = DeployCommand.execute(requestData, this.storage, this.interfaces, ctx);
                    ctx.setBusy(false);

                    return respObj;

                case "LC_DELETE_2":
                    respObj = DeleteCommand.execute(requestData, this.storage, this.interfaces, ctx);
                    ctx.setBusy(false);

                    return respObj;

                case "LC_READ_2":
                    respObj = ReadCommand.execute(requestData, this.storage, this.interfaces, ctx);
                    ctx.setBusy(false);

                    return respObj;

                // LC_UNKNOWN and any unlisted name get an UNKNOWN_OPERATION response returned
                // directly, not through the catch.
                case "LC_UNKNOWN":

                default:
                    respObj = ResponseFactory.build(operation, new com.telmerex.mobile.sdk.error.SdkException(ErrorCode.UNKNOWN_OPERATION, operation));
                    ctx.setBusy(false);

                    return respObj;
            }

        } catch (Exception e) {
            if (ctx != null) {
                ctx.setBusy(false);
            }

            return ResponseFactory.build(operation, e);
        }
    }
}
