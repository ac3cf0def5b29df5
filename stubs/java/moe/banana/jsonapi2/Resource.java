// Stand-in for moshi-jsonapi: a JSON:API resource. Its type is that of its class's @JsonApi; the
// document that it was read from (or that holds it), which goes with it when it is serialized (as an
// intent's extra), resolves its relationships.
package moe.banana.jsonapi2;

public class Resource extends ResourceIdentifier {
    private Document document;
    private transient JsonBuffer<Object> links;
    private transient JsonBuffer<Object> meta;

    public Resource() {
        JsonApi api = getClass().getAnnotation(JsonApi.class);
        if (api != null) {
            setType(api.type());
        }
    }

    public Document getDocument() {
        if (document == null) {
            ObjectDocument<Resource> own = new ObjectDocument<>();
            own.set(this);
            document = own;
        }
        return document;
    }

    /** The document, under the name that older callers use. */
    public Document getContext() {
        return getDocument();
    }

    public void setDocument(Document document) {
        this.document = document;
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
}
