/*
 * Reads data ranges from files owned by a main file, as the LC_READ_2 command. execute parses the
 * entries and activates a session with the read-only key for all names. For each entry it loads
 * the stored file, checks the requested range against its physical size and has readToJson build a
 * result object. The response holds all results in request order, and any failing entry turns the
 * whole reply into an error with no partial list.
 */
package app.filecommand;

import static com.telmerex.mobile.sdk.error.ErrorCode.GENERAL_ERROR;
import static com.telmerex.mobile.sdk.error.ErrorCode.INVALID_MAIN_OR_SUBFILE_USAGE;
import static com.telmerex.mobile.sdk.error.ErrorCode.INVALID_PARAMETER;

import util.ByteEncoder;
import app.telmerex.model.ProjectFileName;
import app.telmerex.model.RfInterfaces;
import app.nfc.FileEntry;
import app.nfc.InterfaceManager;
import app.nfc.InterfaceSession;
import app.nfc.ResponseFactory;
import file.storage.FileManager;
import file.storage.StorageFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReadCommand extends FileCommandSupport
{
	/**
	 * <p>
<hr>
LC_READ_2
<hr>
<km><em>mainFileName</em></km> of <sigblk>ProjectFileName</sigblk>
<km><em>fileList</em></km> of <sigblk>JSONArray</sigblk> of <sigblk>FileEntry</sigblk>
<hr>
LC_READ_2
<hr>
<km><em>fileList</em></km>
<sigblk>{</sigblk>
<km><em>fileName</em></km> of <sigblk>ProjectFileName</sigblk>
<km><em>fileType</em></km>
<km><em>fileSize</em></km>
<km><em>rfInterfaces</em></km> of <sigblk>RfInterfaces</sigblk>
<km><em>keyDeriveInfo</em></km>
<km><em>keyK2EHash</em></km>
<km><em>keyK2ROHash</em></km>
<km><em>keyK2RWHash</em></km>
<km><em>keyK2WOHash</em></km>
<km><em>data</em></km>
<km><em>precondition</em></km> of <sigblk>byte[]</sigblk>
<sigblk>}</sigblk>
<hr>
	 * </p>
	 */
	public static JSONObject execute(
		JSONObject data, FileManager fileManager, InterfaceManager interfaceManager, InterfaceSession iSession
	)
	{
		JSONArray fileListJson = new JSONArray();
		try
		{
			ProjectFileName mainFileName = ProjectFileName.fromJson(data.getJSONObject("mainFileName"));
			ArrayList fileList = parseFileList(data);
			if (fileList.size() < 1)
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, "empty fileList");
			}
			LinkedList fileNames = new LinkedList();
			for(Iterator i = fileList.iterator(); i.hasNext(); )
			{
				FileEntry fe = (FileEntry)i.next();
				fileNames.add(fe.getFileName());
			}
			iSession.setFileNames(fileNames);
			// Read-only key type, unlike the read-write key used by the delete, deploy and write
			// commands.
			iSession.setKeyType(com.telmerex.mobile.sdk.X.d.a_2.eLC_KeyType_RO);
			if (!interfaceManager.activate(iSession, 0.0))
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, "File not accessible");
			}
			// Each entry is loaded and range-checked just before it is read, so earlier entries
			// may already have been read when a later one fails, but their results are dropped.
			for(Iterator i = fileList.iterator(); i.hasNext(); )
			{
				FileEntry fe = (FileEntry)i.next();
				ProjectFileName fileName = fe.getFileName();
				long dataLength = fe.getDataLength();
				long dataOffset = fe.getDataOffset();
				StorageFile storageFile = getFile(fileName, fileManager);
				// The range is bounded by getPhysicalSize, while the result reports getFileSize.
				checkRange(dataLength, dataOffset, storageFile.getPhysicalSize());
				fileListJson.put(readToJson(storageFile, mainFileName, dataOffset, dataLength));
			}
			// Responses
			JSONObject response = ResponseFactory.createSuccess("LC_READ_2");
			response.put("fileList", fileListJson);
			return response;
		}
		catch (JSONException e)
		{
			// A JSONException, such as from a missing mainFileName or from response.put, is
			// reported as INVALID_PARAMETER.
			Exception e2 = new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, e.getLocalizedMessage());
			return ResponseFactory.createError("LC_READ_2", e2);
		}
		catch (Exception e)
		{
			return ResponseFactory.createError("LC_READ_2", e);
		}
	}

	/**
	 * Builds one result object; the stored owner must equal mainFileName, otherwise
	 * INVALID_MAIN_OR_SUBFILE_USAGE with the file name's bytes. It copies name, type, size and
	 * access rights, and ByteEncoder-encodes the key derivation info, the four key hashes, the
	 * precondition and the bytes read from dataOffset for dataLength. SdkExceptions pass through,
	 * and any other failure becomes GENERAL_ERROR.
	 */
	private static JSONObject readToJson(StorageFile storageFile, ProjectFileName mainFileName, long dataOffset, long dataLength)
	throws
		com.telmerex.mobile.sdk.error.SdkException
	{
		try
		{
			JSONObject json = new JSONObject();
			if (!storageFile.getOwner().equals(mainFileName))
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_MAIN_OR_SUBFILE_USAGE, storageFile.getFileName().toBytes());
			}
			RfInterfaces ri = storageFile.getAccessRights();
			json.put("fileName", ProjectFileName.toJson(storageFile.getFileName()));
			json.put("fileType", storageFile.getFileType());
			json.put("fileSize", storageFile.getFileSize()); 
			json.put("rfInterfaces", RfInterfaces.toJson(ri));
			json.put("keyDeriveInfo", ByteEncoder.encode(storageFile.getKeyDeriveInfo()));
			json.put("keyK2EHash", ByteEncoder.encode(storageFile.getK2eHash()));
			json.put("keyK2ROHash", ByteEncoder.encode(storageFile.getK2AroHash()));
			json.put("keyK2RWHash", ByteEncoder.encode(storageFile.getK2ArwHash()));
			json.put("keyK2WOHash", ByteEncoder.encode(storageFile.getK2AwoHash()));
			json.put("data", ByteEncoder.encode(storageFile.readData(dataOffset, dataLength)));
			json.put("precondition", ByteEncoder.encode(storageFile.getPrecondition()));
			return json;
		}
		catch (com.telmerex.mobile.sdk.error.SdkException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, e.getLocalizedMessage());
		}
	}
}
