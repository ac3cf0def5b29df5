package files;

/**
 * Stand-in for the Telmerex mobile SDK core's file definition id (an internal class of its core, not
 * in the first commit): the id by which core.SdkClient finds a neon file by its definition; the
 * client hands it on and nothing here reads it.
 */
public class FileDefinitionId {
}
