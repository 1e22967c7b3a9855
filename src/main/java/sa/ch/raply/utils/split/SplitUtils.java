package sa.ch.raply.utils.split;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplitUtils {

    /**
     * Bytes in one upload part.
     */
    private static final int PART_SIZE = 1024 * 1024;

    /**
     * Cuts the file into parts of PART_SIZE bytes (the last one shorter), written beside it as the
     * file name + ".part" + a three-digit index counted from 000. The list is in file order.
     */
    public static List<File> split(String path) throws IOException {
        File file = new File(path);
        List<File> parts = new ArrayList<>();
        RandomAccessFile source = new RandomAccessFile(file, "r");
        try {
            long length = source.length();
            for (long offset = 0; offset < length; offset += PART_SIZE) {
                byte[] buffer = new byte[(int) Math.min(PART_SIZE, length - offset)];
                source.readFully(buffer);
                File part = new File(file.getParentFile(), String.format(Locale.US, "%s.part%03d", file.getName(), parts.size()));
                FileOutputStream output = new FileOutputStream(part);
                try {
                    output.write(buffer);
                } finally {
                    output.close();
                }
                parts.add(part);
            }
        } finally {
            source.close();
        }
        return parts;
    }
}
