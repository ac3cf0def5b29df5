/*
 * Deploys a main file and its subfiles from request JSON, as the LC_DEPLOY_2 command. execute
 * resets mainFileName and mainFile, and loadFileList then fills all four class-wide fields, so it
 * must run before anything reads them. execute activates a read-write session for all names and
 * checks the main file and every subfile against their stored copies. It then runs commitDeploy in
 * a retry loop and answers with each deployed file's name and precondition.
 */
package app.filecommand;

import static com.telmerex.mobile.sdk.error.ErrorCode.FILE_NOT_FOUND;
import static com.telmerex.mobile.sdk.error.ErrorCode.FILE_SAVE_ERROR;
import static com.telmerex.mobile.sdk.error.ErrorCode.FILE_WRONG_PRECONDITION;
import static com.telmerex.mobile.sdk.error.ErrorCode.GENERAL_ERROR;
import static com.telmerex.mobile.sdk.error.ErrorCode.INVALID_MAIN_OR_SUBFILE_USAGE;
import static com.telmerex.mobile.sdk.error.ErrorCode.INVALID_PARAMETER;

import com.telmerex.mobile.sdk.common.SdkCheckedException;
import com.telmerex.mobile.sdk.crypto.CryptoException2;
import com.telmerex.mobile.sdk.crypto.CryptoParameterException;

import util.ByteEncoder;
import app.telmerex.model.ProjectFileName;
import app.nfc.InterfaceManager;
import app.nfc.InterfaceSession;
import app.nfc.ResponseFactory;
import file.storage.FileManager;
import file.storage.StorageFile;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeployCommand extends FileCommandSupport
{
	/**
	 * Filled by loadFileList on each call and read afterwards by execute and commitDeploy.
	 * mainFile stays null when no entry is named mainFileName, and subFiles holds every other
	 * entry.
	 */
	private static ProjectFileName mainFileName;
	private static StorageFile mainFile;
	private static LinkedList subFiles;
	private static LinkedList fileNames;

	/**
	 * <p>
<hr>
LC_DEPLOY_2
<hr>
<km><em>mainFileName</em></km> of <sigblk>ProjectFileName</sigblk>
<km><em>fileList</em></km> of <sigblk>List&lt;JSON&gt;</sigblk>
<hr>
LC_DEPLOY_2
<hr>
<km><em>fileList</em></km> of <sigblk>List&lt;JSON&gt;</sigblk>
<hr>
	 * </p>
	 */
	public static JSONObject execute(
		JSONObject data, FileManager fileManager, InterfaceManager interfaceManager, InterfaceSession iSession
	)
	{
		boolean mainFileAlreadyDeployed;
		StorageFile storedMainFile = null;
		// Only these two are reset here; subFiles and fileNames are replaced by loadFileList only
		// when it finishes without error.
		mainFileName = null;
		mainFile = null;
		JSONArray newData = new JSONArray();
		try
		{
			loadFileList(data, fileManager);
			if (subFiles == null)
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, "subfile list not valid");
			}
			if (fileNames == null)
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, "filename list not valid");
			}
			iSession.setFileNames(fileNames);
			iSession.setKeyType(com.telmerex.mobile.sdk.X.d.a_2.eLC_KeyType_RW);
			if (!interfaceManager.activate(iSession, 0.0))
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, "File not accessible");
			}
			// mainFile is null when the request has no entry for the main file; then a stored main
			// file must exist and pass its owner check. Otherwise the stored copy may be absent,
			// and checkPrecondition validates the new main file against whatever was found.
			if (mainFile == null)
			{
				if (mainFileName == null)
				{
					throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, "mainfilename not valid");
				}
				storedMainFile = getFile(mainFileName, fileManager);
				if (!storedMainFile.isOwnerMatching())
				{
					throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_MAIN_OR_SUBFILE_USAGE, storedMainFile.getFileName().toBytes());
				}
				mainFileAlreadyDeployed = false;
			}
			else
			{
				try
				{
					storedMainFile = getFile(mainFileName, fileManager);
					if (!storedMainFile.isOwnerMatching())
					{
						throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_MAIN_OR_SUBFILE_USAGE, storedMainFile.getFileName().toBytes());
					}
				}
				catch (com.telmerex.mobile.sdk.error.SdkException e)
				{
					// A missing stored main file is allowed, leaving storedMainFile null; any
					// other SdkException, including the owner check above, aborts the deploy.
					if (e.getErrorCode() != FILE_NOT_FOUND)
					{
						throw e;
					}
				}
				catch (Exception e)
				{
					throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, e.getLocalizedMessage());
				}
				checkPrecondition(mainFile, storedMainFile, fileManager);
				mainFileAlreadyDeployed = true;
			}

			StorageFile subFileInFlash = null;
			for (Iterator i = subFiles.iterator(); i.hasNext(); )
			{
				StorageFile s = (StorageFile)i.next();
				// Cleared each round so a stored file found for an earlier subfile is never passed
				// to checkPrecondition when this one is not found.
				subFileInFlash = null;

				try
				{
					subFileInFlash = getFile(s.getFileName(), fileManager);
					// A stored subfile must not pass the owner check and must be owned by
					// mainFileName; either failure reports its name bytes.
					if (subFileInFlash.isOwnerMatching())
					{
						throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_MAIN_OR_SUBFILE_USAGE, subFileInFlash.getFileName().toBytes());
					}
					if (!mainFileName.equals(subFileInFlash.getOwner()))
					{
						throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_MAIN_OR_SUBFILE_USAGE, subFileInFlash.getFileName().toBytes());
					}
				}
				catch (com.telmerex.mobile.sdk.error.SdkException e)
				{
					if (e.getErrorCode() != FILE_NOT_FOUND)
					{
						throw e;
					}
				}
				catch (Exception e)
				{
					throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, e.getLocalizedMessage());
				}
				checkPrecondition(s, subFileInFlash, fileManager);
			}
			// Each CryptoParameterException reruns commitDeploy after 5 seconds, with no retry
			// limit, until the thread is interrupted. Validation is not repeated.
			for (;;)
			{
				try
				{
					commitDeploy(mainFileAlreadyDeployed, mainFileName, mainFile, subFiles, fileManager, interfaceManager);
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
						throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, "deploy interrupted");
					}
				}
			}
			fileManager.resetCaches();
			// Responses
			JSONObject response = ResponseFactory.createSuccess("LC_DEPLOY_2");

			// The response lists the main file first when it was in the request, then the subfiles
			// in request order.
			if (mainFile != null)
			{
				newData.put(fileToJson(mainFile));
			}
			for (Iterator i = subFiles.iterator(); i.hasNext(); )
			{
				newData.put(fileToJson((StorageFile)i.next()));
			}
			response.put("fileList", newData);
			return response;
		}
		catch (Exception e)
		{
			return ResponseFactory.createError("LC_DEPLOY_2", e);
		}
	}

	/**
	 * Builds one response entry from the file's name and its ByteEncoder-encoded precondition. Any
	 * failure, including the wrapped EncodingException, ends as GENERAL_ERROR because the outer
	 * catch rewraps it with its message.
	 */
	private static JSONObject fileToJson(StorageFile storageFile) throws com.telmerex.mobile.sdk.error.SdkException
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("fileName", ProjectFileName.toJson(storageFile.getFileName()));
			try
			{
				json.put("precondition", ByteEncoder.encode(storageFile.getPrecondition()));
			}
			catch (com.telmerex.mobile.sdk.encoding.EncodingException e)
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, e.getLocalizedMessage());
			}
		}
		catch (Exception e)
		{
			throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, e.getLocalizedMessage());
		}
		return json;
	}

	/**
	 * Parses fileList with createFromJson, passing mainFileName to each entry. The entry named
	 * mainFileName goes to mainFile and every other entry to subFiles, while fileNames collects
	 * all names in request order. For example, [main, A, B] gives mainFile = main, subFiles = [A,
	 * B] and fileNames = [main, A, B]. An empty array is rejected, as is a subfile equal to an
	 * earlier subfile, and a second main entry gives GENERAL_ERROR.
	 */
	private static void loadFileList(JSONObject data, FileManager fileManager)
	throws
		com.telmerex.mobile.sdk.error.SdkException
	{
		try
		{
			// Lets the compiler accept the SdkCheckedException catch below.
			if (false)
			{
				throw (SdkCheckedException) null;
			}
			mainFileName = ProjectFileName.fromJson(data.getJSONObject("mainFileName"));
			JSONArray fileListArray = data.getJSONArray("fileList");
			int size = fileListArray.length();
			if (size == 0)
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, "subfile list must not be empty");
			}
			LinkedList tempList = new LinkedList();
			LinkedList fileNameList = new LinkedList();
			for (int i = 0; i < size; i++)
			{
				JSONObject f = fileListArray.getJSONObject(i);
				try
				{
					StorageFile storageFile = fileManager.createFromJson(f, mainFileName);
					if (tempList.contains(storageFile))
					{
						throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, "subfile is only allowed once in file list");
					}
					ProjectFileName fileName = storageFile.getFileName();
					if (storageFile.getFileName().equals(mainFileName))
					{
						if (mainFile != null)
						{
							throw new com.telmerex.mobile.sdk.error.SdkException(GENERAL_ERROR, "mainfile object not valid");
						}
						mainFile = storageFile;
					}
					else
					{
						tempList.add(storageFile);
					}
					fileNameList.add(fileName);
				}
				catch (CryptoException2 e)
				{
					throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, e.getLocalizedMessage());
				}
			}
			// Assigned only after every entry has parsed, so a failure above leaves both fields as
			// they were.
			subFiles = tempList;
			fileNames = fileNameList;
		}
		catch (SdkCheckedException | JSONException e)
		{
			throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, e.getLocalizedMessage());
		}
	}

	/**
	 * Rejects a new file whose physical size is not a multiple of 16, so 48 passes and 40 fails
	 * with remainder 8. If the new file has a precondition set, a stored copy must exist and its
	 * precondition must match through matchesNonNull; without a precondition, a missing stored
	 * file is accepted.
	 */
	private static void checkPrecondition(StorageFile s, StorageFile storedFile, FileManager fileManager)
	throws
		com.telmerex.mobile.sdk.error.SdkException
	{
		if (s.getPhysicalSize() % 16 != 0)
		{
			throw new com.telmerex.mobile.sdk.error.SdkException(INVALID_PARAMETER, "dataLength is not page aligned");
		}
		if (s.isPreconditionSet())
		{
			byte[] precondition = s.getPrecondition();
			if (storedFile == null)
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(FILE_NOT_FOUND, "file not deployed, precondition can not be checked");
			}
			if (!fileManager.matchesNonNull(storedFile.getPrecondition(), precondition))
			{
				throw new com.telmerex.mobile.sdk.error.SdkException(FILE_WRONG_PRECONDITION, storedFile.getPrecondition());
			}
		}
	}

	/**
	 * Writes the files as one store transaction with the interface manager suspended: it saves
	 * files, marks the main name and each subfile name ready, then wipes the store and resumes. On
	 * failure it clears the store, ignoring a CryptoException2 there, and resumes the interface
	 * manager. It then rethrows a CryptoParameterException wrapped in a new one, so that execute
	 * retries; every other failure becomes FILE_SAVE_ERROR.
	 */
	private static void commitDeploy(
		boolean mainFileAlreadyDeployed,
		ProjectFileName mainFileName, StorageFile mainFile, LinkedList subFiles,
		FileManager fileManager, InterfaceManager interfaceManager
	)
	throws
		com.telmerex.mobile.sdk.error.SdkException, CryptoParameterException
	{
		try
		{
			interfaceManager.checkNotBusy();
			interfaceManager.setSuspended(true);
			fileManager.closeStore();
			if (mainFileAlreadyDeployed)
			{
				interfaceManager.checkNotBusy();
				fileManager.saveFile(mainFile);
			}
			for (Iterator i = subFiles.iterator(); i.hasNext(); )
			{
				StorageFile sf = (StorageFile)i.next();
				// Checked before each save, so any exception from it takes the clearing path
				// before more files are written.
				interfaceManager.checkNotBusy();
				fileManager.saveFile(sf);
			}
			interfaceManager.markReady(mainFileName);
			for (Iterator i = DeployCommand.subFiles.iterator(); i.hasNext(); )
			{
				interfaceManager.markReady(((StorageFile)i.next()).getFileName());
				interfaceManager.checkNotBusy();
			}
			interfaceManager.checkNotBusy();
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
				/* NOP */
			}
			interfaceManager.setSuspended(false);
			if (e instanceof CryptoParameterException)
			{
				throw new CryptoParameterException(e);
			}
			throw new com.telmerex.mobile.sdk.error.SdkException(FILE_SAVE_ERROR, e.getLocalizedMessage());
		}
	}
}
