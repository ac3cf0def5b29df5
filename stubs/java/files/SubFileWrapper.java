package files;

/**
 * Stand-in for the Telmerex mobile SDK's sub file (an internal class of its core):
 * a part of a neon file, by its file identity, as sdk.impl.NeonMapper maps it.
 */
public class SubFileWrapper {
    private final Callback2.Named fileIdentity;

    public SubFileWrapper(Callback2.Named fileIdentity) {
        this.fileIdentity = fileIdentity;
    }

    public Callback2.Named getFileIdentity() {
        return fileIdentity;
    }
}
