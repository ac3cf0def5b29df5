/*
 * Finds the subclasses of a class id, either through a callback into a collection or as a list.
 */
package app.hn;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;

public interface SubclassCollector {
    Collection collectSubclasses(names.FqName classId, Function1 collector);

    List listSubclasses(names.FqName classId);
}
