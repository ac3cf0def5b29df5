// Stand-in for moshi-jsonapi: a JSON:API document, with its included resources, links, meta and
// errors. Relationships are resolved against its primary data and included resources.
package moe.banana.jsonapi2;

import java.util.ArrayList;
import java.util.List;

public abstract class Document implements java.io.Serializable {
    private final List<Resource> included = new ArrayList<>();
    private final List<Error> errors = new ArrayList<>();
    private JsonBuffer<Object> links;
    private JsonBuffer<Object> meta;

    /** The primary resources: the one of an object document, the list of an array document. */
    abstract List<? extends Resource> primary();

    public List<Resource> getIncluded() {
        return included;
    }

    public void addInclude(Resource resource) {
        resource.setDocument(this);
        included.add(resource);
    }

    /** The resource of this document that has the identifier's type and id, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Resource> T find(ResourceIdentifier identifier) {
        if (identifier == null) return null;
        for (Resource resource : primary()) {
            if (identifier.equals(new ResourceIdentifier(resource))) return (T) resource;
        }
        for (Resource resource : included) {
            if (identifier.equals(new ResourceIdentifier(resource))) return (T) resource;
        }
        return null;
    }

    public List<Error> getErrors() {
        return errors;
    }

    public boolean hasError() {
        return !errors.isEmpty();
    }

    public JsonBuffer<Object> getLinks() {
        return links;
    }

    public void setLinks(JsonBuffer<Object> links) {
        this.links = links;
    }

    public JsonBuffer<Object> getMeta() {
        return meta;
    }

    public void setMeta(JsonBuffer<Object> meta) {
        this.meta = meta;
    }

    @SuppressWarnings("unchecked")
    public <T extends Resource> ObjectDocument<T> asObjectDocument() {
        if (this instanceof ObjectDocument) return (ObjectDocument<T>) this;
        throw new IllegalStateException("The document holds an array, not one resource");
    }

    @SuppressWarnings("unchecked")
    public <T extends Resource> ArrayDocument<T> asArrayDocument() {
        if (this instanceof ArrayDocument) return (ArrayDocument<T>) this;
        throw new IllegalStateException("The document holds one resource, not an array");
    }
}
