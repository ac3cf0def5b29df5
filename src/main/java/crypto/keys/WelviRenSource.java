package crypto.keys;

/**
 * Declares nothing new. It inherits getWelviRenForDevice_gIAlu_s from WelviRenProvider.
 */
public interface WelviRenSource extends WelviRenProvider {
}
