// Stand-in for moshi-jsonapi: a to-one relationship, the identifier of the related resource.
package moe.banana.jsonapi2;

public class HasOne<T extends Resource> implements java.io.Serializable {
    private final ResourceIdentifier linkage;

    public HasOne() {
        this.linkage = null;
    }

    public HasOne(String type, String id) {
        this.linkage = new ResourceIdentifier(type, id);
    }

    public HasOne(ResourceIdentifier linked) {
        this.linkage = linked == null ? null : new ResourceIdentifier(linked);
    }

    public ResourceIdentifier getLinkage() {
        return linkage;
    }

    /** The related resource as the document holds it, or null when it does not. */
    public T get(Document document) {
        return document == null ? null : document.<T>find(linkage);
    }
}
