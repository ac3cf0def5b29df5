package contract;

/**
 * Stand-in for the Telmerex mobile SDK's neon file parameter: one key and its value.
 */
public class NeonFileParam {
    private final String key;
    private final String value;

    public NeonFileParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
