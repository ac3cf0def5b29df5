package tables;

import app.telmerex.model.MessageContent;

/**
 * Stand-in for the Telmerex mobile SDK's null key protection (an internal class of its core):
 * the plugin database's keys are kept as they are, with no table secret, and
 * records are stored unencrypted.
 */
public class NullProtection extends SoftwareProtection {

    @Override
    public boolean hasNoTableSecret() {
        return true;
    }

    @Override
    public void encrypt(int orderNumber, MessageContent record) {
    }

    @Override
    public void decrypt(int orderNumber, MessageContent record) {
    }
}
