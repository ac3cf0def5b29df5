// Stand-in for moshi-jsonapi: a to-many relationship, the identifiers of the related resources.
package moe.banana.jsonapi2;

import java.util.ArrayList;
import java.util.List;

public class HasMany<T extends Resource> implements java.io.Serializable {
    private final List<ResourceIdentifier> linkage = new ArrayList<>();

    public HasMany(ResourceIdentifier... linked) {
        for (ResourceIdentifier identifier : linked) {
            add(identifier);
        }
    }

    public boolean add(ResourceIdentifier identifier) {
        return linkage.add(new ResourceIdentifier(identifier));
    }

    public List<ResourceIdentifier> getLinkage() {
        return linkage;
    }

    /** The related resources that the document holds, in the relationship's order. */
    public List<T> get(Document document) {
        List<T> out = new ArrayList<>();
        if (document == null) return out;
        for (ResourceIdentifier identifier : linkage) {
            T resource = document.find(identifier);
            if (resource != null) out.add(resource);
        }
        return out;
    }
}
