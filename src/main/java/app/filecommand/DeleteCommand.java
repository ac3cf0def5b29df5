/*
 * Deletes listed files owned by a main file, as the LC_DELETE_2 command. execute parses the
 * request, activates a session with the read-write key for every listed name, and requires the
 * stored main file to pass its owner check. processFiles then verifies and removes the entries
 * inside one store transaction while the interface manager is suspended. A
 * CryptoParameterException makes execute wait and rerun that transaction, and each outcome is
 * returned as a success or error JSON response instead of being thrown.
 */
package app.filecommand;

import static com.telmerex.mobile.sdk.error.ErrorCode.FILE_NOT_FOUND;
import static com.telmerex.mobile.sdk.error.ErrorCode.FILE_WRONG_PRECONDITION;
import static com.telmerex.mobile.sdk.error.ErrorCode.GENERAL_ERROR;
import static com.telmerex.mobile.sdk.error.ErrorCode.INVALID_MAIN_OR_SUBFILE_USAGE;
import static com.telmerex.mobile.sdk.error.ErrorCode.INVALID_PARAMETER;

import com.telmerex.mobile.sdk.common.SdkCheckedException;
import com.telmerex.mobile.sdk.crypto.CryptoException2;
import com.telmerex.mobile.sdk.crypto.CryptoParameterException;

import app.telmerex.model.ProjectFileName;
import app.nfc.FileEntry;
import app.nfc.InterfaceManager;
import app.nfc.InterfaceSession;
import app.nfc.ResponseFactory;
import file.storage.FileManager;
import file.storage.StorageFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeleteCommand extends FileCommandSupport
{
	/**
	 * <p>
<hr>
LC_DELETE_2
<hr>
<km><em>mainFileName</em></km> of <sigblk>ProjectFileName</sigblk>
<km><em>fileList</em></km> of <sigblk>FileEntry</sigblk>
<hr>
LC_DELETE_2
<hr>
<sigblk>{ LC_DELETE_2 }</sigblk>
<hr>
	 * </p>
	 */
	public static JSONObject execute(
		JSONObject data, FileManager fileManager, InterfaceManager interfaceManager, InterfaceSession iSession
	)
	{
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
			// All listed names are set on the session before activate is called; if activation
			// returns false, nothing has been removed yet.
			iSession.setFileNames(fileNames);
			iSession.setKeyType(com.telmerex.mobile.sdk.X.d.a_2.eLC_KeyType_RW);
			if (!interfaceManager.activate(iSession, 0.0))
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, "File not accessible");
			}

			StorageFile mainFile = getFile(mainFileName, fileManager);
			// Checked once before any removal; a failure reports the main file's name bytes with
			// INVALID_MAIN_OR_SUBFILE_USAGE.
			if (!mainFile.isOwnerMatching())
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_MAIN_OR_SUBFILE_USAGE, mainFile.getFileName().toBytes());
			}
			// Each CryptoParameterException reruns processFiles from its start after 5 seconds,
			// with no retry limit; by then processFiles has cleared the store and resumed the
			// interface manager.
			for (;;)
			{
				try
				{
					processFiles(mainFileName, fileList, fileManager, interfaceManager);
					break;
				}
				catch (CryptoParameterException e)
				{
					// Wait for some time and begin again from scratch.
					try
					{
						Thread.sleep(5000);
					}
					catch (InterruptedException e2)
					{
						// Restores the interrupt flag before turning the interruption into a
						// GENERAL_ERROR.
						Thread.currentThread().interrupt();
						throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, "Interrupted");
					}
				}
			}
			// Reached only after a committed transaction; error responses leave the caches as they
			// are.
			fileManager.resetCaches();
			// Responses
			return ResponseFactory.createSuccess("LC_DELETE_2");
		}
		catch (JSONException e)
		{
			// A JSONException, such as from a missing mainFileName object, is reported as
			// INVALID_PARAMETER.
			Exception e2 = new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, e.getLocalizedMessage());
			return ResponseFactory.createError("LC_DELETE_2", e2);
		}
		catch (Exception e)
		{
			return ResponseFactory.createError("LC_DELETE_2", e);
		}
	}

	/**
	 * Checks one entry, then removes it. The stored owner must equal mainFileName, and when a
	 * precondition is given it must match the stored one through matchesNonNull, else
	 * FILE_WRONG_PRECONDITION. SdkExceptions from these checks pass through unchanged, and
	 * exceptions other than CryptoException2 become GENERAL_ERROR.
	 */
	private static void verifyFile(ProjectFileName fileName, ProjectFileName mainFileName,
			FileManager fileManager, byte[] precondition)
	throws
		com.telmerex.mobile.sdk.error.SdkException
	{
		try
		{
			StorageFile storageFile = getFile(fileName, fileManager);
			ProjectFileName fileOwner = storageFile.getOwner();
			if (!fileOwner.equals(mainFileName))
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_MAIN_OR_SUBFILE_USAGE, storageFile.getFileName().toBytes());
			}
			if (precondition != null)
			{
				if (!fileManager.matchesNonNull(storageFile.getPrecondition(), precondition))
				{
					throw new com.telmerex.mobile.sdk.error.SdkException(FILE_WRONG_PRECONDITION, storageFile.getPrecondition());
				}
			}
			fileManager.removeFile(fileName);

		}
		catch (CryptoException2 e)
		{
			try
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(FILE_NOT_FOUND, fileName.toBytes());
			}
			catch (SdkCheckedException e2)
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, e2.getLocalizedMessage());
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
	}

	/**
	 * Suspends the interface manager and closes the store before the loop, and commits and wipes
	 * the store only after every entry has been removed in list order. On failure the store is
	 * cleared, with a CryptoException2 from that ignored, and the interface manager is resumed. A
	 * CryptoParameterException or SdkException is then rethrown unchanged, while anything else
	 * becomes GENERAL_ERROR.
	 */
	private static void processFiles(
		ProjectFileName mainFileName, ArrayList fileList, FileManager fileManager, InterfaceManager interfaceManager
	)
	throws
		com.telmerex.mobile.sdk.error.SdkException, CryptoException2
	{
		try
		{
			interfaceManager.setSuspended(true);
			fileManager.closeStore();
			for (int i = 0; i < fileList.size(); i++)
			{
				FileEntry fileEntry = (FileEntry)fileList.get(i);
				ProjectFileName fileName = fileEntry.getFileName();
				// Any exception thrown here stops the loop and takes the clearing path below.
				interfaceManager.checkNotBusy();
				// Stays null for entries without a precondition, which makes verifyFile skip its
				// precondition check.
				byte[] precondition = null;
				if (fileEntry.hasPrecondition())
				{
					precondition = fileEntry.getPrecondition();
				}
				verifyFile(fileName, mainFileName, fileManager, precondition);

				// The main file is also removed from the interface manager:
				if (fileName.equals(mainFileName))
				{
					interfaceManager.removeFile(fileName);
				}
			}

			fileManager.commitStore();
			fileManager.wipeStore();
			interfaceManager.setSuspended(false);
		}
		catch (Exception e)
		{
			try
			{
				fileManager.clearStore();
			}
			catch (CryptoException2 e2)
			{
				/* */
			}
			interfaceManager.setSuspended(false);
			if (e instanceof CryptoParameterException)
			{
				throw e;
			}
			if (e instanceof com.telmerex.mobile.sdk.error.SdkException)
			{
				throw e;
			}
			throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, e.getLocalizedMessage());
		}
	}
}
