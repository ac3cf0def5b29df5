package app.help

/** The help screen's repository that HelpRepositoryImpl implements. */
typealias HelpRepository = reporting.IssueReporter
