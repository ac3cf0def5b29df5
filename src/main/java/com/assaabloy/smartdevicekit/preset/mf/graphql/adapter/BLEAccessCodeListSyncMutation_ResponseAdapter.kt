/*
 * Converts the JSON response of BLEAccessCodeListSyncMutation to and from its Kotlin model. Data
 * reads the single root field and hands its object to BLEAccessCodeListSync. That adapter first
 * reads __typename; then, for each type condition that matches, it rewinds the reader and lets
 * OnLockId or OnAccessCodes read the same object again. The root field is read through obj(true),
 * which buffers the object so that rewind can return to its start. On output, the typename and any
 * non-null fragment are written flat into one object.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.possibleTypes
import com.assaabloy.smartdevicekit.preset.mf.graphql.BLEAccessCodeListSyncMutation

object BLEAccessCodeListSyncMutation_ResponseAdapter {
  object Data : Adapter<BLEAccessCodeListSyncMutation.Data> {
    val RESPONSE_NAMES = listOf<String>(
        "bLEAccessCodeListSync"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        BLEAccessCodeListSyncMutation.Data {
      // Stays null when the key is missing or holds null, and Data is then built with that null.
      var _bLEAccessCodeListSync: BLEAccessCodeListSyncMutation.BLEAccessCodeListSync? = null
      // selectName returns the index of the matched name in RESPONSE_NAMES; any result other than
      // a listed index ends the loop.
      loop@ while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj(true) buffers the nested object so that BLEAccessCodeListSync.fromJson can rewind
          // it; nullable() turns a JSON null into a Kotlin null.
          0 -> _bLEAccessCodeListSync =
              BLEAccessCodeListSync.obj(true).nullable().fromJson(reader,
              customScalarAdapters)
          else -> break@loop
        }
      }
      return BLEAccessCodeListSyncMutation.Data(_bLEAccessCodeListSync)
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: BLEAccessCodeListSyncMutation.Data
    ) {
      writer.name("bLEAccessCodeListSync")
      BLEAccessCodeListSync.obj(true).nullable().toJson(writer, customScalarAdapters,
          value.bLEAccessCodeListSync)
    }
  }

  object BLEAccessCodeListSync : Adapter<BLEAccessCodeListSyncMutation.BLEAccessCodeListSync> {
    val RESPONSE_NAMES = listOf<String>(
        "__typename"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        BLEAccessCodeListSyncMutation.BLEAccessCodeListSync {
      var _typename: String? = null
      var onLockId: BLEAccessCodeListSyncMutation.OnLockId? = null
      var onAccessCodes: BLEAccessCodeListSyncMutation.OnAccessCodes? = null
      loop@ while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // __typename decides which fragments apply, so an object without it cannot be read and fails
      // with IllegalStateException.
      if (_typename == null) {
        throw IllegalStateException("__typename was not found")
      }
      // Matches when _typename is LockId. rewind moves the reader back to the start of the
      // buffered object, so OnLockId sees all of its fields and not only those after __typename.
      if (possibleTypes("LockId").evaluate(customScalarAdapters.adapterContext.variables(), _typename, customScalarAdapters.adapterContext, null)) {
        reader.rewind()
        onLockId = OnLockId.fromJson(reader, customScalarAdapters)
      }
      // The two checks run independently. A typename that matches neither leaves both fragments
      // null, and the result then carries only __typename.
      if (possibleTypes("AccessCodes").evaluate(customScalarAdapters.adapterContext.variables(), _typename, customScalarAdapters.adapterContext, null)) {
        reader.rewind()
        onAccessCodes = OnAccessCodes.fromJson(reader, customScalarAdapters)
      }
      return BLEAccessCodeListSyncMutation.BLEAccessCodeListSync(
        __typename = _typename,
        onLockId = onLockId,
        onAccessCodes = onAccessCodes
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: BLEAccessCodeListSyncMutation.BLEAccessCodeListSync
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // Fragment fields are written into the same object as __typename, not nested under it; a
      // null fragment writes nothing.
      if (value.onLockId != null) {
        OnLockId.toJson(writer, customScalarAdapters, value.onLockId)
      }
      if (value.onAccessCodes != null) {
        OnAccessCodes.toJson(writer, customScalarAdapters, value.onAccessCodes)
      }
    }
  }

  object OnLockId : Adapter<BLEAccessCodeListSyncMutation.OnLockId> {
    val RESPONSE_NAMES = listOf<String>(
        "lockId"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        BLEAccessCodeListSyncMutation.OnLockId {
      var _lockId: String? = null
      loop@ while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _lockId = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // lockId is required: if the key never arrived, !! throws NullPointerException.
      return BLEAccessCodeListSyncMutation.OnLockId(
        lockId = _lockId!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: BLEAccessCodeListSyncMutation.OnLockId
    ) {
      writer.name("lockId")
      StringAdapter.toJson(writer, customScalarAdapters, value.lockId)
    }
  }

  object OnAccessCodes : Adapter<BLEAccessCodeListSyncMutation.OnAccessCodes> {
    val RESPONSE_NAMES = listOf<String>(
        "pendingList",
        "pendingDeletePages",
        "code",
        "currentAccessCode"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        BLEAccessCodeListSyncMutation.OnAccessCodes {
      // pendingList may be null and so may each of its elements; pendingDeletePages may be null,
      // but its elements are non-null ints.
      var _pendingList: List<String?>? = null
      var _pendingDeletePages: List<Int>? = null
      var _code: String? = null
      var _currentAccessCode: String? = null
      loop@ while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _pendingList = NullableStringAdapter.list().nullable().fromJson(reader,
              customScalarAdapters)
          1 -> _pendingDeletePages = IntAdapter.list().nullable().fromJson(reader,
              customScalarAdapters)
          2 -> _code = StringAdapter.fromJson(reader, customScalarAdapters)
          3 -> _currentAccessCode = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // code is required and !! throws if it never arrived; the other three fields may stay null.
      return BLEAccessCodeListSyncMutation.OnAccessCodes(
        pendingList = _pendingList,
        pendingDeletePages = _pendingDeletePages,
        code = _code!!,
        currentAccessCode = _currentAccessCode
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: BLEAccessCodeListSyncMutation.OnAccessCodes
    ) {
      // Every key is written even when its value is null, so the output always holds all four
      // names in this order.
      writer.name("pendingList")
      NullableStringAdapter.list().nullable().toJson(writer, customScalarAdapters,
          value.pendingList)

      writer.name("pendingDeletePages")
      IntAdapter.list().nullable().toJson(writer, customScalarAdapters, value.pendingDeletePages)

      writer.name("code")
      StringAdapter.toJson(writer, customScalarAdapters, value.code)

      writer.name("currentAccessCode")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.currentAccessCode)
    }
  }
}
