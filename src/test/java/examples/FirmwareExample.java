/*
 * Builds a two-part OTA image in memory in the layout FirmwareParser reads, writes it to a
 * temporary file, and prints what the parser and SectorFile report. The image holds the header
 * fields, the DMA- marker with its 40-byte key, and a part table of 16-byte entries at 0x20 and
 * 0x30 that point into the part data. Each entry's checksum is computed over its part's bytes
 * after those bytes are filled.
 */
package examples;

import codec.Checksum;
import com.actions.ibluz.ota.updater.UpdatePartConfig;
import firmware.FirmwareParser;
import firmware.FirmwarePart;
import firmware.SectorFile;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * README example. Writes a small OTA image, parses it with FirmwareParser, then reads it with SectorFile.
 * Run: mvn -q test -Dtest=FirmwareExample
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareExample {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out; // the parser logs magic, versions and date
        // 0x664 bytes ends exactly at the end of part 2 (0x600 + 100), so the file has no bytes
        // after the last part.
        ByteBuffer b = ByteBuffer.wrap(new byte[0x664]).order(ByteOrder.LITTLE_ENDIAN);
        b.put(0x00, "OTA".getBytes()).put(0x04, "1.2".getBytes()).put(0x08, "A01".getBytes())
         .put(0x0c, new byte[] {0x20, 0x19, 0x08, 0x12}).put(0x10, (byte) 2).put(0x18, "JB-01".getBytes());
        b.put(0x120, "DMA-".getBytes());
        for (int i = 0; i < 40; i++) b.put(0x124 + i, (byte) i);        // security key
        for (int i = 0; i < 600; i++) b.put(0x200 + i, (byte) i);       // part 1
        for (int i = 0; i < 100; i++) b.put(0x600 + i, (byte) 0xab);    // part 2
        // part table entries: id, size, offset, checksum
        b.putInt(0x20, 1).putInt(0x24, 600).putInt(0x28, 0x200).putShort(0x2c, Checksum.compute(b.array(), 0x200, 600));
        b.putInt(0x30, 2).putInt(0x34, 100).putInt(0x38, 0x600).putShort(0x3c, Checksum.compute(b.array(), 0x600, 100));
        File image = File.createTempFile("ota", ".bin");
        Files.write(image.toPath(), b.array());

        FirmwareParser parser = new FirmwareParser(image.getPath(), new UpdatePartConfig(Map.of(1, 4096, 2, 4096)));
        System.out.println("case " + parser.getCaseVersion() + ", module " + parser.getModuleNum()
                + ", DMA security " + parser.hasDmaSecurity() + ", key " + Arrays.toString(parser.getSecurityKey()));
        for (FirmwarePart p : parser.getParts()) {
            // With 512-byte sectors, part 1's 600 bytes take 2 sectors and part 2's 100 bytes take
            // 1. Part 1's first sector begins 0, 1, 2 up to 7, since its bytes are (byte) i.
            System.out.println("part " + p.getPartId() + ": size " + p.getPartSize() + ", offset " + p.getPartOffset()
                    + ", sectors " + parser.getPartSectorCount(p.getPartId())
                    + ", first sector " + Arrays.toString(Arrays.copyOf(parser.readPartSector(p.getPartId(), (short) 0), 8)) + "...");
        }
        parser.close();

        SectorFile file = new SectorFile(image.getPath());
        System.out.println("file: " + file.getLength() + " bytes, " + file.getSectorCount() + " sectors, checksum "
                + (file.getChecksum() & 0xffff));
    }
}
