package app.telmerex.session;

/**
 * The credential that {@link SessionProvider#requestCredential} asks for; the provider reads it as
 * a whole (no caller takes it apart).
 */
public interface CredentialRequest {
}
