/*
 * Immutable record of one part in a firmware image's part table. The constructor fills it once and
 * getters read it.
 */
package firmware;

/**
 * One entry of an OTA image's part table.
 */
public class FirmwarePart {
    private final byte partId;
    private final int partSize;
    private final int maxSize;
    private final int partOffset;
    /**
     * A 16-bit value, the same type that Checksum.compute returns.
     */
    private final short checksum;

    /**
     * The arguments are stored as given, with no range or consistency checks.
     */
    public FirmwarePart(byte partId, int partSize, int maxSize, int partOffset, short checksum) {
        this.partId = partId;
        this.partSize = partSize;
        this.maxSize = maxSize;
        this.partOffset = partOffset;
        this.checksum = checksum;
    }

    public byte getPartId() {
        return partId;
    }

    public int getPartSize() {
        return partSize;
    }

    public int getPartOffset() {
        return partOffset;
    }
}
