/*
 * Wraps an update file as 512-byte sectors. The constructor reads the whole file once to record
 * its length, its sector count and a checksum over all its bytes, then closes it. readSector
 * reopens the file on every call and closes it again, so no handle is held between reads. The
 * handle and the length are static and shared by all instances.
 */
package firmware;

import android.util.Log;

import codec.Checksum;

import java.io.RandomAccessFile;

public class SectorFile {
    private static final String TAG = SectorFile.class.getSimpleName();
    private String path;
    private int sectorCount ;
    public static RandomAccessFile  file ;
    public static long fileLength ;
    private short checksum ;
    public SectorFile(String path) //路径是文件的路径。
    {
        this.path = path;

        byte[] temp = null;

        try {
            file = new RandomAccessFile(path, "r");
            fileLength = file.length() ;
            // Counts a partial last sector, so 1025 bytes give 3 sectors.
            sectorCount = (int) Math.ceil( fileLength* 1.0 / 512);
            Log.i(TAG, sectorCount + "");
            temp = new byte[(int) fileLength];

            file.read(temp);

            checksum = Checksum.compute(temp, 0, temp.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            try {
                file.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public short getChecksum()
    {
        return checksum;
    }

    public int getLength()
    {
        return (int) fileLength;
    }

    public int getSectorCount()
    {
        return sectorCount;
    }

    public void close()
    {
        try
        {
            if (file != null)
                file.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public byte[] readSector(short sectorIndex)
    {

        byte[] temp = new byte[512];

        try {

            file = new RandomAccessFile(path, "r");

            // Sector n starts at byte n × 512, so index 2 starts at 1024; the unread tail of the
            // last sector stays zero.
            file.seek(sectorIndex * 512);
            file.read(temp);

        } catch (Exception e)
        {
            e.printStackTrace();

        }
        finally
        {
            try {
                file.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return temp;
    }	
}
