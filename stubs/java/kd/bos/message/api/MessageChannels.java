// Stand-in for the ERP platform's message channels: not the platform itself.
package kd.bos.message.api;

public enum MessageChannels {
    /** The message centre's own channel. */
    MC("msgcenter");

    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
