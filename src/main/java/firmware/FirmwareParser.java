/*
 * Reads an OTA firmware image from disk. The constructor opens the file, and parseHeader reads a
 * fixed-offset header and a table of parts; after that, the readers serve 512-byte sectors of any
 * listed part. Each part's id, size, file offset and checksum become a FirmwarePart, whose maximum
 * size comes from the supplied UpdatePartConfig. The open file and its length are static, so all
 * instances share them, each parser that opens a file replaces them, and close releases that
 * shared handle.
 */
package firmware;

import android.util.Log;

import com.actions.ibluz.ota.updater.UpdatePartConfig;

import codec.bytes.ByteReader;
import codec.bytes.ByteUtil;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FirmwareParser implements FirmwareSource {

    private final String TAG = FirmwareParser.class.getSimpleName();
    public static RandomAccessFile file ;
    public static long fileLength ;
    private HashMap<Byte, FirmwarePart> partsById = new HashMap<Byte, FirmwarePart>();
    private List<FirmwarePart> parts = new ArrayList<FirmwarePart>();
    private String caseVersion;
    private String sdkVersion;
    private String magic;
    private String date;
    private String moduleNum;

    private String securityMagic;

    private byte[] securityKey;

    //分区配置，提供各分区的最大大小
    private final UpdatePartConfig config;

    /**
     * An open failure is printed and thrown to the caller, so no earlier file is parsed instead. A
     * header that fails to parse closes the file before its error is thrown.
     */
    public FirmwareParser(String path, UpdatePartConfig config) throws Exception {
        this.config = config ;
        try {
            file = new RandomAccessFile(path, "r");
            fileLength = file.length() ;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        //用文件的文本初始化。然后里面的错误抛出。
        try {
            parseHeader();
        } catch (Exception e) {
            close();
            throw e;
        }
    }



    /**
     * The sector starts at the part's file offset plus sectorIndex × 512; for example, offset
     * 0x1000 and index 2 read from byte 5120. Read errors are only printed, and bytes past the end
     * of the file stay zero, so the result is always a 512-byte array.
     */
    @Override
    public byte[] readPartSector(byte partId, short sectorIndex) {
        byte[] temp = new byte[512];
        try {
            //得到OFF
            int offset = getPartOffset(partId);
            int index = offset + sectorIndex * 512;
            file.seek(index);
            file.read(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return temp;
    }

    @Override
    public int getPartSectorCount(byte partId) {
        int sectorCount = 0;
        for (int i = 0; i < parts.size(); i++) {
            if (parts.get(i).getPartId() == partId) {
                // Sizes round up to whole sectors, so 1300 bytes give 3. An unknown id gives 0,
                // and if an id is listed twice the last entry wins.
                sectorCount = (int) Math.ceil(parts.get(i).getPartSize() * 1.0 / 512);
            }
        }
        return sectorCount;

    }

    /**
     * Returns 0 for an id that is not in the table, which makes readPartSector read from the start
     * of the file.
     */
    private int getPartOffset(byte partId) {
        int offset = 0;
        for (int i = 0; i < parts.size(); i++) {
            if (parts.get(i).getPartId() == partId) {
                offset = parts.get(i).getPartOffset();
            }
        }

        return offset;
    }

    @Override
    public void close() {
        try {
            if (file != null)
                file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The header holds the magic at 0x00, the SDK version at 0x04, the case version at 0x08, the
     * date at 0x0C, the part count at 0x10, an 8-byte module number at 0x18 and the part table
     * from 0x20. The string fields are decoded as GB2312 and trimmed.
     */
    private void parseHeader() throws Exception {
        byte[] data;

        data = new byte[4];

        //获取文件头
        file.seek(0);
        file.read(data); //4个字节的数据。
        magic = new String(data, "GB2312").trim();
        Log.i(TAG, "initFirmwarePart:magic " + magic);
        // A magic that trims to fewer than three characters makes substring throw, which the
        // constructor also handles by closing the file.
        if (magic.substring(0, 3).equals("OTA")) {
            file.seek(0x04);
            file.read(data);
            sdkVersion = new String(data, "GB2312").trim();
            Log.i(TAG, "initFirmwarePart: sdkVersion" + sdkVersion);
        } else {
            Log.i(TAG, "OTA:magic !mMagic.equals(\"OTA\") " + magic);
            throw new IllegalStateException("Invalid firmware file");
        }

        file.seek(0x08);
        file.read(data);
        caseVersion = new String(data, "GB2312").trim();
        Log.i(TAG, "initFirmwarePart: caseVersion" + caseVersion);

        file.seek(0x0c);
        file.read(data);
        date = ByteUtil.bytesToString(data, 0, 4);
        Log.i(TAG, "initFirmwarePart:date " + date);


        file.seek(0x10);
        // readByte is signed, so a count byte of 0x80 or above gives a negative count and no
        // entries are read.
        byte totalPart = file.readByte();
        Log.i(TAG, "initFirmwarePart:totalPart " + totalPart);


        //获取模块号
        data = new byte[8];
        file.seek(0x18);
        file.read(data);
        moduleNum = new String(data, "GB2312").trim();
        Log.i(TAG, "initFirmwarePart: moduleNum" + moduleNum);

        int offset = 0x20;
        // Each entry is 16 bytes: id, size and offset as 4-byte ints, then a 2-byte checksum and 2
        // bytes that are skipped.
        for (int i = 0; i < totalPart; i++) {
            //获取ID
            data = new byte[4];
            file.seek(offset);
            file.read(data);
            int partId = ByteReader.readInt(data);
            offset += 0x04;
            Log.i(TAG, "initFirmwarePart:partId " + (byte) partId);

            //获取大小
            file.seek(offset);
            file.read(data);
            int partSize = ByteReader.readInt(data);
            offset += 0x04;
            Log.i(TAG, "initFirmwarePart:partSize " + partSize);

            //获取位置
            file.seek(offset);
            file.read(data);
            int partOffset = ByteReader.readInt(data);
            offset += 0x04;
            Log.i(TAG, "initFirmwarePart:partOffset " + partOffset);
            //获取校验

            data = new byte[2];
            file.seek(offset);
            file.read(data);
            short partCheckSum = ByteReader.readShort(data);

            Log.i(TAG, "initFirmwarePart:partCheckSum " + partCheckSum);

            offset += 0x04;
            FirmwarePart part = new FirmwarePart((byte) partId, partSize, config.getPartMaxSize(partId), partOffset, partCheckSum);
            partsById.put((byte) partId, part);
            parts.add(part);
        }

        // The table is padded to 16 entries, so with up to 16 parts the security block sits at
        // 0x20 + 16 × 0x10 = 0x120. For example, 3 parts leave the offset at 0x50, and 13 × 0x10
        // is added.
        if (totalPart < 16) {
            offset += (0x10 - totalPart) * 0x10;
        }


        data = new byte[4];
        file.seek(offset);
        file.read(data);
        securityMagic = new String(data, "GB2312").trim();
        Log.i(TAG, "initFirmwarePart: security magic " + securityMagic);
        // The 40-byte key follows the 4-byte security magic directly.
        securityKey = new byte[40];
        file.seek(offset + 4);
        file.read(securityKey);


    }

    @Override
    public List<FirmwarePart> getParts() {
        return parts;
    }

    public String getCaseVersion() {
        return caseVersion;
    }


    public String getModuleNum() {
        return moduleNum;
    }

    @Override
    public boolean hasPart(byte partId) {
        for (int i = 0; i < parts.size(); i++) {
            if (parts.get(i).getPartId() == partId) {
                return true;
            }
        }
        return false;
    }

    public boolean hasDmaSecurity() {
        // Compares the trimmed security magic with DMA- ignoring case.
        return this.securityMagic.equalsIgnoreCase("DMA-");
    }

    public byte[] getSecurityKey() {
        return this.securityKey;
    }

}
