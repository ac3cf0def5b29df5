package files;

/**
 * Stand-in for the Telmerex mobile SDK core's file identifier (an internal class of its core, not in
 * the first commit): the id by which core.SdkClient finds a neon file and files an LC message; the
 * client hands it on and nothing here reads it.
 */
public class FileIdentifier {
}
