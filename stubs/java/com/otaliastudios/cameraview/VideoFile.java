// Part of the stand-in for the cameraview fork (the fork is not served): the file a take is recorded to.
// It is written the way a phone recorder writes an MP4: ftyp and an mdat header when the take starts, then
// at the end the samples, the moov box last, and the mdat size. The plain device has no camera or
// microphone, so the one track is silence: 8 kHz mono 16-bit little-endian PCM ('sowt') lasting the take.
package com.otaliastudios.cameraview;

import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

final class VideoFile {

    private static final int SAMPLE_RATE = 8000;
    private static final int BYTES_PER_SAMPLE = 2;
    private static final int FTYP_SIZE = 28;
    private static final int MDAT_HEADER_SIZE = 8;
    private static final int[] UNITY_MATRIX = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};

    private final File mFile;
    private final long mStartedMs;

    VideoFile(File file) throws IOException {
        mFile = file;
        mStartedMs = SystemClock.elapsedRealtime();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(FTYP_SIZE);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isomiso2mp41");
            out.writeInt(MDAT_HEADER_SIZE);
            out.writeBytes("mdat");
        } finally {
            out.close();
        }
    }

    /**
     * Ends the take at the current time and completes the file.
     */
    File finish() throws IOException {
        int sampleCount = (int) ((SystemClock.elapsedRealtime() - mStartedMs) * SAMPLE_RATE / 1000);
        int durationMs = (int) (sampleCount * 1000L / SAMPLE_RATE);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(mFile, true));
        try {
            byte[] silence = new byte[16 * 1024];
            long remaining = (long) sampleCount * BYTES_PER_SAMPLE;
            while (remaining > 0) {
                int length = (int) Math.min(silence.length, remaining);
                out.write(silence, 0, length);
                remaining -= length;
            }
            out.write(moov(sampleCount, durationMs));
        } finally {
            out.close();
        }
        RandomAccessFile file = new RandomAccessFile(mFile, "rw");
        try {
            file.seek(FTYP_SIZE);
            file.writeInt(MDAT_HEADER_SIZE + sampleCount * BYTES_PER_SAMPLE);
        } finally {
            file.close();
        }
        return mFile;
    }

    private static byte[] moov(int sampleCount, int durationMs) throws IOException {
        Box mvhd = new Box("mvhd");
        mvhd.out.writeInt(0);
        mvhd.out.writeInt(0);
        mvhd.out.writeInt(0);
        mvhd.out.writeInt(1000);
        mvhd.out.writeInt(durationMs);
        mvhd.out.writeInt(0x00010000);
        mvhd.out.writeShort(0x0100);
        mvhd.out.write(new byte[10]);
        writeInts(mvhd.out, UNITY_MATRIX);
        mvhd.out.write(new byte[24]);
        mvhd.out.writeInt(2);

        Box tkhd = new Box("tkhd");
        tkhd.out.writeInt(0x00000003);
        tkhd.out.writeInt(0);
        tkhd.out.writeInt(0);
        tkhd.out.writeInt(1);
        tkhd.out.writeInt(0);
        tkhd.out.writeInt(durationMs);
        tkhd.out.write(new byte[8]);
        tkhd.out.writeShort(0);
        tkhd.out.writeShort(0);
        tkhd.out.writeShort(0x0100);
        tkhd.out.writeShort(0);
        writeInts(tkhd.out, UNITY_MATRIX);
        tkhd.out.writeInt(0);
        tkhd.out.writeInt(0);

        Box mdhd = new Box("mdhd");
        mdhd.out.writeInt(0);
        mdhd.out.writeInt(0);
        mdhd.out.writeInt(0);
        mdhd.out.writeInt(SAMPLE_RATE);
        mdhd.out.writeInt(sampleCount);
        // Language "und", packed as three 5-bit letters.
        mdhd.out.writeShort(0x55C4);
        mdhd.out.writeShort(0);

        Box hdlr = new Box("hdlr");
        hdlr.out.writeInt(0);
        hdlr.out.writeInt(0);
        hdlr.out.writeBytes("soun");
        hdlr.out.write(new byte[12]);
        hdlr.out.writeBytes("SoundHandler\0");

        Box smhd = new Box("smhd");
        smhd.out.writeInt(0);
        smhd.out.writeInt(0);

        Box url = new Box("url ");
        url.out.writeInt(1);
        Box dref = new Box("dref");
        dref.out.writeInt(0);
        dref.out.writeInt(1);
        dref.out.write(url.toByteArray());
        Box dinf = new Box("dinf");
        dinf.out.write(dref.toByteArray());

        Box sowt = new Box("sowt");
        sowt.out.write(new byte[6]);
        sowt.out.writeShort(1);
        sowt.out.write(new byte[8]);
        sowt.out.writeShort(1);
        sowt.out.writeShort(BYTES_PER_SAMPLE * 8);
        sowt.out.writeShort(0);
        sowt.out.writeShort(0);
        sowt.out.writeInt(SAMPLE_RATE << 16);
        Box stsd = new Box("stsd");
        stsd.out.writeInt(0);
        stsd.out.writeInt(1);
        stsd.out.write(sowt.toByteArray());

        // Every sample lasts one tick; all samples sit in one chunk right after the mdat header. A
        // take with no samples has no entries.
        int entries = sampleCount > 0 ? 1 : 0;
        Box stts = new Box("stts");
        stts.out.writeInt(0);
        stts.out.writeInt(entries);
        if (entries > 0) {
            stts.out.writeInt(sampleCount);
            stts.out.writeInt(1);
        }
        Box stsc = new Box("stsc");
        stsc.out.writeInt(0);
        stsc.out.writeInt(entries);
        if (entries > 0) {
            stsc.out.writeInt(1);
            stsc.out.writeInt(sampleCount);
            stsc.out.writeInt(1);
        }
        Box stsz = new Box("stsz");
        stsz.out.writeInt(0);
        stsz.out.writeInt(BYTES_PER_SAMPLE);
        stsz.out.writeInt(sampleCount);
        Box stco = new Box("stco");
        stco.out.writeInt(0);
        stco.out.writeInt(entries);
        if (entries > 0)
            stco.out.writeInt(FTYP_SIZE + MDAT_HEADER_SIZE);

        Box stbl = new Box("stbl");
        stbl.out.write(stsd.toByteArray());
        stbl.out.write(stts.toByteArray());
        stbl.out.write(stsc.toByteArray());
        stbl.out.write(stsz.toByteArray());
        stbl.out.write(stco.toByteArray());
        Box minf = new Box("minf");
        minf.out.write(smhd.toByteArray());
        minf.out.write(dinf.toByteArray());
        minf.out.write(stbl.toByteArray());
        Box mdia = new Box("mdia");
        mdia.out.write(mdhd.toByteArray());
        mdia.out.write(hdlr.toByteArray());
        mdia.out.write(minf.toByteArray());
        Box trak = new Box("trak");
        trak.out.write(tkhd.toByteArray());
        trak.out.write(mdia.toByteArray());
        Box moov = new Box("moov");
        moov.out.write(mvhd.toByteArray());
        moov.out.write(trak.toByteArray());
        return moov.toByteArray();
    }

    private static void writeInts(DataOutputStream out, int[] values) throws IOException {
        for (int value : values)
            out.writeInt(value);
    }

    /**
     * One box: its body is written to out, and toByteArray puts the size and type in front.
     */
    private static final class Box {

        private final String mType;
        private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(mBody);

        Box(String type) {
            mType = type;
        }

        byte[] toByteArray() throws IOException {
            ByteArrayOutputStream box = new ByteArrayOutputStream();
            DataOutputStream boxOut = new DataOutputStream(box);
            boxOut.writeInt(8 + mBody.size());
            boxOut.writeBytes(mType);
            mBody.writeTo(box);
            return box.toByteArray();
        }
    }
}
