package operation

/** A lock session that creates the lock's operations (the role carries no members of its own). */
interface OperationFactory
