package deviceinfo;

/**
 * A name/value parameter of a neon file request, as the SDK core hands it to the backend adapter
 * (which sends each as an evvirex.NameValuePair).
 */
public class Parameter {
    private final String name;
    private final String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
