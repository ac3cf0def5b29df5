package eventlog.model

import accesscodes.AccessCodeUuidHolder
import logentries.DateHolder
import logentries.IndexHolder
import logtypes.SubTypeHolder
import logtypes.TypeHolder

/** An entry of a lock's event log: when, its index, what happened, and the access code it names. */
interface EventLogEntry : DateHolder, IndexHolder, SubTypeHolder, TypeHolder, AccessCodeUuidHolder
