/*
 * Shares request parsing, stored-file lookup and range checks among the file commands, mapping
 * each failure to an SdkException with an error code.
 */
package app.filecommand;

import static com.telmerex.mobile.sdk.error.ErrorCode.FILE_NOT_FOUND;
import static com.telmerex.mobile.sdk.error.ErrorCode.GENERAL_ERROR;
import static com.telmerex.mobile.sdk.error.ErrorCode.INVALID_PARAMETER;

import com.telmerex.mobile.sdk.crypto.CryptoCauseException;

import app.telmerex.model.ProjectFileName;
import app.nfc.FileEntry;
import file.storage.FileManager;
import file.storage.StorageFile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Support methods shared among different commands. */
public abstract class FileCommandSupport
{
	/**
	 * Turns the fileList JSON array into FileEntry objects in request order. An empty array, an
	 * entry equal to an earlier one under FileEntry.equals, or any JSONException is rejected as
	 * INVALID_PARAMETER.
	 */
	static ArrayList parseFileList(JSONObject data)
	throws
		com.telmerex.mobile.sdk.error.SdkException
	{
		ArrayList fileList = new ArrayList();
		try
		{
			JSONArray fileListArray = data.getJSONArray("fileList");
			int number = fileListArray.length();
			if (number == 0)
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, "file list must not be empty"); 
			}
			for (int i = 0; i < number; i++)
			{
				FileEntry entry = FileEntry.fromJson(fileListArray.getJSONObject(i));
				if (fileList.contains(entry))
				{
					throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, "file is only allowed once in file list"); 
				}
				fileList.add(entry);
			}
		}
		catch (JSONException e)
		{
			throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, e.getLocalizedMessage());
		}
		return fileList;
	}

	/**
	 * Loads a stored file through loadSecondaryFile with false as its second argument. A
	 * CryptoCauseException becomes FILE_NOT_FOUND with the name's bytes, which DeployCommand
	 * checks for to accept files that are not yet stored. Other SdkExceptions pass through, and
	 * anything else becomes GENERAL_ERROR.
	 */
	static StorageFile getFile(ProjectFileName fileName, FileManager fileManager)
	throws
		com.telmerex.mobile.sdk.error.SdkException
	{
		StorageFile storageFile;
		try
		{
			try
			{
				storageFile = fileManager.loadSecondaryFile(fileName, false);
			}
			catch (CryptoCauseException e)
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(FILE_NOT_FOUND, fileName.toBytes());
			}
		}
		catch (com.telmerex.mobile.sdk.error.SdkException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, e.getLocalizedMessage());
		}
		return storageFile;
	}

	/**
	 * Requires a non-negative offset and a length of at least 16, both multiples of 16, ending
	 * within fileSize. For fileSize 48, offset 32 with length 16 passes since 48 is not above 48,
	 * offset 32 with length 32 fails, and offset 8 fails alignment.
	 */
	static void checkRange(long dataLength, long dataOffset, long fileSize)
	throws
		com.telmerex.mobile.sdk.error.SdkException
	{
		if (dataOffset < 0)
		{
			throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, "dataOffset out of range"); 
		}
		if (dataLength < 16)
		{
			throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, "dataLength out of range"); 
		}
		if (dataOffset % 16 != 0)
		{
			throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, "dataOffset is not page aligned"); 
		}
		if (dataLength % 16 != 0)
		{
			throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, "dataLength is not page aligned"); 
		}
		if (dataOffset + dataLength > fileSize)
		{
			throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, "dataOffset + dataLength out of file range"); 
		}
	}
}
