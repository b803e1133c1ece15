/*
 * Validates a package file laid out as a fixed 80-byte header followed by a body, and reads its
 * version or checks its body CRC. Both public methods read the whole header, parse it with
 * convertToPackHeader, check the flag marker and require the file length to equal header size plus
 * the header's body length, throwing a RuntimeException on any mismatch or read failure.
 * getVersion then returns the trimmed version field; checkBodyCRC keeps reading from the same
 * stream position to hash the body. The stream is closed either way and a close error is ignored.
 */
package com.eldabex.server.handle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

import org.apache.commons.lang.StringUtils;

public final class PackageFile {

    private PackageFile(){}

    /**
     * Layout: flag at 0 (8 bytes), body length at 8 and CRC at 12 (4 bytes each, little-endian),
     * version at 16 and reserved at 48 (32 bytes each), so PACKHDR_SIZE is 80.
     */
    private static final class PackHeader {
        public byte[] flag = new byte[8];
        public int bodyLen = 0;
        public int crc32 = 0;
        public byte[] version = new byte[32];
        public byte[] reserved = new byte[32];
        public static final int FLAG_LEN = 8;
        public static final int BODYLEN_LEN = 4;
        public static final int CRC_LEN = 4;
        public static final int VERSION_LEN = 32;
        public static final int RESERVED_LEN = 32;
        public static final int FLAG_OFFSET = 0;
        public static final int BODYLEN_OFFSET = FLAG_OFFSET+FLAG_LEN;
        public static final int CRC_OFFSET = BODYLEN_OFFSET+BODYLEN_LEN;
        public static final int VERSION_OFFSET = CRC_OFFSET+CRC_LEN;
        public static final int RESERVED_OFFSET = VERSION_OFFSET+VERSION_LEN;
        public static final int PACKHDR_SIZE = RESERVED_OFFSET+RESERVED_LEN;
        /**
         * Only the first five of the eight flag bytes are compared; the last three may hold
         * anything.
         */
        public boolean validFlag() {
            if( flag[0]=='G' && flag[1]=='N' && flag[2]=='A' && flag[3]=='M' && flag[4]=='P' ) {
                return true;
            }
            return false;
        }
    }

    /**
     * Expects buf to hold at least PACKHDR_SIZE bytes; bytes 01 00 00 00 at offset 8 decode to a
     * body length of 1.
     */
    protected static PackHeader convertToPackHeader(byte[] buf) {
        PackHeader hdr = new PackHeader();
        System.arraycopy(buf, 0, hdr.flag, 0, PackHeader.FLAG_LEN);
        hdr.bodyLen = ByteBuffer.wrap(buf,PackHeader.BODYLEN_OFFSET, PackHeader.BODYLEN_LEN).order(ByteOrder.LITTLE_ENDIAN).getInt();
        // The CRC is kept as a signed int; checkBodyCRC masks it to unsigned before comparing with
        // CRC32.getValue.
        hdr.crc32 = ByteBuffer.wrap(buf,PackHeader.CRC_OFFSET, PackHeader.CRC_LEN).order(ByteOrder.LITTLE_ENDIAN).getInt();
        System.arraycopy(buf, PackHeader.VERSION_OFFSET, hdr.version, 0, PackHeader.VERSION_LEN);
        System.arraycopy(buf, PackHeader.RESERVED_OFFSET, hdr.reserved, 0, PackHeader.RESERVED_LEN);
        return hdr;
    }

    public static String getVersion(String file_path) {
        File file = new File(file_path);
        if( !(file.exists() && file.isFile()) ) {
            throw new IllegalArgumentException("cannot find file: "+file_path);
        }
        final long fileSize = file.length();
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
            //头文件检测
            if( fileSize < PackHeader.PACKHDR_SIZE ) {
                throw new RuntimeException("Invalid tar file, size too small: "+file_path);
            }
            byte[] buf  = new byte[PackHeader.PACKHDR_SIZE];
            int rlen=0,read=0;
            // read may return fewer bytes than asked, so the loop repeats until all 80 bytes are
            // in; end of stream or a zero-length read aborts.
            while(read<buf.length) {
                rlen = fs.read(buf,read,buf.length-read);
                if( rlen<=0 ) {
                    throw new RuntimeException("Read tar file error: "+file_path);
                }else {
                    read += rlen;
                }
            }
            PackHeader hdr = convertToPackHeader(buf);
            if( !hdr.validFlag() ) {
                throw new RuntimeException("this is an invalid package file: "+file_path);
            }
            //校验文件长度
            if( fileSize!= PackHeader.PACKHDR_SIZE+hdr.bodyLen ) {
                throw new RuntimeException("Invalid tar file(invalid length): "+file_path);
            }
            // Trimming strips padding such as NULs or spaces at both ends of the 32-byte field; a
            // field of only padding yields an empty string.
            String version = new String(hdr.version,"ASCII");
            version = StringUtils.trim(version);
            return version;
        }catch(IOException ioex) {
            throw new RuntimeException(ioex);
        }finally{
            if(fs!=null) {
                try {
                    fs.close();
                }catch(IOException ioex) {}
            }
        }
    }

    public static boolean checkBodyCRC(String file_path) {
        File file = new File(file_path);
        if( !(file.exists() && file.isFile()) ) {
            throw new IllegalArgumentException("cannot find file: "+file_path);
        }
        final long fileSize = file.length();
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
            //头文件检测
            if( fileSize < PackHeader.PACKHDR_SIZE ) {
                throw new RuntimeException("Invalid tar file, size too small: "+file_path);
            }
            byte[] buf  = new byte[PackHeader.PACKHDR_SIZE];
            int rlen=0,read=0;
            while(read<buf.length) {
                rlen = fs.read(buf,read,buf.length-read);
                if( rlen<=0 ) {
                    throw new RuntimeException("Read tar file error: "+file_path);
                }else {
                    read += rlen;
                }
            }
            PackHeader hdr = convertToPackHeader(buf);
            if( !hdr.validFlag() ) {
                throw new RuntimeException("this is an invalid package file: "+file_path);
            }
            //校验文件长度
            if( fileSize!= PackHeader.PACKHDR_SIZE+hdr.bodyLen ) {
                throw new RuntimeException("Invalid tar file(invalid length): "+file_path);
            }
            //计算CRC
            CRC32 crc32 = new CRC32();
            final int BUF_SIZE = 65536;
            buf = new byte[BUF_SIZE];
            int oneceSize = 0;
            // The body is hashed in chunks of at most 65536 bytes, each filled completely first: a
            // 150000-byte body runs as 65536, 65536 and 18928. A body length of zero skips the
            // loop and compares against the empty-data CRC, 0.
            for(int calculated=0;calculated<hdr.bodyLen;calculated+=oneceSize) {
                oneceSize = hdr.bodyLen-calculated;
                if( oneceSize>BUF_SIZE ) oneceSize = BUF_SIZE;
                for(read=0;read<oneceSize;) {
                    rlen = fs.read(buf,read,oneceSize-read);
                    if( rlen<=0 ) {
                        throw new RuntimeException("Read tar file error: "+file_path);
                    }else {
                        read += rlen;
                    }
                }
                // read equals oneceSize here, so exactly this chunk's bytes enter the CRC.
                crc32.update(buf,0,read);
            }
            //头中的CRC按无符号32位比较
            return ((hdr.crc32 & 0xFFFFFFFFL)==crc32.getValue() );
        }catch(IOException ioex) {
            throw new RuntimeException(ioex);
        }finally{
            if(fs!=null) {
                try {
                    fs.close();
                }catch(IOException ioex) {}
            }
        }
    }
}
