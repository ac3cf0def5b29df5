/*
 * Writes bytes at an offset into one stored file, as the LC_WRITE command. execute decodes the
 * request and checks it against the stored file before activating a read-write session. It then
 * writes through writeAtLongOffset and returns the file's precondition, read after the write.
 */
package app.filecommand;

import static com.telmerex.mobile.sdk.error.ErrorCode.FILE_SAVE_ERROR;
import static com.telmerex.mobile.sdk.error.ErrorCode.FILE_WRONG_PRECONDITION;
import static com.telmerex.mobile.sdk.error.ErrorCode.GENERAL_ERROR;
import static com.telmerex.mobile.sdk.error.ErrorCode.INVALID_PARAMETER;

import com.telmerex.mobile.sdk.encoding.EncodingException;

import util.ByteEncoder;
import app.telmerex.model.ProjectFileName;
import app.nfc.InterfaceManager;
import app.nfc.InterfaceSession;
import app.nfc.ResponseFactory;
import file.storage.FileManager;
import file.storage.StorageFile;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WriteCommand extends FileCommandSupport
{
	/**
	 * <p>
<hr>
LC_WRITE
<hr>
<km><em>fileName</em></km> of <sigblk>ProjectFileName</sigblk>
<km><em>dataOffset</em></km> of <sigblk>Long</sigblk>
<km><em>data</em></km> of <sigblk>byte[]</sigblk>
<km><em>precondition</em></km> of <sigblk>byte[]</sigblk> (optional)
<hr>
LC_WRITE
<hr>
<km><em>precondition</em></km> of <sigblk>byte[]</sigblk>
<hr>
	 * </p>
	 */
	public static JSONObject execute(
		JSONObject data, FileManager fileManager, InterfaceManager interfaceManager, InterfaceSession iSession
	)
	{
		try
		{
			byte [] writeData;
			long dataOffset;
			ProjectFileName fileName;
			StorageFile storageFile;

			try
			{
				fileName = ProjectFileName.fromJson(data.getJSONObject("fileName"));
				String hrData = data.getString("data");
				writeData = ByteEncoder.decode(hrData);
				// optString raises no exception for a missing precondition; the check below runs
				// only when the decoded value is non-null and non-empty.
				byte[] precondition = ByteEncoder.decode(data.optString("precondition"));
				// The length comes from the decoded bytes, so checkRange demands at least 16 bytes
				// in multiples of 16; for example, 32 bytes at offset 16 fit a physical size of
				// 48.
				long dataLength = writeData.length;
				dataOffset = data.getLong("dataOffset");
				// A FILE_NOT_FOUND from getFile is not caught by the catch below and reaches the
				// outer handler unchanged.
				storageFile = getFile(fileName, fileManager);
				checkRange(dataLength, dataOffset, storageFile.getPhysicalSize());
				if ((precondition != null) && (precondition.length > 0))
				{
					if (!fileManager.matchesNonNull(storageFile.getPrecondition(), precondition))
					{
						throw new com.telmerex.mobile.sdk.error.SdkException(FILE_WRONG_PRECONDITION, storageFile.getPrecondition());
					}
				}

				// Activation comes after all checks, so a request failing any of them never
				// reaches activate.
				iSession.setFileName(fileName);
				iSession.setKeyType(com.telmerex.mobile.sdk.X.d.a_2.eLC_KeyType_RW);
				if (!interfaceManager.activate(iSession, 0.0))
				{
					throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, "File not accessable");
				}
			}
			catch (JSONException | EncodingException e)
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, e.getLocalizedMessage());
			}
			try
			{
				fileManager.writeAtLongOffset(storageFile, dataOffset, writeData);
			}
			catch (Exception e)
			{
				// Any write failure is reported as FILE_SAVE_ERROR; every check above has already
				// passed by this point.
				throw new com.telmerex.mobile.sdk.error.SdkException(FILE_SAVE_ERROR, e.getLocalizedMessage());
			}
			// Responses
			try
			{
				JSONObject response = ResponseFactory.createSuccess("LC_WRITE");
				response.put("precondition", ByteEncoder.encode(storageFile.getPrecondition()));
				return response;
			}
			catch (JSONException | EncodingException e)
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, e.getLocalizedMessage());
			}
		}
		catch (Exception e)
		{
			return ResponseFactory.createError("LC_WRITE", e);
		}
	}
}
