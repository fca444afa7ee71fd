/*
 * Contract for reading a firmware image one part and one 512-byte sector at a time, then closing
 * it.
 */
package firmware;

import java.util.List;

/**
 * A firmware image whose parts are read as 512-byte sectors.
 */
public interface FirmwareSource {

    byte[] readPartSector(byte partId, short sectorIndex);

    int getPartSectorCount(byte partId);

    void close();

    List<FirmwarePart> getParts();

    boolean hasPart(byte partId);
}
