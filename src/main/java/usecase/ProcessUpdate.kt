package usecase

import app.flow.ops.ProcessState

/** One state of the partner SDK's first-time sync and latch enable. */
class ProcessUpdate(val state: ProcessState)

/** The pairing and sync still run. */
val Result<ProcessUpdate>.isInProgress get() = getOrNull()?.state == ProcessState.InProgress

/** The lock's key is synchronized: pairing is over, the latch comes next. */
val Result<ProcessUpdate>.isStopPairing get() = getOrNull()?.state == ProcessState.DoneSync

/** The latch is enabled and the lock has been let go. */
val Result<ProcessUpdate>.isComplete get() = getOrNull()?.state == ProcessState.Done
