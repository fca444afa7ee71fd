/*
 * Checks FirmwareParser against a hand-built image and against a file with another magic, and
 * checks SectorFile against a file that ends mid-sector. Each test writes its bytes to a
 * TemporaryFolder file through write, so the parser and SectorFile read from a real path.
 */
package firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.actions.ibluz.ota.updater.UpdatePartConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String write(byte[] bytes) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    /** A made image parses to its header fields and parts; sectors come from each part's offset; a later missing file is refused. */
    @Test
    public void parsesHeaderPartsAndSectors() throws Exception {
        ByteBuffer b = ByteBuffer.wrap(new byte[0x800]).order(ByteOrder.LITTLE_ENDIAN);
        b.put(0, "OTA".getBytes()).put(4, "1.2".getBytes()).put(8, "A01".getBytes())
                .put(0x0c, new byte[]{0x20, 0x19, 0x08, 0x12}).put(0x10, (byte) 2).put(0x18, "JB-01".getBytes());
        // There are two part entries, with ids 1 and 7, placed 16 bytes apart.
        b.putInt(0x20, 1).putInt(0x24, 600).putInt(0x28, 0x200);
        b.putInt(0x30, 7).putInt(0x34, 100).putInt(0x38, 0x600);
        b.put(0x120, "DMA-".getBytes()).put(0x124, (byte) 9);
        // The 700 bytes of (byte) (i * 3) cover part 1 and run past its 600-byte end, so sector
        // reads beyond the part have known content.
        for (int i = 0; i < 700; i++) b.put(0x200 + i, (byte) (i * 3));
        UpdatePartConfig config = new UpdatePartConfig(Map.of(1, 4096, 7, 4096));
        FirmwareParser parser = new FirmwareParser(write(b.array()), config);
        assertEquals("A01", parser.getCaseVersion());
        assertEquals("JB-01", parser.getModuleNum());
        assertTrue(parser.hasDmaSecurity());
        assertEquals(9, parser.getSecurityKey()[0]);
        assertEquals(2, parser.getParts().size());
        assertEquals(0x600, parser.getParts().get(1).getPartOffset());
        assertTrue(parser.hasPart((byte) 7));
        // With 512-byte sectors, 600 bytes round up to 2 sectors and 100 bytes to 1. Id 3 is
        // absent from the table and gives 0.
        assertEquals(2, parser.getPartSectorCount((byte) 1));
        assertEquals(1, parser.getPartSectorCount((byte) 7));
        assertEquals(0, parser.getPartSectorCount((byte) 3));
        // Sector 1 of part 1 starts at 0x200 + 512 = 0x400 and is a full 512 bytes long, ending at
        // 0x600.
        assertArrayEquals(Arrays.copyOfRange(b.array(), 0x400, 0x600), parser.readPartSector((byte) 1, (short) 1));
        // A path with no file behind it fails in the constructor itself.
        assertThrows(FileNotFoundException.class, () -> new FirmwareParser(folder.getRoot() + "/missing.bin", config));
        parser.close();
    }

    /** A file whose magic is not "OTA" is refused. */
    @Test
    public void refusesOtherMagic() throws Exception {
        String path = write("ZIP-and-more".getBytes());
        assertThrows(IllegalStateException.class, () -> new FirmwareParser(path, new UpdatePartConfig(Map.of())));
    }

    /** SectorFile counts a partial last sector and sums the file's bytes. */
    @Test
    public void sectorFileCountsAndSums() throws Exception {
        byte[] bytes = new byte[1025];
        int sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Values start at 200 and wrap past 255, so each byte is masked to the range 0 to 255
            // before summing.
            bytes[i] = (byte) (200 + i);
            sum += bytes[i] & 0xff;
        }
        SectorFile file = new SectorFile(write(bytes));
        // 1025 bytes is two full 512-byte sectors plus one byte, which makes 3 sectors.
        assertEquals(3, file.getSectorCount());
        // The checksum is the byte sum cut to 16 bits, which the (short) cast reproduces.
        assertEquals((short) sum, file.getChecksum());
        // Sector 2 begins at offset 1024, so its first byte is the file's last byte.
        assertEquals(bytes[1024], file.readSector((short) 2)[0]);
    }
}
