package errors

/** Logged by the move to the new encryption, one for each step that failed. */
class AlreadyMigratedException : Exception()
class SyncWatcherException : Exception()
class LoadHistoryException : Exception()
class TeamOwnerException : Exception()
class DevicesSetupException : Exception()
class MembersSetupException : Exception()
