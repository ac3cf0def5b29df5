/*
 * Extension helpers on b_2 that read, delete and update string-keyed l_2 records; the delete and
 * update paths run in transaction blocks and build on getRecord and getRecords.
 */
package com.apollographql.apollo3.cache.normalized.sql.internal

import x.l_2
import x.m_2
import z.b_2

object CacheQueriesHelpers {

  fun b_2.deleteAllRecords() {
    transaction {
      g()
    }
  }

  fun b_2.deleteRecord(key: String, cascade: Boolean): Boolean {
    var total = 0L
    transaction {
      // With cascade, a missing record or a child delete returning false ends the block with
      // false, so delete(key) runs only after all children succeed.
      if (cascade) {
        val fields = getRecord(key)?.m()
        if (fields == null) {
          total = 0 //false
          return@transaction
        } else {
          for (field in fields) {
            if (!deleteRecord(field.c(), true)) {
              total = 0 // false
              return@transaction
            }
          }
          delete(key)
          total = 1 // true
        }
      } else {
        delete(key)
        total = h().c()
      }
    }

    return total > 0L
  }

  fun b_2.getRecord(key: String): l_2? {
    return c(key).b().firstOrNull()?.let {
      l_2(
              it.a(),
              m_2.b(it.b())!!
      )
    }
  }

  fun b_2.getRecords(keys: Collection<String>): Collection<l_2> {
    val records = mutableListOf<l_2>()
    // For example, 2500 keys give three queries of 999, 999 and 502 keys, and the results are
    // appended in that order.
    keys.chunked(999).forEach {// SQLITE_MAX_VARIABLE_NUMBER
      d(it)
              .b()
              .map { l_2(it.a(), m_2.b(it.b())!!) }
              .let { records.addAll(it) }
      }
      return records
  }

  fun b_2.updateRecords(records: Collection<l_2>): Set<String> {
    var changedKeys = emptySet<String>()
    transaction {
      val oldRecords = getRecords(records.map { it.g() }).associateBy { it.g() }
      changedKeys = records.flatMap { record: l_2 ->
        val oldRecord: l_2? = oldRecords[record.g()]
        // An unknown key is written via a and reports record.b() as changed; a known key goes
        // through oldRecord.l(record), runs f only if the pair's first part is non-empty, and
        // reports the pair's second part.
        val (_, changedKeys) = if (oldRecord == null) {
          a(record.g(), m_2.c(record.f()))
          record to record.b()
        } else {
          oldRecord.l(record).let {
            if (!it.first.isEmpty()) {
              f(m_2.c(it.first.f()), oldRecord.g())
            }
              it
          }
        }

        changedKeys

      }.toSet()

    }
    return changedKeys
  }
}
