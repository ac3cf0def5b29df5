/*
 * Turns each key in a paginated result into a KeyViewData sharing one click callback, keeping only
 * the results list.
 */
package keyview

import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.model.dto.ResultListWithPagination

fun ResultListWithPagination<Key>.toKeyViews(onClickCallback: (Key) -> Unit): List<KeyViewData> {
    return results.map {
        KeyViewData(it, onClickCallback)
    }
}
