package com.elnorel.elnorel.domain.model

// The reservation guests' screens and the contacts repository name the device contact without its
// Bmx prefix.
typealias Contact = app.bmx.BmxContact
