/*
 * Wraps an SdkClient (a SdkCoreFunctions instance) behind the manager interface as one lazily
 * created, process-wide instance. Each public call runs between the beginCall and endCall hooks,
 * then checks its preconditions in a fixed order before forwarding to the client: started
 * (client.canSend), then registered (client.isConnected), then argument validity. Public enums are
 * converted to core types first. Core failures arrive as MessageSdkException and are rethrown as
 * SdkException, carrying an ErrorStatus from SdkStatusMapper with an SdkError chosen per
 * operation. Several void methods don't throw; they hand the ErrorInfo to a client method and
 * return normally. syncLock makes setRfInterfaceActive and setFileActive run one at a time.
 */
package telmerex;

import android.app.Service;
import android.content.Context;

import manager.LegicMobileSdkManager;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.api.exception.SdkException;
import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod;
import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.api.types.NeonFileState;
import com.telmerex.mobile.sdk.api.types.PushType;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.api.types.SdkError;
import com.telmerex.mobile.sdk.error.MessageSdkException;
import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.push.LcFileType;
import com.telmerex.mobile.sdk.types.BluenetProtocol;
import com.telmerex.mobile.sdk.E.d;

import files.Callback2;

import evlelio.BaseListener;
import evlelio.ConnectionListener;
import evlelio.DataListener;
import evlelio.FieldListener;
import evlelio.RfStateListener;
import evlelio.SessionListener;
import evlelio.TextListener;

import sdk.contract.ErrorStatus;
import sdk.contract.NeonFile;
import contract.NeonFileParam;

import evvirex.NameValuePair;

import files.FileDefinitionId;
import files.FileIdentifier;

import core.ErrorFactory;
import core.SdkClient;
import core.SdkCoreFunctions;

import sdk.impl.SdkStatusMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the wrapping Telmerex SDK
 */
public class TelmerexSdk implements LegicMobileSdkManager {

	/**
	 * Per-instance monitor held by setRfInterfaceActive and setFileActive, so a check and the
	 * change that follows it can't interleave with another such call.
	 */
	private final Object syncLock;
	/**
	 * Written only inside getInstance while INSTANCE_LOCK is held; once set, it is returned for
	 * every later call whatever context is passed.
	 */
	private static LegicMobileSdkManager instance = null;
	private static Context appContext;
	private static final Object INSTANCE_LOCK = new Object();
	private final SdkClient client = new SdkCoreFunctions();

	/**
	 * The context must be attached before flush runs. A MessageSdkException from flush fails
	 * construction as a GENERAL_ERROR SdkException, which leaves instance unset so a later
	 * getInstance tries again.
	 */
	private TelmerexSdk(Context context) throws SdkException {
		client.attachContext(context);
		syncLock = new Object();
		try {
			client.flush();
		} catch (MessageSdkException e) {
			ErrorStatus status = SdkStatusMapper.fromThrowable(SdkError.GENERAL_ERROR, e);
			throw new SdkException(status);
		}
	}

	/**
	 * A null message is rejected, and otherwise only the length counts: 0 to 200 bytes pass, so
	 * 200 is accepted and 201 is rejected.
	 */
	private boolean isValidLcMessage(byte[] message) {
		if (message == null) {
			return false;
		} else {
			return message.length <= 200;
		}
	}

	/**
	 * The returned config is ignored; the call is made only for its effect or the
	 * MessageSdkException it may throw, which the caller passes on.
	 */
	private void ensureInitialized() throws MessageSdkException {
		client.getConfig();
	}

	/**
	 * Returns the shared instance of the TelmerexSdk, creating it on first use. An SdkException is thrown if no valid
	 * context can be obtained or the SDK cannot be set up.
	 * 
	 * @param appContext2
	 *            Context used to obtain the application context, must not be null!
	 * @return TelmerexSdk instance
	 */
	public static LegicMobileSdkManager getInstance(Context appContext2) {
		// Double-checked creation: the outer null test skips the lock once the instance exists,
		// and the inner test ensures that only one thread constructs it.
		try {
			if (instance == null) {
				synchronized (INSTANCE_LOCK) {
					if (instance == null) {
						if (appContext2 == null) {
							final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.GENERAL_ERROR,
									"Context is null, not valid");
							ErrorStatus status = SdkStatusMapper.toStatus(SdkError.GENERAL_ERROR, errorInfo);
							throw new SdkException(status);
						}

						// The application context, not the passed context, is kept in the static
						// field and given to the constructor.
						appContext = appContext2.getApplicationContext();

						/* A Service without application context is used directly */
						if (appContext == null && appContext2 instanceof Service) {
							appContext = appContext2;
						}

						// Reached when getApplicationContext returned null and the argument is not
						// a Service, so there is no context to keep.
						if (appContext == null) {
							final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.GENERAL_ERROR,
									"Context is null, not valid");
							ErrorStatus status = SdkStatusMapper.toStatus(SdkError.GENERAL_ERROR, errorInfo);
							throw new SdkException(status);
						}
						instance = new TelmerexSdk(appContext);
					}
				}
			}
			return instance;
		} catch (SdkException e) {
			// SdkException is checked but not declared here; sneakyThrow lets it escape unchanged,
			// and the throw keyword tells the compiler this path ends.
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because of erasure the cast does nothing at run time, and T is inferred as
		// RuntimeException at the call site, so the checked exception passes through undeclared.
		// The method never returns normally.
		throw (T) thrown;
	}

	/**
	 * This method is used to convert the RfInterface to the core InterfaceType
	 */
	private d toCoreInterface(RfInterface rfInterface) throws MessageSdkException {
		// Only three RfInterface values map to a core interface constant; any other value fails
		// with WRONG_PARAMETER.
		switch (rfInterface) {
			case BLE_PERIPHERAL:
				return d.BLE_PERIPHERAL;
			case BLE_CENTRAL:
				return d.BLE_CENTRAL;
			case NFC_HCE:
				return d.HCE;
			default:
				final ErrorInfo errorInfo = ErrorFactory
						.create(ResultCode.WRONG_PARAMETER, "RF interface not supported");
				throw new MessageSdkException(errorInfo, "RF interface not supported");
		}
	}

	/**
	 * This method is used to convert the NeonFile filter state to the core file state filter
	 */
	private Callback2.FileState toCoreFileState(NeonFileState state) {
		// Maps the eight public states one to one. Any other value yields unknown instead of an
		// error, so listItems doesn't fail because of the filter.
		switch (state) {
			case AVAILABLE:
				return Callback2.FileState.available;
			case DEPLOY_IN_PROGRESS:
				return Callback2.FileState.deploy_in_progress;
			case DEPLOYED:
				return Callback2.FileState.deployed;
			case REMOVE_IN_PROGRESS:
				return Callback2.FileState.remove_in_progress;
			case REMOVED:
				return Callback2.FileState.removed;
			case REQUEST_ADD:
				return Callback2.FileState.request_add;
			case REQUEST_REMOVE:
				return Callback2.FileState.request_remove;
			case REJECTED:
				return Callback2.FileState.rejected;
			default:
				return Callback2.FileState.unknown;
		}
	}

	private BluenetProtocol toCorePushType(PushType type) throws MessageSdkException {
		// FCM is the only supported push type; any other value fails with WRONG_PARAMETER.
		switch (type) {
			case FCM:
				return BluenetProtocol.FCM;
			default:
				final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.WRONG_PARAMETER, "Unknown Push Type");
				throw new MessageSdkException(errorInfo, "Unknown Push Type");
		}
	}

	/**
	 * This method is used to resolve the NeonFile to the core FileItem
	 * 
	 * @throws SdkException
	 */
	private Callback2 resolveFile(NeonFile file) throws SdkException {
		// Every failure in this block, including the FILE_INVALID SdkException thrown below, is
		// caught by the Exception handler and rewrapped as a GENERAL_ERROR SdkException.
		try {
			Callback2 result = null;
			if (file == null) {
				final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.FILE_INVALID, "File not valid");
				ErrorStatus status = SdkStatusMapper.toStatus(SdkError.GENERAL_ERROR, errorInfo);
				throw new SdkException(status);
			}

			// Locked is tested first, so a file that is both locked and read-only is looked up by
			// size and content; a read-only file that isn't locked is looked up by size and path.
			if (file.isLocked()) {
				FileIdentifier keyItem = new FileIdentifier(file.getSize(), file.getContent());
				result = client.findItem(keyItem);
			} else if (file.isReadOnly()) {
				FileDefinitionId pathItem = new FileDefinitionId(file.getSize(), file.getPath());
				result = client.findItemByDefinition(pathItem);
			} else {
				final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.FILE_INVALID, "File not valid");
				ErrorStatus status = SdkStatusMapper.toStatus(SdkError.GENERAL_ERROR, errorInfo);
				throw new SdkException(status);
			}

			return result;
		} catch (Exception e) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.GENERAL_ERROR), e);
			throw new SdkException(status);
		}
	}

	private void checkRegistered() throws MessageSdkException {
		final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.SDK_NOT_REGISTERED, "SDK is not registered");
		// The connection state serves as the registration state; isConnected below returns the
		// same client value.
		if (!client.isConnected()) {
			throw new MessageSdkException(errorInfo, "SDK is not registered");
		}
	}

	private void checkInterfaceActive(d type) throws MessageSdkException {
		final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.INTERFACE_NOT_ACTIVE, "RF Interface not active");
		if (!client.isValid(type)) {
			throw new MessageSdkException(errorInfo, "Rf Interface " + type + "not active");
		}
	}

	/**
	 * Shared by every add or set listener method, so a null listener fails with WRONG_PARAMETER
	 * before the client is touched.
	 */
	private void checkListener(BaseListener l) throws MessageSdkException {
		if (l == null) {
			final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.WRONG_PARAMETER, "Listener is not valid");
			throw new MessageSdkException(errorInfo, "Listener is not valid");
		}
	}

	@Override
	public void setTextListener(TextListener l) throws SdkException {
		try {
			beginCall();
			checkListener(l);
			client.setCallback(l);
		} catch (MessageSdkException e1) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.GENERAL_ERROR), e1);
			throw new SdkException(status);
		} finally {
			endCall();
		}
	}

	@Override
	public void addFieldListener(FieldListener l) throws SdkException {
		try {
			beginCall();
			checkListener(l);
			client.addTransformer(l);
		} catch (MessageSdkException e) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.GENERAL_ERROR), e);
			throw new SdkException(status);
		} finally {
			endCall();
		}
	}

	/**
	 * Same rule as isValidLcMessage with a larger limit: 32768 bytes pass and 32769 are rejected.
	 */
	private boolean isValidBackendMessage(byte[] message) {
		if (message == null) {
			return false;
		} else {
			return message.length <= 32768;
		}
	}

	private void checkStarted() throws MessageSdkException {
		if (!client.canSend()) {
			final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.NOT_STARTED,
					"SDK is not started. Call start(...) at least once.");
			throw new MessageSdkException(errorInfo, "SDK is not started. Call start(...) at least once.");
		}
	}

	// Hook run at the start of every API call
	private void beginCall() {

	}

	// Hook run at the end of every API call
	private void endCall() {

	}

	@Override
	public void stop() {
		try {
			beginCall();
			checkStarted();
			client.stop();
		} catch (MessageSdkException e) {
			client.addMonitor(e.getErrorInfo());
		} finally {
			endCall();
		}
	}

	@Override
	public void setName(String name) {
		try {
			beginCall();
			checkStarted();
			client.setLabel3(name);
		} catch (MessageSdkException e) {
			// Failures are passed to client.cancelCallback instead of being thrown.
			client.cancelCallback(e.getErrorInfo());
		} finally {
			endCall();
		}
	}

	@Override
	public void pause() {
		try {
			beginCall();
			checkStarted();
			checkRegistered();
			client.pause();
		} catch (MessageSdkException e) {
			// Failures from either check or from pause are passed to client.attachCallback instead
			// of being thrown.
			client.attachCallback(e.getErrorInfo());
		} finally {
			endCall();
		}
	}

	@Override
	public void requestConfirmation(String address, LcConfirmationMethod method) {
		try {
			beginCall();
			checkStarted();
			// The switch copies the three known methods one to one; any value not listed leaves
			// the NONE default.
			LcConfirmationMethod ctype = LcConfirmationMethod.NONE;
			switch (method) {
				case EMAIL:
					ctype = LcConfirmationMethod.EMAIL;
					break;
				case SMS:
					ctype = LcConfirmationMethod.SMS;
					break;
				case NONE:
					ctype = LcConfirmationMethod.NONE;
			}
			BluenetProtocol type = BluenetProtocol.NONE;
			// The address is stored with a null second argument and BluenetProtocol.NONE; failures
			// go to client.addCallback.
			client.storeValue(address, null, type, ctype);
		} catch (MessageSdkException e) {
			client.addCallback(e.getErrorInfo());
		} finally {
			endCall();
		}
	}

	@Override
	public int getMode() throws SdkException {
		try {
			beginCall();
			checkStarted();
			checkRegistered();
			// Requires started and registered; the value returned is client.getRetryCount.
			return client.getRetryCount();
		} catch (MessageSdkException e) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.GENERAL_ERROR), e);
			throw new SdkException(status);
		} finally {
			endCall();
		}
	}

	@Override
	public void setLabel(String label) {
		try {
			beginCall();
			checkStarted();
			checkRegistered();
			client.setName(label);
		} catch (MessageSdkException e) {
			// Failures are passed to client.unregister instead of being thrown.
			client.unregister(e.getErrorInfo());
		} finally {
			endCall();
		}
	}

	@Override
	public String getVersion() {
		// No hooks and no checks, so this returns client.getSessionId even before start.
		return client.getSessionId();
	}

	@Override
	public void putValue(String data, String label) {
		try {
			beginCall();
			checkStarted();
			checkRegistered();
			client.putValue(data, label);
		} catch (MessageSdkException e) {
			// Failures are passed to client.register instead of being thrown.
			client.register(e.getErrorInfo());
		} finally {
			endCall();
		}
	}

	private void checkPushToken(String pushToken) throws MessageSdkException {
		try {
			// The limit counts UTF-8 bytes, not characters: 2000 characters of three bytes each
			// make 6000 bytes and are rejected. A null token passes this check.
			if (pushToken != null && pushToken.getBytes("UTF-8").length > 4096) {
				final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.WRONG_PARAMETER,
						"Push token must not be greater than 4096 bytes");
				throw new MessageSdkException(errorInfo, "Push token must not be greater than 4096 bytes");
			}
		} catch (MessageSdkException e) {
			// Rethrown as is, so the generic handler below doesn't replace the size error with
			// "Error".
			throw e;
		} catch (Exception ex) {
			// Reached if encoding fails, for example an UnsupportedEncodingException from
			// getBytes.
			final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error");
			throw new MessageSdkException(errorInfo, "Error");

		}
	}

	@Override
	public void registerPushToken(String pushToken, PushType pushType) throws SdkException {
		try {
			beginCall();
			// Checks run in order started, registered, token size, then push type; the first one
			// that fails sets the error.
			checkStarted();
			checkRegistered();
			checkPushToken(pushToken);
			final BluenetProtocol type = toCorePushType(pushType);
			client.sendRequest(pushToken, type);
		} catch (MessageSdkException e) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.GENERAL_ERROR), e);
			throw new SdkException(status);
		} finally {
			endCall();
		}
	}

	@Override
	public void addRfStateListener(RfStateListener l) throws SdkException {
		try {
			beginCall();
			checkListener(l);
			client.setStateListener(l);
		} catch (MessageSdkException e) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.GENERAL_ERROR), e);
			throw new SdkException(status);
		} finally {
			endCall();
		}
	}

	@Override
	public void addDataListener(DataListener l) throws SdkException {
		try {
			beginCall();
			checkListener(l);
			client.addHandler(l);
		} catch (MessageSdkException e) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.GENERAL_ERROR), e);
			throw new SdkException(status);
		} finally {
			endCall();
		}
	}

	@Override
	public boolean isConnected() throws SdkException {
		try {
			beginCall();
			checkStarted();
			// Needs only the started check; unlike checkRegistered it reports the connection state
			// instead of failing on it.
			return client.isConnected();
		} catch (MessageSdkException e) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.GENERAL_ERROR), e);
			throw new SdkException(status);
		} finally {
			endCall();
		}
	}

	@Override
	public boolean isInterfaceActive(RfInterface rfInterface) throws SdkException {
		try {
			beginCall();
			checkStarted();
			final d type = toCoreInterface(rfInterface);
			// Uses the same client.isValid test that checkInterfaceActive applies before
			// deactivation.
			return client.isValid(type);
		} catch (MessageSdkException e) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.GENERAL_ERROR), e);
			throw new SdkException(status);
		} finally {
			endCall();
		}
	}

	@Override
	public void addConnectionListener(ConnectionListener l) throws SdkException {
		try {
			beginCall();
			checkListener(l);
			client.setProgressListener(l);
		} catch (MessageSdkException e) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.GENERAL_ERROR), e);
			throw new SdkException(status);
		} finally {
			endCall();
		}
	}

	@Override
	public void logRecord(long timestamp, String message, String terminalId, String tableId) throws SdkException {
		try {
			beginCall();
			// No started check. A NullPointerException from the client is mapped to GENERAL_ERROR
			// like a core error.
			client.logRecord(timestamp, message, terminalId, tableId);
		} catch (MessageSdkException | NullPointerException e) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.GENERAL_ERROR), e);
			throw new SdkException(status);
		} finally {
			endCall();
		}
	}

	@Override
	public void removeListener(BaseListener listener) {
		try {
			beginCall();
			// A null listener is silently ignored here, unlike the add methods, which reject
			// it as WRONG_PARAMETER.
			if (listener != null) {
				client.removeListener(listener);
			}
		} finally {
			endCall();
		}

	}

	@Override
	public void addSessionListener(SessionListener listener) throws SdkException {
		try {
			beginCall();
			checkListener(listener);
			client.addAdapter(listener);
		} catch (MessageSdkException e) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.GENERAL_ERROR), e);
			throw new SdkException(status);
		} finally {
			endCall();
		}
	}

	@Override
	public void sendLcMessage(byte[] lcMessageBuffer, LcMessageMode messageMode, RfInterface rfInterface)
			throws SdkException {
		try {
			beginCall();
			checkStarted();
			checkRegistered();
			LcMessageMode mode;
			// An unsupported mode is rejected before the buffer is looked at. The SdkException
			// thrown here is not a MessageSdkException, so it reaches the caller with
			// LC_MESSAGE_SEND_FAILED as built.
			switch (messageMode) {
				case ENCRYPTED_MACED_FILE_KEYS:
					mode = LcMessageMode.ENCRYPTED_MACED_FILE_KEYS;
					break;
				case PLAIN:
					mode = LcMessageMode.PLAIN;
					break;
				default: {
					final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.WRONG_PARAMETER,
							"LC message mode is not supported");
					ErrorStatus status = SdkStatusMapper.toStatus((SdkError.LC_MESSAGE_SEND_FAILED), errorInfo);
					throw new SdkException(status);
				}
			}

			if (lcMessageBuffer == null) {
				final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.WRONG_PARAMETER,
						"LC message must not be null");
				ErrorStatus status = SdkStatusMapper.toStatus((SdkError.LC_MESSAGE_SEND_FAILED), errorInfo);
				throw new SdkException(status);
			}
			// The check and the send use this copy, so changes the caller makes to its array later
			// don't affect what is sent.
			lcMessageBuffer = lcMessageBuffer.clone();
			if (!isValidLcMessage(lcMessageBuffer)) {
				final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.WRONG_PARAMETER,
						"LC message can not be longer than 200 bytes");
				ErrorStatus status = SdkStatusMapper.toStatus((SdkError.LC_MESSAGE_SEND_FAILED), errorInfo);
				throw new SdkException(status);
			}

			d interfaceType = toCoreInterface(rfInterface);
			// The message goes out through the chosen RF interface; an unsupported interface fails
			// in toCoreInterface with LC_MESSAGE_SEND_FAILED.
			client.sendBytes(lcMessageBuffer, mode, interfaceType);
		} catch (MessageSdkException e) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.LC_MESSAGE_SEND_FAILED), e);
			throw new SdkException(status);
		} finally {
			endCall();
		}

	}

	@Override
	public void sendLcMessageToBackend(byte[] lcMessageBuffer, NeonFile neonFile) throws SdkException {
		try {
			beginCall();
			checkStarted();
			checkRegistered();

			if (lcMessageBuffer == null) {
				final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.WRONG_PARAMETER,
						"LC message must not be null");
				ErrorStatus status = SdkStatusMapper.toStatus((SdkError.LC_MESSAGE_TO_BACKEND_FAILED), errorInfo);
				throw new SdkException(status);
			}
			lcMessageBuffer = lcMessageBuffer.clone();
			if (!isValidBackendMessage(lcMessageBuffer)) {
				final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.WRONG_PARAMETER,
						"LC message must not be greater than 32768 bytes");
				ErrorStatus status = SdkStatusMapper.toStatus((SdkError.LC_MESSAGE_TO_BACKEND_FAILED), errorInfo);
				throw new SdkException(status);
			}

			// A failure here surfaces as the GENERAL_ERROR SdkException built by resolveFile, not
			// as LC_MESSAGE_TO_BACKEND_FAILED.
			final Callback2 item = resolveFile(neonFile);
			if (!item.isReady()) {
				final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.GENERAL_ERROR, "File in wrong state");
				ErrorStatus status = SdkStatusMapper.toStatus((SdkError.LC_MESSAGE_TO_BACKEND_FAILED), errorInfo);
				throw new SdkException(status);
			}

			// The copied message goes to client.encryptPayload as an LCPROJ file, together with
			// the file info of the resolved item.
			client.encryptPayload(lcMessageBuffer, LcFileType.LCPROJ, item.getFileInfo());
		} catch (MessageSdkException e) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.LC_MESSAGE_TO_BACKEND_FAILED), e);
			throw new SdkException(status);
		} finally {
			endCall();
		}
	}

	@Override
	public void setEnabled(boolean inferfaceEnabled) throws SdkException {
		try {
			beginCall();
			checkStarted();
			// Needs only the started check, not registration.
			client.setEnabled(inferfaceEnabled);
		} catch (MessageSdkException e) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.GENERAL_ERROR), e);
			throw new SdkException(status);
		} finally {
			endCall();
		}
	}

	@Override
	public void attachItems(NeonFile file, List metaData) {
		try {
			beginCall();
			checkStarted();
			Callback2 fileItem = null;
			try {
				// A file that can't be resolved is reported to client.clearCallback as
				// GENERAL_ERROR and the method returns; endCall still runs through the finally
				// block.
				fileItem = resolveFile(file);
			} catch (SdkException e) {
				final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.GENERAL_ERROR);
				client.clearCallback(errorInfo);
				return;
			}
			ArrayList<NameValuePair> data = null;
			// A null list is passed on as null. Every element must be a NeonFileParam, or a
			// ClassCastException escapes the MessageSdkException handler.
			if (metaData != null) {
				data = new ArrayList<NameValuePair>(metaData.size());
				for (final Object meta : metaData) {
					final NeonFileParam metaEntry = (NeonFileParam) meta;
					data.add(new NameValuePair(metaEntry.getKey(), metaEntry.getValue()));
				}
			}
			// data is null when metaData was null, otherwise it holds one NameValuePair per entry,
			// in list order.
			client.attachItems(fileItem, data);
		} catch (MessageSdkException e) {
			client.clearCallback(e.getErrorInfo());
		} finally {
			endCall();
		}
	}

	@Override
	public void setRfInterfaceActive(RfInterface rfInterface, boolean isActive) throws SdkException {
		// Holding syncLock keeps another interface or file change from running between the checks
		// below and the client call.
		synchronized (syncLock) {
			try {
				beginCall();
				checkStarted();
				checkRegistered();
				final d type = toCoreInterface(rfInterface);
				// The hardware check comes before the branch, so both activating and deactivating
				// need the interface to be hardware enabled.
				checkInterfaceHardwareEnabled(type);

				if (isActive) {
					// Activation doesn't check that the interface is inactive; deactivation first
					// needs client.isValid to report it active, or it fails with
					// INTERFACE_NOT_ACTIVE.
					client.checkout(type);
				} else {
					checkInterfaceActive(type);
					client.deactivate(type);
				}
			} catch (MessageSdkException e) {
				ErrorStatus status = SdkStatusMapper.fromThrowable(SdkError.SET_RF_INTERFACE_ACTIVE_FAILED, e);
				throw new SdkException(status);
			} finally {
				endCall();
			}
		}

	}

	private void checkInterfaceHardwareEnabled(d type) throws MessageSdkException {
		// Runs ensureInitialized before client.isAllowed, so an initialization failure is reported
		// instead of the hardware check.
		ensureInitialized();
		final ErrorInfo errorInfo = ErrorFactory.create(ResultCode.INTERFACE_NOT_HW_ENABLED,
				"RF Interface not hardware enabled");
		if (!client.isAllowed(type)) {
			throw new MessageSdkException(errorInfo, "Rf Interface " + type + "not active");
		}
	}

	@Override
	public void setFileActive(NeonFile file, boolean active) throws SdkException {
		synchronized (syncLock) {
			try {
				beginCall();
				checkStarted();
				// A resolve failure escapes as GENERAL_ERROR, not SET_NEON_FILE_ACTIVE_FAILED,
				// because its SdkException passes the MessageSdkException handler.
				final Callback2 fileItem = resolveFile(file);

				// true calls client.removeItem2 and false calls client.setLabel2 with false.
				// Afterwards the flag is stored on the passed file, which must be an
				// sdk.impl.NeonFile or the cast throws ClassCastException.
				if (active) {
					client.removeItem2(fileItem);
				} else {
					client.setLabel2(fileItem, false);
				}
				((sdk.impl.NeonFile) file).setEnabled(active);
			} catch (MessageSdkException e) {
				ErrorStatus status = SdkStatusMapper.fromThrowable(SdkError.SET_NEON_FILE_ACTIVE_FAILED, e);
				throw new SdkException(status);
			} finally {
				endCall();
			}
		}
	}

	@Override
	public List listItems(NeonFileState filter) throws SdkException {
		try {
			beginCall();
			checkStarted();
			// The filter goes through toCoreFileState, and the client's list is returned
			// unchanged.
			return client.listItemsByState(toCoreFileState(filter));
		} catch (MessageSdkException e1) {
			ErrorStatus status = SdkStatusMapper.fromThrowable((SdkError.GENERAL_ERROR), e1);
			throw new SdkException(status);
		} finally {
			endCall();
		}
	}
}
