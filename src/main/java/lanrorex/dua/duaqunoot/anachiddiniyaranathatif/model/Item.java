/*
 * Pairs a sound's name, which becomes its file name when installed as a ringtone, with the raw
 * resource id of its audio.
 */
package lanrorex.dua.duaqunoot.anachiddiniyaranathatif.model;

public class Item {

    public String name;
    public int rawId;

    public Item(String name, int rawId) {
        this.name = name;
        this.rawId = rawId;
    }

    public String getName() {
        return name;
    }

    public int getRawId() {
        return rawId;
    }
}
