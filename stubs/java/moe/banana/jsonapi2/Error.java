// Stand-in for moshi-jsonapi: one entry of a JSON:API document's errors.
package moe.banana.jsonapi2;

/**
 * Holds an error's fields; neither constructor sets id, so getId returns null.
 */
public class Error implements java.io.Serializable {
    private String id;
    private String status;
    private String code;
    private String title;
    private String detail;

    public Error() {
    }

    public Error(String status, String code, String title, String detail) {
        this.status = status;
        this.code = code;
        this.title = title;
        this.detail = detail;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
